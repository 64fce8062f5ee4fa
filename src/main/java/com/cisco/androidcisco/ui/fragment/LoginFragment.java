/*
 * Runs the login screen: it reads and validates a user name and password, starts an
 * AuthAsyncRequest with this fragment as its listener, and drives a progress bar from the listener
 * callbacks. On success the auth data is written to the database and the user info is fetched on a
 * background thread, which then posts message 101 or 102 to mHandler on the UI thread. Message 101
 * records the login and sends a local "ok" broadcast to MenuServiceResultReceiver, which starts a
 * session and a menu sync. The sync's update broadcast reaches MenuServiceUpdateReceiver, which
 * either reopens MainActivity or opens a locked menu item named in the arguments.
 */
package com.cisco.androidcisco.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.actionbar.ActionBarSettings;
import com.cisco.androidcisco.ui.activity.HtmlActivity;
import com.cisco.androidcisco.ui.activity.MainActivity;
import com.cisco.androidcisco.ui.adapters.MenuExpandableAdapter;
import com.cisco.androidcisco.utils.DataBaseHelper;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.utils.Login;
import com.cisco.androidcisco.utils.NetHelper;
import com.cisco.androidcisco.utils.ServiceMenuLauncher;
import com.cisco.dft.oauth.asyncrequests.AuthAsyncRequest;
import com.cisco.dft.oauth.connections.AuthConnection;
import com.cisco.dft.oauth.database.DataHelper;
import com.cisco.dft.oauth.entities.EntityAuth;
import com.cisco.dft.oauth.entities.EntityCredentials;
import com.cisco.dft.oauth.listeners.AuthResponseListener;
import com.cisco.dft.oauth.utils.AuthConstants;
import com.cisco.dft.oauth.utils.AuthPreferences;
import com.cisco.dft.oauth.utils.Validate;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONObject;

/**
 * Fragment handling the login screen
 * 
 */
@SuppressWarnings("ResourceType")
public class LoginFragment extends Fragment implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener, AuthResponseListener {

	private TextView mAppTitle;
	private static int isStart = -1;
	private Button mSignIn;
	private TextView mForgotPassword;
	private TextView mRegister;
	private CheckBox mRemberUser;
	/**
	 * Argument keys read by MenuServiceUpdateReceiver after login: a true locked-content flag plus
	 * a fragment name make it look up the menu item by server id and reselect it at the stored
	 * group and child positions.
	 */
	public static final String BUNDLE_OPTIONS_LOCKED_CONTENT = "locked_content";
	public static final String BUNDLE_OPTIONS_LOCKED_SERVER_ID = "locked_server_id";
	public static final String BUNDLE_OPTIONS_LOCKED_FRAGMENT = "locked_fragment";
	public static final String BUNDLE_OPTIONS_LOCKED_GROUP_POSITION = "locked_group_position";
	public static final String BUNDLE_OPTIONS_LOCKED_CHILD_POSITION = "locked_ghild_position";

	/**
	 * Mirrors the remember checkbox; it starts from the stored remembered name and is passed to
	 * AuthPreferences.setRememberUser and Login.SetSaveLogin.
	 */
	private boolean rememberFlag = false;

	/**
	 * Static, so it is shared by every instance; onCreateView sets it to 106, doOAMLoginInThread
	 * only starts a request while it holds 106, and onSuccess copies it into authObj.granttype.
	 */
	private static int CURRENT_REQ_CODE = -1;
	private EditText mPassword;
	private EditText mUserName;
	View view;

	private String pacName;

	private ProgressDialog mProgressDialog;
	private Context mCtx;
	/**
	 * Created in doNativeLogin, which runs from onCreateView on the UI thread, so messages sent
	 * from the background threads in onSuccess are handled on that thread.
	 */
	private Handler mHandler;

	/**
	 * Registered with LocalBroadcastManager each time message 101 is handled, and it unregisters
	 * itself after one delivery.
	 */
	public class MenuServiceResultReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.cisco.androidcisco.intent.action.MENUSERVICE";
		public static final String PARAM_ERROR = "com.cisco.androidcisco.param.error";
		public static final String RESULT_CODE = "service_receiver_result_code";
		public static final int SERVICE_FINISHED = 1;
		public static final int SERVICE_AR_FOUND = 2;
		public static final int SERVICE_ERROR = 0;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Three outcomes: "ok" starts the session and menu sync, any other non-null text is
			// shown as a toast and hides the progress bar, and a missing extra restarts the host
			// activity.
			String result = intent.getStringExtra(PARAM_ERROR);

			if (result != null) {
				if (result.equals("ok")) {
					GAManager.SendLoginInStat(getActivity(),
							Login.getUserType(getActivity()));
					Login.startSession(getActivity());

					// Sets the isLogin extra on the host activity's intent to false before the
					// menu sync starts.
					getActivity().getIntent().putExtra("isLogin",false);

					// Unlike the result receiver, this one is registered on the activity Context,
					// so it must be removed through a Context, as its own onReceive and onDestroy
					// do; receiverFeed keeps it for onDestroy.
					IntentFilter filter = new IntentFilter(
							MenuServiceUpdateReceiver.ACTION_RESP);
					filter.addCategory(Intent.CATEGORY_DEFAULT);
					receiverFeed = new MenuServiceUpdateReceiver();

					getActivity().registerReceiver(receiverFeed, filter);
					ServiceMenuLauncher.startMenuSyncService(getActivity(),
							"http://cloudapi2.menuapi.example:8093/api/apps/main", 0, 0, "", true);

				} else {
					Toast.makeText(getActivity().getApplicationContext(),
							result, Toast.LENGTH_LONG).show();
					materialProgressBar.setVisibility(View.GONE);
				}
			} else {

				if (((AppCompatActivity) getActivity()) != null) {
					materialProgressBar.setVisibility(View.GONE);
				}

				// Relaunches the activity with its current intent and finishes the running
				// instance.
				Intent intn = getActivity().getIntent();
				startActivity(intn);
				getActivity().finish();

			}

			// Removing this receiver makes it one-shot; a later 101 message registers a fresh
			// instance.
			LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
		}

	}

	/**
	 * Handles the menu sync update broadcast: without locked-content arguments, or when the stored
	 * item is missing or still locked, it returns to MainActivity; otherwise it shows that item's
	 * fragment.
	 */
	public class MenuServiceUpdateReceiver extends BroadcastReceiver {

		public static final String ACTION_RESP = "com.cisco.androidcisco.intent.action.MENUSERVICE.Update";

		@Override
		public void onReceive(Context context, Intent intent) {

			// Unregistering first makes each registration fire at most once.
			context.unregisterReceiver(this);

			// check for opening locked menu earlier.

			if (getArguments() != null
					&& getArguments().getBoolean(BUNDLE_OPTIONS_LOCKED_CONTENT)
					&& getArguments().getString(BUNDLE_OPTIONS_LOCKED_FRAGMENT) != null) {

				// Looks the item up again by server id because the sync may have changed its
				// locked state.
				MenuExpandableAdapter.MenuExpandableItem item = DataBaseHelper
						.getChildForSecureContent(getActivity(), getArguments()
								.getString(BUNDLE_OPTIONS_LOCKED_SERVER_ID));

				if (item != null) {
					if (item.isLocked()) {
						Intent i = new Intent(getActivity(), MainActivity.class);
						getActivity().startActivity(i);
						getActivity().finish();

					} else {
						// need to get positions of menus and update if needed.
						if (MainFragment.mMenuAdapter != null
								&& MainFragment.headerLabel != null) {

							// The adapter is rebuilt, and the stored positions are only selected
							// if the child there still has the item's id. For example, with group
							// 2 and child 1 stored, a rebuilt list whose slot 2/1 holds another id
							// leaves the selection unchanged.
							MainFragment.mMenuAdapter.initialize();
							if (MainFragment.mMenuAdapter
									.getChild(
											getArguments()
													.getInt(BUNDLE_OPTIONS_LOCKED_GROUP_POSITION),
											getArguments()
													.getInt(BUNDLE_OPTIONS_LOCKED_CHILD_POSITION)) != null
									&& MainFragment.mMenuAdapter
											.getChild(
													getArguments()
															.getInt(BUNDLE_OPTIONS_LOCKED_GROUP_POSITION),
													getArguments()
															.getInt(BUNDLE_OPTIONS_LOCKED_CHILD_POSITION)) != null
									&& MainFragment.mMenuAdapter
											.getChild(
													getArguments()
															.getInt(BUNDLE_OPTIONS_LOCKED_GROUP_POSITION),
													getArguments()
															.getInt(BUNDLE_OPTIONS_LOCKED_CHILD_POSITION))
											.getId() == item.getId()) {
								MainFragment.mMenuAdapter.changeSelection(
										getArguments()
												.getInt(BUNDLE_OPTIONS_LOCKED_GROUP_POSITION),
										getArguments()
												.getInt(BUNDLE_OPTIONS_LOCKED_CHILD_POSITION));
							}

							MainFragment.mMenuAdapter.notifyDataSetChanged();

							MainFragment.headerLabel.setText(Login
									.getUserFirstName(getActivity()));
						}

						// The fragment class and its bundle both come from the database item; the
						// class name is also used as the transaction tag.
						Fragment menuFragment = Fragment.instantiate(
								getActivity(), item.getMenuFragmentClassName(),
								item.getMenuFragmentBundle());

						String fragmentName = item
								.getMenuFragmentClassName();

						// Blocks focus from reaching the drawer's child views while the new
						// fragment is shown.
						if (MainFragment.mDrawerLayout != null) {
							MainFragment.mDrawerLayout
									.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
						}

						FragmentTransaction ft = getActivity()
								.getSupportFragmentManager().beginTransaction();

						ft.replace(R.id.fragment_container, menuFragment,
								fragmentName);

						// Adding the transaction to the back stack lets Back return to the
						// previous screen.
						ft.addToBackStack("");

						// The broadcast can arrive after the activity has saved its state;
						// commitAllowingStateLoss avoids the exception a plain commit would throw
						// then.
						ft.commitAllowingStateLoss();

					}
				} else {

					Intent i = new Intent(getActivity(), MainActivity.class);
					getActivity().startActivity(i);
					getActivity().finish();
				}

			} else {

				Intent i = new Intent(getActivity(), MainActivity.class);
				getActivity().startActivity(i);
				getActivity().finish();
			}

		}
	}

	/**
	 * Captured at sign-in and read later by onSuccess and by the 101 handler, so they reflect what
	 * was submitted, not the current text in the fields.
	 */
	String userName;
	String password;

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Context.unregisterReceiver throws when the receiver is not registered, which happens
		// after it has removed itself. Each unregister is wrapped so that a failure is ignored.
		try {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		} catch (Exception ex) {
		}

		try {
			if (receiverFeed != null) {
				getActivity().unregisterReceiver(receiverFeed);
				receiverFeed = null;
			}
		} catch (Exception ex) {
		}

	}

	private MenuServiceResultReceiver receiver;
	private MenuServiceUpdateReceiver receiverFeed;

	@Override
	public void onStart() {
		super.onStart();

		GAManager.SendCurrentView(getActivity(), "Log In");

	}

	MaterialProgressBar materialProgressBar;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setNavigationMode(android.support.v7.app.ActionBar.NAVIGATION_MODE_STANDARD);
		android.support.v7.app.ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		ActionBarSettings.setSettingActionBar(bar, "Log In");

		view = inflater.inflate(R.layout.fragment_login_new_design, parent,
				false);

		materialProgressBar = (MaterialProgressBar) view
				.findViewById(R.id.material_progress_bar);

		// The application context is kept because it outlives this fragment and is later used for
		// database and auth calls.
		mCtx = getActivity().getApplicationContext();
		// CookieSyncManager is created before CookieManager is used, which older platform versions
		// require.
		CookieSyncManager.createInstance(mCtx);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		pacName = getActivity().getPackageName();

		// Runs before any auth request or any later read of AuthConstants in this class.
		AuthConstants.initializeEnvironmentVariables(mCtx);
		// Must be set before sign-in, because doOAMLoginInThread only sends a request while this
		// holds 106.
		CURRENT_REQ_CODE = 106;

		doNativeLogin(view);

		return view;
	}

	/**
	 * Binds the form views, pre-fills any remembered user name, attaches the listeners and builds
	 * the message handler.
	 */
	private void doNativeLogin(View view) {
		TextView title = (TextView) view.findViewById(R.id.tv_about_name);
		String CISCO_FONT_NAME = "CiscoSansExtraLight.otf";
		Typeface face = Typeface.createFromAsset(mCtx.getAssets(), "fonts/"
				+ CISCO_FONT_NAME);
		if (face != null)
			title.setTypeface(face);

		mSignIn = (Button) view.findViewById(R.id.btn_sign_in);
		mForgotPassword = (TextView) view.findViewById(R.id.tv_forgot_password);
		mRegister = (TextView) view.findViewById(R.id.tv_register);
		mRemberUser = (CheckBox) view.findViewById(R.id.switchremember);

		mPassword = (EditText) view.findViewById(R.id.et_password);
		mUserName = (EditText) view.findViewById(R.id.et_username);

		String remUser = AuthPreferences.getRememberUser(mCtx);
		mUserName.setText(remUser);
		// A non-empty remembered name ticks the box. For example, a stored "jdoe" gives a checked
		// box and rememberFlag true, and "" leaves it unchecked.
		if (remUser.length() > 0) {
			mRemberUser.setChecked(true);
			rememberFlag = true;
		} else {
			mRemberUser.setChecked(false);
			rememberFlag = false;

		}
		// The listener is attached after the initial setChecked, so setting up the box does not
		// call onCheckedChanged.
		mRemberUser.setOnCheckedChangeListener(this);
		mForgotPassword.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mSignIn.setOnClickListener(this);

		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// 101 is posted after the user info has been parsed, and 102 when the auth data
				// could not be persisted.
				if (msg.what == 101) {

					// The fragment can detach while the background work runs; when it has,
					// getActivity is null and nothing is done.
					if (getActivity() != null) {

						Login.SetLogin(getActivity(), true);
						Login.SetSaveLogin(getActivity(), rememberFlag);

						String error = "ok";

						// The receiver is registered just before this fragment broadcasts "ok" to
						// itself. LocalBroadcastManager delivers that broadcast later on the main
						// looper, so onReceive runs after this handler returns.
						IntentFilter filter = new IntentFilter(
								MenuServiceResultReceiver.ACTION_RESP);
						filter.addCategory(Intent.CATEGORY_DEFAULT);
						receiver = new MenuServiceResultReceiver();
						LocalBroadcastManager.getInstance(getActivity())
								.registerReceiver(receiver, filter);
						Intent broadcastIntent = new Intent();
						broadcastIntent
								.setAction(MenuServiceResultReceiver.ACTION_RESP);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(
								MenuServiceResultReceiver.PARAM_ERROR, error);

						LocalBroadcastManager.getInstance(getActivity())
								.sendBroadcast(broadcastIntent);

						Toast.makeText(
								getActivity(),
								"You are logged in as "
										+ mUserName.getText().toString()
												.trim(), Toast.LENGTH_LONG)
								.show();
						// Saves the values captured at sign-in, while the toast above reads the
						// current text of the user name field.
						Login.SetSaveUserName(getActivity(), userName);
						Login.SetSavePassword(getActivity(), password);

					}

				} else if (msg.what == 102) {
					if (getActivity() != null) {
						Toast.makeText(
								getActivity(),
								"Please try again with your user name (without @company.example) and password",
								Toast.LENGTH_LONG).show();

					}

					materialProgressBar.setVisibility(View.GONE);

				}

				return true;
			}
		});
	}

	private void showprogress() {
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mProgressDialog.setMessage("Please Wait...");
		mProgressDialog.show();
	}

	private void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			rememberFlag = true;
			buttonView.setPressed(true);
		} else {
			rememberFlag = false;
			buttonView.setPressed(false);
		}
		if (mRemberUser.isChecked()) {
			mRemberUser.setChecked(true);
		}

	}

	@Override
	public void onClick(View v) {

		if (v == mForgotPassword) {
			showForgetPwdWindow();
		} else if (v == mRegister) {
			showRegisterWindow();

		} else if (v == mSignIn) {
			hideSoftKeyboard(getActivity());
			// Without a network connection the fields are not read and no request starts.
			if (NetHelper.isNetworkConnected()) {
				doOAMLoginInThread();

			} else {
				Toast.makeText(getActivity(),
						getActivity().getResources().getString(R.string.internet_error),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * getCurrentFocus returns null when no view has focus; the resulting exception is caught and
	 * the keyboard is left as it is.
	 */
	public void hideSoftKeyboard(Activity activity) {
		try {
			if (activity != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					InputMethodManager inputMethodManager = (InputMethodManager) activity
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(activity
							.getCurrentFocus().getWindowToken(), 0);
				} else {
					getActivity().getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			}
		} catch (Exception ex) {

		}
	}

	// Validates the input and starts the authentication request
	private void doOAMLoginInThread() {

		// Both values are trimmed and stored in fields for later callbacks.
		userName = mUserName.getText().toString().trim();
		;
		password = mPassword.getText().toString().trim();
		;

		// A non-empty message means the value is invalid; only the first failing field gets an
		// error, so a bad name hides any password error.
		String userNameError = Validate.validateUserName(userName);
		String passwordError = Validate.validatePassword(password);
		if (userNameError.length() > 0) {
			mUserName.setError(Html.fromHtml("<font color='red'>"
					+ userNameError + "</font>"));
			Toast.makeText(getActivity(), "Please  enter a username",
					Toast.LENGTH_SHORT).show();
		} else if (passwordError.length() > 0) {
			mPassword.setError(Html.fromHtml("<font color='red'>"
					+ passwordError + "</font>"));
			Toast.makeText(getActivity(), "Please enter a password",
					Toast.LENGTH_SHORT).show();
		} else {
			// The remember choice is saved before authenticating, so it is kept even if the login
			// then fails.
			setRememberUser(userName);

			EntityCredentials credentials = new EntityCredentials();
			credentials.userName = userName;
			credentials.password = password;

			if (CURRENT_REQ_CODE == 106) {

				// Passing this as listener routes the outcome to onStarted, onSuccess, onFailure,
				// onNetworkError, onSessionExpired or onServerError.
				AuthAsyncRequest authRequest = new AuthAsyncRequest(this, mCtx,
						106, credentials);
				authRequest.startResult();
			}

		}

	}

	private void setRememberUser(String userName) {
		AuthPreferences.setRememberUser(mCtx, userName, rememberFlag);
	}

	private void showForgetPwdWindow() {
		Intent i = new Intent(getActivity(), HtmlActivity.class);
		// The same URL is passed as both URL and ID.
		i.putExtra("URL", AuthConstants.AUTH_FORGOT_PASSWORD_URL);
		i.putExtra("NAME", "Forgot Password");
		i.putExtra("ID", AuthConstants.AUTH_FORGOT_PASSWORD_URL);
		i.putExtra("TYPE_CONTENT", "Login");
		startActivity(i);

	}

	private void showRegisterWindow() {
		Intent i = new Intent(getActivity(), HtmlActivity.class);
		i.putExtra("URL", "https://tools.registration.example/IDREG/guestRegistration.do?locale=en_US");
		i.putExtra("NAME", "Register");
		i.putExtra("ID", "https://tools.registration.example/IDREG/guestRegistration.do?locale=en_US");
		i.putExtra("TYPE_CONTENT", "Login");
		startActivity(i);
	}

	@Override
	public void onStarted() {

		// The progress bar is only shown for the "password" grant type; every outcome callback
		// hides it again.
		if (AuthConstants.GRANT_TYPE
				.equalsIgnoreCase("password")) {
			materialProgressBar.setVisibility(View.VISIBLE);

		}

	}

	@Override
	public void onNetworkError(int requestCode) {

		if (getActivity() != null) {
			Toast.makeText(
					getActivity(),
					getActivity().getResources().getString(R.string.internet_error),
					Toast.LENGTH_LONG).show();
		}
		materialProgressBar.setVisibility(View.GONE);

	}

	@Override
	public void onFailure(EntityAuth authObj) {

		materialProgressBar.setVisibility(View.GONE);
		if (getActivity() != null) {
			Toast.makeText(
					getActivity(),
					"Please try again with your user name (without @company.example) and password",
					Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * Stores the tokens, then sends a status request with code 111 and fetches the user info on a
	 * new thread, because getUserInfo performs a blocking network call.
	 */
	@Override
	public void onSuccess(EntityAuth authObj) {
		System.out.println("Login Fragment SUCCESS");
		materialProgressBar.setVisibility(View.GONE);

		// mCtx is reset from the activity here if it is null.
		if (mCtx == null) {
			mCtx = getActivity().getApplicationContext();
		}
		// When no access token is present, nothing else happens; the progress bar is already
		// hidden.
		if (authObj.accessToken != null) {

			/*
			 * Store the auth data, then fetch the user info in the background
			 */
			DataHelper dataHelper = new DataHelper(mCtx);
			String cookie = dataHelper.getToken().cookie;
			dataHelper.close();
			// The submitted name and the current request code are set on the auth object before it
			// is persisted.
			authObj.username = userName;
			authObj.granttype = CURRENT_REQ_CODE;
			DataHelper dataHelper2 = new DataHelper(mCtx);
			long ret = dataHelper2.persistAuthDataIntoDB(authObj);
			dataHelper2.close();

			// A positive return from persistAuthDataIntoDB continues; zero or a negative value
			// leads to message 102 and the failure toast.
			if (ret > 0) {
				// This request has no listener, so its result is not seen by this fragment.
				checkUserSatus(authObj.accessToken);
				Runnable r = new Runnable() {
					@Override
					public void run() {

						if (getActivity() != null) {
							AuthConnection con = new AuthConnection(
									getActivity());
							JSONObject userInforesponse = con.getUserInfo();

							// Checked again because the fragment may have detached during the
							// network call.
							if (getActivity() != null) {
								Login.parseJsonNew(getActivity(),
										userInforesponse);
								mHandler.sendEmptyMessage(101);
							}
						}

					}
				};

				Thread t = new Thread(r);
				t.start();

			} else {

				// Posting 102 from a thread still ends on the UI thread through mHandler.
				Runnable r = new Runnable() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(102);
					}
				};

				Thread t = new Thread(r);
				t.start();
			}

		}

	}

	private void checkUserSatus(String token) {

		AuthAsyncRequest authRequest = new AuthAsyncRequest(mCtx,
				111, token);
		authRequest.startResult();
	}

	@Override
	public void onSessionExpired(EntityAuth owlAuthObj) {

		materialProgressBar.setVisibility(View.GONE);

	}

	@Override
	public void onServerError(EntityAuth owlAuthObj) {

		materialProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Compares class names against every running service; getActivity must be non-null when this
	 * is called.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getActivity()
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
