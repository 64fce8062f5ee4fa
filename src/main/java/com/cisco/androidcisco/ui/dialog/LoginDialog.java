/*
 * Shows a sign-in dialog over the host activity, with a username and password form and an embedded
 * web view for password-recovery and registration pages. Pressing sign in validates the fields and
 * starts an AuthAsyncRequest with this object as its listener. A successful response is stored,
 * user info is fetched on a worker thread, and message 101 goes to mHandler, which records the
 * login and broadcasts "ok". MenuServiceResultReceiver reacts to that broadcast by starting a
 * session, registering FeedServiceResultReceiver and launching the menu sync service; the feed
 * receiver then opens the locked item named in the constructor bundle or restarts MainActivity.
 * show() must run first, because it creates the views, handler, receiver and dialog that every
 * other member uses.
 */
package com.cisco.androidcisco.ui.dialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.androidcisco.CiscoApplication;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.ui.activity.LoginSecurityDialogActivity;
import com.cisco.androidcisco.ui.activity.MainActivity;
import com.cisco.androidcisco.ui.adapters.MenuExpandableAdapter;
import com.cisco.androidcisco.ui.fragment.HomeTabFragment;
import com.cisco.androidcisco.ui.fragment.MainFragment;
import com.cisco.androidcisco.utils.DataBaseHelper;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.utils.Login;
import com.cisco.androidcisco.utils.NetHelper;
import com.cisco.androidcisco.utils.ServiceMenuLauncher;
import com.cisco.dft.oauth.asyncrequests.AuthAsyncRequest;
import com.cisco.dft.oauth.connections.AuthConnection;
import com.cisco.dft.oauth.database.DataHelper;
import com.cisco.dft.oauth.entities.AuthResponse;
import com.cisco.dft.oauth.entities.EntityAuth;
import com.cisco.dft.oauth.entities.EntityCredentials;
import com.cisco.dft.oauth.listeners.AuthResponseListener;
import com.cisco.dft.oauth.utils.AuthConstants;
import com.cisco.dft.oauth.utils.AuthPreferences;
import com.cisco.dft.oauth.utils.AuthUtils;
import com.cisco.dft.oauth.utils.Validate;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Implements CiscoDialog so a host can show and resize it, and AuthResponseListener so
 * AuthAsyncRequest can report sign-in progress back to it.
 */
public class LoginDialog implements CiscoDialog,

        AuthResponseListener {



    /**
     * Host activity, used as the context for views, receivers, toasts and intents; several paths
     * finish it.
     */
    Activity activity;



    private TextView cancel;

    /**
     * Created in show() and set back to null when the dialog is dismissed, so getDialog() returns
     * null both before show() and after dismissal.
     */
    AlertDialog alert;

    AlertDialog.Builder builder ;
    View view;

    private EditText editTextUsername;

    private EditText editTextPassword;

    private CheckBox checkboxRememberuser;

    private TextView tvForgotPassword;

    private TextView tvRegister;



    /**
     * Trimmed username from the last attempt; onSuccess stamps it onto the stored auth data.
     */
    private String userName;

    private String password;

    /**
     * Registered in show(). It is unregistered either after its first broadcast or on dismissal,
     * whichever comes first.
     */
    private MenuServiceResultReceiver receiver;

    /**
     * Registered only once the "ok" broadcast arrives; it unregisters itself after its single
     * update.
     */
    private FeedServiceResultReceiver receiverFeed;

    private ProgressBar progressBar;

    /**
     * Built in show() without an explicit Looper, so it binds to the calling UI thread; worker
     * threads post 101 (success) or 102 (failure) through it to reach the views.
     */
    private Handler mHandler;

    /**
     * Keys read from the optional constructor bundle by FeedServiceResultReceiver; senders must
     * use these exact strings.
     */
    public static final String BUNDLE_OPTIONS_LOCKED_CONTENT = "locked_content";

    public static final String BUNDLE_OPTIONS_LOCKED_FRAGMENT = "locked_fragment";

    public static final String BUNDLE_OPTIONS_LOCKED_SERVER_ID = "locked_server_id";

    public static final String BUNDLE_OPTIONS_LOCKED_GROUP_POSITION = "locked_group_position";

    public static final String BUNDLE_OPTIONS_LOCKED_CHILD_POSITION = "locked_ghild_position";

    /**
     * Web view and its back/forward toolbar, shown in place of the form when a link page is open.
     */
    WebView web;
    ImageView imgPrevItem;
    ImageView imgNextItem;
    /**
     * rlContent holds the sign-in form; when it is GONE, the web view is the active screen.
     */
    RelativeLayout rlContent;
    RelativeLayout rlToolbar;

    /**
     * Passed to AuthAsyncRequest and stored as the grant type of the saved auth data;
     * doOAMLoginInThread only starts a request while it equals 106.
     */
    private static int CURRENT_REQ_CODE = 106;


    /**
     * Optional deep-link data. It is null with the one-argument constructor, which makes the feed
     * receiver fall back to MainActivity.
     */
    Bundle bundle;

    public LoginDialog(Activity act) {
        activity = act;
    }
    /**
     * Use this form when sign-in should end on a locked menu item; the bundle keys are the
     * constants above.
     */
    public LoginDialog(Activity act,Bundle bundle) {
        activity = act;
        this.bundle = bundle;
    }


    /**
     * Method that show dialog with its content on the activity
     */
    public void show() {


        // Reports the screen view to analytics before any view is built.
        GAManager.SendCurrentView(activity, "Log In");
        builder = new AlertDialog.Builder(activity);
        // Back-key handling for the whole dialog. Returning true consumes the key; returning false
        // lets the default back behaviour cancel the dialog.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode ==  KeyEvent.KEYCODE_BACK)&&(event.getAction() == KeyEvent.ACTION_DOWN))
                {
                    // Only intercepts back while the web view is showing. On the form screen the
                    // key falls through and closes the dialog.
                    if(rlContent.getVisibility()==View.GONE) {

                        if (web.canGoBack()) {
                            web.goBack();
                            // Marks both arrows active without re-checking history; onPageFinished
                            // corrects them once the previous page loads.
                            setToolbarButton(true, true);
                        } else {
                            // At the first page of history, back returns to the form instead of
                            // closing the dialog.
                            rlContent.setVisibility(View.VISIBLE);
                            rlToolbar.setVisibility(View.GONE);
                            web.setVisibility(View.GONE);

                        }

                        return true;
                    }
                }

                return false;
            }
        });
        LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the AlertDialog supplies the window that hosts this
        // layout.
        view = factory.inflate(R.layout.fragment_login_tab, null);
        // receive data in onReceive()
        IntentFilter filter = new IntentFilter(MenuServiceResultReceiver.ACTION_RESP);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Guards against a second show() on the same instance leaving two live receivers for the
        // same action.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
        receiver = new MenuServiceResultReceiver();
        activity.registerReceiver(receiver, filter);
        TextView title = (TextView) view.findViewById(R.id.tv_about_name);
        String CISCO_FONT_NAME = "CiscoSansExtraLight.otf";
        Typeface face = Typeface.createFromAsset(activity.getAssets(),"fonts/" + CISCO_FONT_NAME);

        if (face != null) {
            title.setTypeface(face);
        }

        editTextUsername = (EditText) view.findViewById(R.id.et_username);
        editTextPassword = (EditText) view.findViewById(R.id.et_password);
        checkboxRememberuser = (CheckBox) view.findViewById(R.id.switchremember);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarLogin);
        cancel = (TextView) view.findViewById(R.id.tv_login_cancel);
        tvForgotPassword = (TextView) view.findViewById(R.id.tv_forgot_password);
        tvRegister = (TextView) view.findViewById(R.id.tv_register);

        rlContent = (RelativeLayout) view.findViewById(R.id.rl_login_content);
        rlToolbar = (RelativeLayout) view.findViewById(R.id.rl_toolbar);
        imgPrevItem = (ImageView) view.findViewById(R.id.img_arrow_left);
        imgNextItem = (ImageView) view.findViewById(R.id.img_arrow_right);

        web = (WebView) view.findViewById(R.id.webViewHome);
        // Script and DOM storage are enabled because the loaded pages need them and onPageFinished
        // injects JavaScript.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);

        web.setOnKeyListener(keyListener);
        // Overview mode, a wide viewport and zoom make desktop-width pages fit the small dialog
        // while staying zoomable.
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setSupportZoom(true);
        web.setWebChromeClient(new WebChromeClient() {

        });
        WebViewClient wvc = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)  {

            }
            // Runs after each page load, including pages reached through links, to strip page
            // chrome and refresh the arrow icons.
            @Override
            public void onPageFinished(WebView view, String url)  {
                super.onPageFinished(view, url);
                Log.i("webview","onPageFinished");
                // Exact string match against the two URLs opened by the links. A redirect to any
                // other URL skips the script, which removes the banner element and whitens the
                // background.
                if((url.equals("https://tools.cisco.com/IDPSWD/emailSubmitAction.do?exit_url=http://www.cisco.com/"))||
                        (url.equals("https://tools.cisco.com/IDREG/guestRegistration.do?locale=en_US"))) {

                    web.loadUrl("javascript:var con = document.getElementById(\"fw-banner\"); con.remove(); var con2 = document.getElementById(\"fw-mb\"); con2.setAttribute(\"style\", \" background-image: none !important; background-color: white!important;\");  ");
                }
                // Refreshes the arrows from the real history. If the view cannot go back, the
                // icons are left as set (both gray when a link opens).
                if(web.canGoBack())
                {
                    Log.i("webview","shouldOverrideUrlLoading canGoBack web");
                    if (web.canGoForward()){
                        setToolbarButton(true,true);
                    }
                    else
                    {
                        setToolbarButton(true,false);

                    }
                }

            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)

            {   Log.i("webview","shouldOverrideUrlLoading");

                // Loads every link inside this same web view instead of an external browser;
                // returning true tells WebView the load was handled here.
                view.loadUrl(url);

                return true;

            }
        };

        web.setWebViewClient(wvc);
        // Back arrow. After stepping back, prev turns gray at the first entry, and next is always
        // shown active because a forward entry now exists.
        imgPrevItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (web.canGoBack()) {
                    web.goBack();
                    if (!web.canGoBack()) {
                       setToolbarButton(false,true);
                    }
                    else
                    {
                        setToolbarButton(true,true);
                    }

                }
            }
        });
        // Forward arrow; mirrors the back arrow. Next turns gray once the newest entry is reached,
        // and prev stays active.
        imgNextItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (web.canGoForward()) {
                    web.goForward();
                    if (!web.canGoForward()) {
                        setToolbarButton(true,false);
                    }
                    else
                    {
                        setToolbarButton(true,true);
                    }
                }
            }
        });
        // Swaps the form for the web view and toolbar. Both arrows start gray until onPageFinished
        // sees history.
        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                rlContent.setVisibility(View.GONE);

                web.setVisibility(View.VISIBLE);
                rlToolbar.setVisibility(View.VISIBLE);
                imgNextItem.setVisibility(View.VISIBLE);
                imgPrevItem.setVisibility(View.VISIBLE);
                setToolbarButton(false,false);
                web.loadUrl("https://tools.cisco.com/IDPSWD/emailSubmitAction.do?exit_url=http://www.cisco.com/");


            }
        });
        // Same screen swap as the forgot-password link, but for the registration page.
        tvRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                rlContent.setVisibility(View.GONE);

                web.setVisibility(View.VISIBLE);
                rlToolbar.setVisibility(View.VISIBLE);
                imgNextItem.setVisibility(View.VISIBLE);
                imgPrevItem.setVisibility(View.VISIBLE);
                setToolbarButton(false, false);
                web.loadUrl ("https://tools.cisco.com/IDREG/guestRegistration.do?locale=en_US");

            }
        });

        Button buttonSignIn = (Button) view.findViewById(R.id.btn_sign_in);
        // Clears any existing auth state so each dialog starts logged out. It then initializes the
        // auth environment, which must happen before the sign-in request is built.
        AuthUtils.doLogOut(activity);
        AuthConstants.initializeEnvironmentVariables(activity);

        // Receives results posted from worker threads and runs them on the UI thread. Any value
        // other than 101 or 102 is ignored but still counts as handled.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // process incoming messages here


                if (msg.what==101) {
                    // Records the logged-in state and whether the user ticked remember-me.
                    Login.SetLogin(activity, true);
                    Login.SetSaveLogin(activity, checkboxRememberuser.isChecked());
                    // "ok" is the only value MenuServiceResultReceiver treats as success; any
                    // other string would be shown to the user as an error toast.
                    String error = "ok";
                    // send back to UI
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(MenuServiceResultReceiver.ACTION_RESP);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(MenuServiceResultReceiver.PARAM_ERROR, error);
                    // Delivered to the receiver registered in show(), which continues the
                    // post-login flow.
                    activity.sendBroadcast(broadcastIntent);

                    Toast.makeText(
                            activity,
                            "You are logged in as " + editTextUsername.getText()
                                    .toString(), Toast.LENGTH_LONG).show();

                    // Stores the credentials as typed, without trimming, unlike the values sent to
                    // the server.
                    Login.SetSaveUserName(activity, editTextUsername.getText()
                            .toString());
                    Login.SetSavePassword(activity, editTextPassword.getText()
                            .toString());


                } else if (msg.what==102) {



                    // Failure path, reached from doOAMNativeLogin or when onSuccess cannot persist
                    // the auth data.
                    Toast.makeText(
                            activity,
                            "Please try again with your user name (without @cisco.com) and password",
                            Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        buttonSignIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Boolean rememberUser = checkboxRememberuser.isChecked();
                // The keyboard is hidden before validation so error toasts and field errors are
                // not covered.
                hideSoftKeyboard();

                // When offline, the request is skipped: the spinner is hidden and the
                // internet-error message shown.
                if (NetHelper.isNetworkConnected()) {
                    // The no-argument overload validates on the UI thread and hands the network
                    // work to AuthAsyncRequest, which reports back through the listener methods
                    // below.
                    doOAMLoginInThread();
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(
                            activity,
                            activity.getResources()
                                    .getString(R.string.internet_error),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // A remembered non-empty name pre-fills the username and ticks remember-me. A null or
        // empty name clears both fields and unticks it.
        String unm = AuthPreferences.getRememberUser(activity);
        if (unm != null && unm.length() > 0) {
            editTextUsername.setText(unm);
            checkboxRememberuser.setChecked(true);
        } else {
            editTextUsername.setText("");
            editTextPassword.setText("");
            checkboxRememberuser.setChecked(false);
        }

        // The view must be set before create(), because the dialog is built from the builder's
        // state at that moment.
        builder.setView(view); //view is your custom xml layout
        alert = builder.create();

        // Cancelling also dismisses the dialog, so the dismiss listener's cleanup still runs.
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                alert.cancel();

            }
        });

        // Sizes the dialog from the default display. For example, a 1080x1920 portrait screen
        // gives 972x1344 (90% by 70%), and a 1920x1080 landscape screen gives 960x972 (50% by
        // 90%).
        int width;
        int height;
        WindowManager wm = (WindowManager) CiscoApplication.getContext().getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();



         alert.show();
        Log.i("sizeDialog", width + " " + height);

        // Only a strictly taller screen counts as portrait; a square display uses the landscape
        // ratios.
        if (height>width ) {
            Log.i("sizeDialogV",(int)(width*0.9f)+" "+(int)(height*0.7f));
            alert.getWindow().setLayout((int)(width*0.9f),(int)(height*0.7f));

        }

        else

        {
            Log.i("sizeDialogH",(int)(width*0.5f)+" "+(int)(height*0.9f));
            alert.getWindow().setLayout((int)(width*0.5f),(int)(height*0.9f));
        }


        // Attached after show(). On dismissal it drops the dialog reference, unregisters the menu
        // receiver if it is still registered, and closes the host when that host exists only to
        // show this dialog.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                alert =null;
                if (receiver != null) {
                    activity.unregisterReceiver(receiver);
                    receiver = null;
                }
                if (activity instanceof LoginSecurityDialogActivity) {
                    activity.finish();
                }
            }
        });


    }


    /**
     * Reads both fields trimmed and validates the username first, so with both empty only the
     * username error appears. Each error marks its field in red, shows a toast, hides the spinner
     * and returns before any request is made.
     */
    private void doOAMLoginInThread() {

        userName = editTextUsername.getText().toString()
                .trim();
        password = editTextPassword.getText().toString()
                .trim();





        // Validation reports problems as a message, and an empty message means the value is valid;
        // the length checks below rely on a non-null result.
        String userError = Validate.validateUserName(userName);

        String passwordError = Validate
                .validatePassword(password);

        if (userError.length() > 0) {
            editTextUsername.setError(Html
                    .fromHtml("<font color='red'>"
                            + userError
                            + "</font>"));
            Toast.makeText(activity,
                    "Please  enter a username",
                    Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.INVISIBLE);

            return;
        } else if (passwordError.length() > 0) {
            editTextPassword.setError(Html
                    .fromHtml("<font color='red'>"
                            + passwordError
                            + "</font>"));
            Toast.makeText(activity,
                    "Please enter a password",
                    Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.INVISIBLE);
            return;
        } else {
            // The remember-me preference is saved before the server answers, so it is kept even if
            // sign-in then fails.
            setRememberUser(userName, checkboxRememberuser.isChecked());
            EntityCredentials credentials = new EntityCredentials();
            credentials.userName = userName;
            credentials.password = password;
            if (CURRENT_REQ_CODE == 106) {
                // This dialog is the listener, so onStarted, onSuccess, onFailure and the error
                // callbacks below receive the outcome.
                AuthAsyncRequest asyncRequest = new AuthAsyncRequest(LoginDialog.this,
                        activity.getApplicationContext(),
                        106,
                        credentials);
                asyncRequest.startResult();
            }


        }



    }

    /**
     * Does nothing before show() or after dismissal. On API 11 and later it hides the keyboard
     * through the focused view's window token; otherwise it sets the soft-input mode to hidden.
     */
    public void hideSoftKeyboard(){
        if (getDialog()!=null) {
            if (activity != null) {
                // Any exception, such as when no view in the dialog has focus, is swallowed so the
                // sign-in click carries on.
                try {
                    if (Build.VERSION.SDK_INT >= 11) {
                        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), 0);
                    } else {
                        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                } catch (Exception e) {
                }
            }
        }
    }
    /**
     * Runs the cookie-based sign-in on a new thread, because doOAMNativeLogin does network I/O and
     * must not block the UI thread.
     */
    private void doOAMLoginInThread(final String userName, final String password,final boolean rememberUser) {
        Runnable run=new Runnable() {
            @Override
            public void run() {
                doOAMNativeLogin(userName, password,rememberUser);

            }
        };
        Thread t = new Thread(run);
        t.start();


    }
    /**
     * Cookie-based sign-in on a worker thread. Success needs HTTP 200, a non-empty cookie and a
     * stored row id above 0; it then saves remember-me, loads user info into Login and posts 101.
     * Every other outcome, including any thrown exception, posts 102.
     */
    private void doOAMNativeLogin(String userName, String password,boolean rememberUser) {
        AuthConnection con = new AuthConnection(activity);
        AuthResponse response = con.getCookie(userName, password);
        try {
            if (response.responseCode == HttpURLConnection.HTTP_OK
                    && response.cookie.length() > 0) {
                DataHelper db = new DataHelper(activity);
                long rowID = db.setCookie(response.cookie);
                new DataHelper(activity);
                db.close();
                if (rowID > 0) {
                    setRememberUser(userName, rememberUser);
                    JSONObject jsonObject = con.getUserInfo();
                    Login.parseJsonNew(activity, jsonObject);
                    mHandler.sendEmptyMessage(101);


                } else {

                    mHandler.sendEmptyMessage(102);
                }
            } else {

                mHandler.sendEmptyMessage(102);
            }
        } catch (Exception e) {

           mHandler.sendEmptyMessage(102);
        }
    }

    /**
     * Thin wrapper so both sign-in paths store the remember-me name and flag the same way.
     */
    private void setRememberUser(String userName, boolean rememberFlag) {
        AuthPreferences.setRememberUser(activity, userName, rememberFlag);
    }

    /**
     * Returns the live AlertDialog, or null before show() or after dismissal; callers check for
     * null.
     */
    public Dialog getDialog(){
        return alert;
    }

    @Override
    public void Rotate() {
        try {
            int width;
            int height;
            WindowManager wm = (WindowManager) CiscoApplication.getContext().getSystemService(Context.WINDOW_SERVICE);

            Display display = wm.getDefaultDisplay();
            width = display.getWidth();
            height = display.getHeight();
            Log.i("sizeDialog", width + " " + height);



            if (height > width) {

                Log.i("sizeDialogH", (int) (width * 0.9f) + " " + (int) (height * 0.7f));
                alert.getWindow().setLayout((int)(width*0.9f),(int)(height*0.7f));
            } else {
                Log.i("sizeDialogH", (int) (width * 0.5f) + " " + (int) (height * 0.9f));
                alert.getWindow().setLayout((int)(width * 0.5f),(int)(height * 0.9f));
            }

        }
        catch(Exception e){

        }

    }


    /**
     * Blue marks an arrow as usable and gray as not. The work goes through runOnUiThread, so
     * callers on any thread can use it; on the UI thread it runs immediately.
     */
    private void setToolbarButton(final Boolean prevActive, final Boolean nextActive)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(prevActive) {
                    imgPrevItem.setImageResource(R.drawable.ic_nav_previous_item_blue);
                }
                else
                {
                    imgPrevItem.setImageResource(R.drawable.ic_nav_previous_item_gray);
                }
                if(nextActive) {
                    imgNextItem.setImageResource(R.drawable.ic_nav_next_item_blue);
                }
                else
                {
                    imgNextItem.setImageResource(R.drawable.ic_nav_next_item_gray);
                }
            }
        });
    }

    /**
     * Concrete implementation of {@link AuthResponseListener} to receive Authentication responses.
     */

    @Override
    public void onStarted() {

        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNetworkError(int requestCode) {
        if (activity != null) {
            Toast.makeText(
                    activity,
                    activity.getResources().getString(R.string.internet_error),
                    Toast.LENGTH_LONG).show();
        }
        progressBar.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onFailure(EntityAuth entityAuth) {
        progressBar.setVisibility(View.INVISIBLE);
        if (activity != null) {
            Toast.makeText(
                    activity,"Please try again with your user name (without @cisco.com) and password",
                    Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onSuccess(EntityAuth authResponse) {
        progressBar.setVisibility(View.INVISIBLE);
        if (authResponse.accessToken != null) {
            DataHelper dbHelper = new DataHelper(activity
                    .getApplicationContext());
            String cookie = dbHelper
                    .getToken().cookie;
            dbHelper.close();
            authResponse.username = userName;
            authResponse.granttype = CURRENT_REQ_CODE;
            dbHelper = new DataHelper(activity
                    .getApplicationContext());
            long result = dbHelper
                    .persistAuthDataIntoDB(authResponse);
            dbHelper.close();
            if (result > 0) {
                // Starts a separate request with code 111 carrying the new access token.
                checkUserSatus(authResponse.accessToken);
                // User info is fetched off the UI thread because it is a network call; 101 then
                // drives the success broadcast.
                Runnable run=new Runnable() {
                    @Override
                    public void run() {
                        if(activity!=null) {
                            AuthConnection con = new AuthConnection(activity);
                            JSONObject jsonObject = con.getUserInfo();
                            Login.parseJsonNew(activity, jsonObject);
                            mHandler.sendEmptyMessage(101);
                        }
                    }
                };
                Thread t = new Thread(run);
                t.start();
            } else {
                // Posted from a thread only to match the success path; the handler runs it on the
                // UI thread either way.
                Runnable run=new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(102);
                    }
                };
                Thread t = new Thread(run);
                t.start();
            }
        }
    }

    /**
     * Builds a request with code 111 and the token only, using the application context.
     */
    private void checkUserSatus(String token) {
        AuthAsyncRequest authAsyncRequest = new AuthAsyncRequest(activity
                .getApplicationContext(), 111,
                token);
        authAsyncRequest.startResult();
    }

    @Override
    public void onSessionExpired(EntityAuth entityAuth) {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onServerError(EntityAuth entityAuth) {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Inner, non-static class, so it can reach the dialog's fields and host. It is registered in
     * show() for ACTION_RESP with the default category.
     */
    public class MenuServiceResultReceiver extends BroadcastReceiver {
        public static final String RESULT_CODE = "service_receiver_result_code";
        public static final String ACTION_RESP = "com.cisco.androidcisco.intent.action.MENUSERVICE";
        public static final String PARAM_ERROR = "com.cisco.androidcisco.param.error";

        public static final int SERVICE_ERROR = 0;
        public static final int SERVICE_FINISHED = 1;
        public static final int SERVICE_AR_FOUND = 2;


        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra restarts the host by relaunching its own intent and finishing the
            // current instance.
            String result = intent.getStringExtra(PARAM_ERROR);
            if (result != null) {
                if (result.equals("ok")) {

                    // Sends the login statistic with the user type, then starts the session before
                    // the menu sync.
                    GAManager.SendLoginInStat(activity, Login.getUserType(activity));

                    Login.startSession(activity);


                    final Intent myIntent = new Intent(activity, MainActivity.class);


                    // The feed receiver is registered before the sync service starts so its update
                    // broadcast is not missed.
                    IntentFilter filter = new IntentFilter("com.cisco.androidcisco.intent.action.MENUSERVICE.Update");
                    filter.addCategory(Intent.CATEGORY_DEFAULT);
                    receiverFeed = new FeedServiceResultReceiver();
                    activity.registerReceiver(receiverFeed, filter);

                    // Starts the menu sync with fixed arguments; the feed receiver waits for its
                    // update broadcast.
                    ServiceMenuLauncher.startMenuSyncService(activity, "http://menu-api.example:8093/api/apps/cisco", 0, 0, "", true);
                    // Clears the shared home-tab update flag after a fresh login.
                    HomeTabFragment.isUpdate = false;
                    // The security activity exists only to host this dialog, so it is closed once
                    // login succeeds.
                    if(activity instanceof LoginSecurityDialogActivity) {
                        activity.finish();
                    }

                } else {
                    // error
                    Toast.makeText(activity
                            .getApplicationContext(), result, Toast.LENGTH_LONG).show();
                    // Any other result text is shown as the error; the password is cleared for the
                    // retry.
                    editTextPassword.setText("");
                    progressBar.setVisibility(View.INVISIBLE);
                }

            } else {
                progressBar.setVisibility(View.INVISIBLE);

                Intent intn = activity.getIntent();
                activity.startActivity(intn);
                activity.finish();
            }
            // and when we're finished with our receiver:
            context.unregisterReceiver(this);
            // After the self-unregister above, the field is cleared so the dismiss listener does
            // not unregister again; the platform throws IllegalArgumentException for a receiver
            // that is not registered.
            if (receiver == this) {
                receiver = null;
            }
        }

    }

    /**
     * Handles the menu-sync update broadcast. With a valid deep-link bundle it opens the requested
     * item in place; otherwise it restarts MainActivity.
     */
    public class FeedServiceResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // All three must hold: a bundle exists, its locked flag is true, and it names a
            // fragment. A missing boolean reads as false.
            if(bundle != null && bundle.getBoolean(BUNDLE_OPTIONS_LOCKED_CONTENT)&&(bundle.getString(BUNDLE_OPTIONS_LOCKED_FRAGMENT) != null))
            {
                // Looks up the stored menu item by the server id saved in the bundle.
                MenuExpandableAdapter.MenuExpandableItem item  = DataBaseHelper.getChildForSecureContent(activity,bundle.getString(BUNDLE_OPTIONS_LOCKED_SERVER_ID));
                if(item != null) {

                    // An item still marked locked after login is not opened, and the app restarts
                    // at MainActivity instead.
                    if(item.isLocked())
                    {
                        Intent i = new Intent(activity, MainActivity.class);
                        activity.startActivity(i);
                        activity.finish();
                    }
                    else
                    {
                        // Uses the shared MainFragment menu adapter and header only when both
                        // exist, refreshing the menu and showing the user's first name.
                        if ((MainFragment.mMenuAdapter != null)&&
                                (MainFragment.headerLabel!=null)) {
                            MainFragment.mMenuAdapter.initialize();

                            if((MainFragment.mMenuAdapter.getChild(bundle.getInt(BUNDLE_OPTIONS_LOCKED_GROUP_POSITION),bundle.getInt(BUNDLE_OPTIONS_LOCKED_CHILD_POSITION))!=null) &&
                                    (MainFragment.mMenuAdapter.getChild(bundle.getInt(BUNDLE_OPTIONS_LOCKED_GROUP_POSITION),bundle.getInt(BUNDLE_OPTIONS_LOCKED_CHILD_POSITION))!=null)) {

                                // The selection moves only when the child at the stored group and
                                // child positions has the same id as the looked-up item. This
                                // guards against positions that shifted after the sync.
                                if (MainFragment.mMenuAdapter.getChild(bundle.getInt(BUNDLE_OPTIONS_LOCKED_GROUP_POSITION), bundle.getInt(BUNDLE_OPTIONS_LOCKED_CHILD_POSITION)).getId() == item.getId()) {
                                    MainFragment.mMenuAdapter.changeSelection(bundle.getInt(BUNDLE_OPTIONS_LOCKED_GROUP_POSITION), bundle.getInt(BUNDLE_OPTIONS_LOCKED_CHILD_POSITION));
                                }
                            }
                            MainFragment.mMenuAdapter.notifyDataSetChanged();
                            MainFragment.headerLabel.setText(Login.getUserFirstName(activity));
                        }


                        // Builds the item's fragment from its class name and bundle; the class
                        // name also serves as the back-stack tag.
                        Fragment fragment = Fragment.instantiate(activity, item.getMenuFragmentClassName(), item.getMenuFragmentBundle());

                        String tag = item.getMenuFragmentClassName();

                        if(MainFragment.mDrawerLayout != null)
                        {
                            // Stops the drawer's children from taking focus before the fragment
                            // swap.
                            MainFragment.mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        }
                        // The host must be an AppCompatActivity with a fragment_container; the
                        // fragment goes on the back stack so back returns to the previous screen.
                        FragmentTransaction ft = ((AppCompatActivity)activity).getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.fragment_container, fragment, tag);
                        ft.addToBackStack("");
                        ft.commit();
                        // The dialog is closed once the fragment is committed; this also triggers
                        // the dismiss cleanup.
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                    }

                }
                else
                {

                    // No stored item matches the id, so the app restarts at MainActivity.
                    Intent i = new Intent(activity, MainActivity.class);
                    activity.startActivity(i);
                    activity.finish();
                }
            }

            else {

                Intent i = new Intent(activity, MainActivity.class);
                activity.startActivity(i);
                activity.finish();
            }

            // and when we're finished with our receiver:
            context.unregisterReceiver(this);
        }

    }


    /**
     * Scans the running services and returns true on the first one whose class name matches; it
     * returns false when none do.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Key listener set on the web view. Back-down steps back through history, or returns to the
     * form and hides the toolbar and arrows at the first page. All other keys return false for
     * default handling.
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((keyCode ==  KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
            {
                if(web.canGoBack())
                {
                    web.goBack();
                    setToolbarButton(true,true);
                }
                else
                {
                    // The view changes go through runOnUiThread, so they also work if the listener
                    // is called from another thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rlContent.setVisibility(View.VISIBLE);
                            rlToolbar.setVisibility(View.GONE);
                            imgNextItem.setVisibility(View.GONE);
                            imgPrevItem.setVisibility(View.GONE);
                            web.setVisibility(View.GONE);
                        }
                    });

                }
            }
            else {
                return false; // Do system default
            }
            // Only the back key's down press reaches here; consuming it stops the dialog's own
            // back handling from firing as well.
            return true;
        }
    };
}
