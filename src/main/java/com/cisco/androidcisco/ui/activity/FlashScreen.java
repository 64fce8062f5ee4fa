/*
 * Shows the launch screen while the content feed is fetched, then hands off to MainActivity, or to
 * ErrorActivity when nothing can be shown. onCreate records the screen size, sets up analytics and
 * picks the orientation. onResume registers FeedServiceResultReceiver, classifies the device and
 * calls launchFeedService. That method either starts the feed service or, when offline, decides at
 * once from cached channel rows. The service's broadcast leads to startMain, which renews a saved
 * login through doOAMNativeLogin when online and logged in, and otherwise calls openMain. The auth
 * failure callbacks call openMain directly and onSuccess reaches it through mHandler; openMain and
 * startError both finish this screen.
 */
package com.cisco.androidcisco.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.adobe.mobile.Config;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.appmeasurement.TrackingHelper;
import com.cisco.androidcisco.database.CiscoContract;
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
import com.cisco.dft.oauth.utils.AuthUtils;
import com.kskkbys.rate.RateThisApp;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FlashScreen extends Activity implements AuthResponseListener{

	/**
	 * Created and registered in each onResume and unregistered in onPause, so a fresh instance
	 * exists per resume.
	 */
	private FeedServiceResultReceiver receiver;
	int width;
	int height;
	URL url;
	Cursor c;
	AlertDialog alert;
	ProgressBar pb;
	ProgressDialog dialog;
	HashMap<String, String> acon;
	 SharedPreferences prefs;
	 SharedPreferences.Editor e;
	 /**
	  * Shared by all instances; onCreate replaces seven of these lists with new empty ones each
	  * time it runs.
	  */
	 static ArrayList<String> imagetitle;
     static ArrayList<String> imagelink;
     static ArrayList<String> solutionstitle;
     static ArrayList<String> solutionslink;
     static ArrayList<String> bg_portriat;
     static ArrayList<String> bg_landscape;
     static ArrayList<String> acontent;
     static ArrayList<String> channel;
     static ArrayList<String> model;
     String mobile_model;
	 /**
	  * Request code of the native login request, also written into the persisted auth record as
	  * its grant type.
	  */
	 private static int CURRENT_REQ_CODE = 106;
	 /**
	  * Set in startMain just before the login so onSuccess can store the username with the new
	  * token.
	  */
	 private String mUsername;
	 private String mPassword;
     public final String tag = "RSSReader";
     public final String LOG_TAG = "FlashScreen";
     private boolean _isActivityAlreadyCreated = false;
     
    @Override
	protected void onStart() {
		super.onStart();
		// Lets the rate-this-app library count this start toward its rating prompt.
		RateThisApp.onStart(this);
	}
     
	 
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_isActivityAlreadyCreated = true;

		setContentView(R.layout.activity_flashscreen);
		// Gives the Adobe Mobile SDK the application context before the tracking calls below.
		Config.setContext(getApplicationContext());
		
		 DisplayMetrics dm = new DisplayMetrics();
	      getWindowManager().getDefaultDisplay().getMetrics(
	      dm);
		 // These pixel sizes are read later by onResume's screen-size check.
		 width = dm.widthPixels;
	     height = dm.heightPixels;
	     acon = new HashMap<String, String>();
            imagetitle = new ArrayList<String>();
            imagelink = new ArrayList<String>();
            bg_portriat = new ArrayList<String>();
            bg_landscape = new ArrayList<String>();
            acontent = new ArrayList<String>();
            channel = new ArrayList<String>();
            model = new ArrayList<String>();
            
            mobile_model = android.os.Build.MODEL;
            Log.v("Model", ""+mobile_model);
            Log.v("Manufacturer", ""+android.os.Build.MANUFACTURER );
            Log.v("Product", ""+android.os.Build.PRODUCT );
            Log.v("FINGERPRINT", ""+android.os.Build.FINGERPRINT );
            Log.v("HARDWARE", ""+android.os.Build.HARDWARE );
            Log.v("ID", ""+android.os.Build.ID );

		// App Measurement Analytics configuration
		TrackingHelper.configureAppMeasurement(this);

		// call an analytics event
		TrackingHelper.trackAppEvent("event1");

		// call an analytics event with differnt param - eVar
		TrackingHelper.trackAppeVar(7, "Android");

		// call an analytics prop
		TrackingHelper.trackAppProp(1, "prop1");

		// call an analytics eVar
		TrackingHelper.trackAppeVar(1, "prop1");
	
		// "ciscoappprefs" holds the orientation choice and the device code written in onResume;
		// launchFeedService uses the separate "cisco_settings" file.
		prefs = this.getSharedPreferences("ciscoappprefs", this.MODE_PRIVATE); 
        e = prefs.edit();
		
		
		// Portrait is forced unless "landscape" is set; with it set, the activity keeps its
		// declared orientation.
		if (!prefs.getBoolean("landscape", false)) {
		    
		     this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    
		} 
		
		 pb = (ProgressBar)this.findViewById(R.id.webviewprogress);
		
        
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set up the filter for the service receiver, register it
		IntentFilter filter = new IntentFilter(FeedServiceResultReceiver.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new FeedServiceResultReceiver();
		this.registerReceiver(receiver, filter);

		// launch the service to get the content to display
		int device = 2;
		int column = 2;
		// Size bits below LARGE cover small and normal screens; large and xlarge screens take the
		// tablet branch.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
			// Example: a 1080x1920 phone passes both checks and gets device 1, column 2 and a
			// stored "device" of 1. A 240x320 screen fails and gets device 0, column 0 and a
			// stored "device" of 2, so the stored code is not the value sent to the service.
			if (width > 250 && height > 250) {
				device = 1;
				column = 2;
				e.putInt("device", 1);
				 e.commit();
				Log.v("type", "Medium Screen Mobile");
			} else {
				device = 0;
				column = 0;
				Log.v("type", "Small Screen Mobile");
				 e.putInt("device", 2);
				 e.commit();

			}

		} else {

			// Tablets send device 2 with four columns but store "device" 0.
			device = 2;
			column = 4;
			e.putInt("device", 0);
			 e.commit();
			Log.v("type", "Tablet");

		}
		
	
		// Runs on every resume, not only the first, so coming back to this screen starts the fetch
		// again.
		launchFeedService(device,column,mobile_model);
	}
	
	

	@Override
	protected void onPause() {
		super.onPause();
		// Unregister the receiver
		try
		{
			this.unregisterReceiver(receiver);
		}
		catch (Exception e){}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	public void onStarted() {
	}

	
	@Override
	public void onNetworkError(int error) {
		// A network error still opens the main screen, just without a renewed login.
		openMain();
	}

	
	@Override
	public void onFailure(EntityAuth entityAuth) {
		openMain();
	}

	/**
	 * Method to get the data on Success
	 */
	@Override
	public void onSuccess(EntityAuth authResponse) {
		// Handles the result of doOAMNativeLogin. The response is persisted only when the login
		// flag is set and an access token came back, tagged first with mUsername and grant type
		// 106. A positive persist result starts the status check, fetches user info and posts 101;
		// every other branch posts 102.
		System.out.println("FLASH SCREEN SUCCESS");
			System.out.println("FLASH SCREEN SUCCESS login = "+Login.IsLogin(getApplicationContext()));
			if (Login.IsLogin(getApplicationContext())) {

				// StrictMode is relaxed so the blocking getUserInfo call below is not rejected if
				// this callback runs on the main thread.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);

				if (authResponse.accessToken != null) {
					
					
					DataHelper dataHelper = new DataHelper(getApplicationContext());
					String cookie = dataHelper.getToken().cookie;	
					dataHelper.close();
					
					authResponse.username = mUsername;
					authResponse.granttype = CURRENT_REQ_CODE;
					
					dataHelper = new DataHelper(getApplicationContext());
					long result = dataHelper.persistAuthDataIntoDB(authResponse);
					dataHelper.close();
					

					if (result > 0) {
						
						// Starts a separate async request, code 111, with the new token; its
						// result is not awaited here.
						checkUserSatus(authResponse.accessToken);

						if (FlashScreen.this != null) {

							AuthConnection authCon = new AuthConnection(FlashScreen.this);
							// Synchronous user-info request; the returned JSON is handed to
							// Login.parseJsonNew before the handler is signalled.
							JSONObject object = authCon.getUserInfo();
							Login.parseJsonNew(FlashScreen.this, object);
							mHandler.sendEmptyMessage(101);
						}
						
					} else {
						mHandler.sendEmptyMessage(102);
					}
				} else {
					mHandler.sendEmptyMessage(102);
				}
			
			} else {
				mHandler.sendEmptyMessage(102);
			}
		

	}
	
	/**
	 * Built during field initialisation with no Looper argument, so it delivers on the thread that
	 * constructs the activity, the main thread. Both 101 and 102 end in openMain; only 101 also
	 * sets the login flag.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 101) {
				
				System.out.println("FLASH SCREEN  101 ");
			
				Login.SetLogin(FlashScreen.this, true);
				
				
			} else if (msg.what == 102) {
				
				System.out.println("FLASH SCREEN  102 ");
			
			} 

			openMain();

			return true;
		}
	});
	
	private void checkUserSatus(String accessToken) {
		// Started without a listener, so its outcome never reaches this activity's callbacks.
		AuthAsyncRequest request = new AuthAsyncRequest(getApplicationContext(), 111, accessToken);
		request.startResult();
	}

	@Override
	public void onSessionExpired(EntityAuth entityAuth) {
		openMain();
	}

	@Override
	public void onServerError(EntityAuth entityAuth) {
		openMain();
	}

	public boolean isExistMenu() {
		boolean isExists = false;
		try {
			// Only the row count matters; a null cursor or a failed query is caught and reported
			// as no menu.
			Cursor chennellist_data = getContentResolver().query(CiscoContract.Channels.CONTENT_URI, new String[] { "_id" }, null,
					null, null);

			if (chennellist_data.getCount() > 0) {
				chennellist_data.close();
				isExists = true;

			} else {
				chennellist_data.close();
			}

		} catch (Exception e) {
		}

		return isExists;
	}

	private void startError(String error) {

		Intent mainIntent = new Intent(this, ErrorActivity.class);

		// The message text travels under "text.error", and finish keeps this splash off the back
		// stack.
		mainIntent.putExtra("text.error", error);
		finish();

		startActivity(mainIntent);

	}

	private void startMain() {

		if (NetHelper.haveNetworkConnection(this)) {
			if (Login.IsLogin(this)) {

				System.out.println("FLASH SCREEN  login true ");
				
				// Both saved values must be non-empty; they are kept Base64 encoded and turned
				// back into UTF-8 strings here.
				if(!Login.getSaveUserName(this).equals("")  && !Login.getSavePassword(this).equals("")){
					
					byte[] data = Base64.decode(Login.getSaveUserName(this), Base64.DEFAULT);
					byte[] data2 = Base64.decode(Login.getSavePassword(this), Base64.DEFAULT);
					
					String username = null ;
					String userPassword = null ;
					
					try {
						
						username = new String(data, "UTF-8");
						userPassword = new String(data2, "UTF-8");
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// If the UTF-8 conversion threw, the values stay null, the login is skipped
					// and openMain runs below.
					if (username != null && userPassword != null) {
						
						mUsername = username;
						mPassword = userPassword;

					

						doOAMNativeLogin(username, userPassword, false);
						// MainActivity's session check would end the session being renewed:
						// it opens when the answer is in (openMain in the callbacks above).
						return;
					}
				}

			}
		}
		// Reached when offline, not logged in, or without usable saved credentials.
		openMain();
	}

	private void openMain() {
		Intent mainIntent = new Intent(this, MainActivity.class);
		
		Bundle extras = getIntent().getExtras();

		// Only a true "external" extra is forwarded; when it is absent or false, nothing is added
		// to the intent.
		if (extras != null) {
			
			boolean external = extras.getBoolean("external", false);

			if (external) {
				mainIntent.putExtra("external", true);
			}
		
		}
		finish();

		startActivity(mainIntent);
		
		
		
	}
	
	/**
	 * Make Oam Native Login
	 * @param username String UserName
	 * @param password String Password
	 * @param saveFlag Boolean flag
	 */
	private void doOAMNativeLogin(String username, String password, boolean saveFlag) {

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);	
		
		// Cookie handling and environment settings are prepared before the login request is built.
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager.getInstance().setAcceptCookie(true);
		AuthConstants.initializeEnvironmentVariables(getApplicationContext());
		
		EntityCredentials entityCredentials = new EntityCredentials();
		entityCredentials.userName = username;
		entityCredentials.password = password;
		// This activity is the listener, so the outcome arrives in onSuccess or one of the failure
		// callbacks, each of which leads to openMain.
		AuthAsyncRequest request = new AuthAsyncRequest(this, getApplicationContext(), CURRENT_REQ_CODE, entityCredentials);	
		request.startResult();
		
	}

	private void launchFeedService(int type, int column, String model_no) {
		Log.d(LOG_TAG, "FlashScreen launchService");
		System.out.println("FALSSH SCREEN validateToken "+Login.validateToken(getApplicationContext()));
		System.out.println("FALSSH SCREEN IsSaveLogin "+Login.IsSaveLogin(this));
		// With an invalid token, a saved login is kept for startMain to renew; without a saved
		// login, the login state is cleared and the user is logged out.
		if(!Login.validateToken(getApplicationContext())){
			if(!Login.IsSaveLogin(this)){
			Login.clear(this);
			AuthUtils.doLogOut(getApplicationContext());
			}
		}
		SharedPreferences prefs = getSharedPreferences("cisco_settings", 0);
		// Sets "is_error_show" back to true in "cisco_settings" on every launch.
		prefs.edit().putBoolean("is_error_show", true).commit();
		
		if (NetHelper.haveNetworkConnection(this)) {
			
			Log.d(LOG_TAG, "we should start xml service");
			String xmlUrl = "http://content.example:8093/api/apps/cisco";
			// The outcome comes back as a broadcast handled by FeedServiceResultReceiver.
			ServiceMenuLauncher.startMenuSyncService(this, xmlUrl, type, column, model_no, false);
			
		} else {
			
			// Offline with cached channels, the user sees a warning and continues; startMain then
			// opens the main screen because there is no network. Offline without cached channels,
			// the error screen is shown.
			if(isExistMenu()){
					
				Toast.makeText(this, getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
				startMain();
				
			} else {
				
				startError(getResources().getString(R.string.internet_error));
			}
		}
	}

	public class FeedServiceResultReceiver extends BroadcastReceiver {
		public static final String RESULT_CODE = "service_receiver_result_code";
		public static final String ACTION_RESP = "com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED";
		public static final int SERVICE_ERROR = 0;
		public static final int SERVICE_FINISHED = 1;
		public static final int SERVICE_AR_FOUND = 2;

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(LOG_TAG, "FlashScreen onReceive");
			System.out.println("FlashScreen onReceive");
			
			
			// A missing extra reads as -1. Only 0 counts as failure, so 1, 2 and -1 all go on to
			// startMain.
			int resultCode = intent.getIntExtra(RESULT_CODE, -1);
			if (resultCode == SERVICE_ERROR) {
				// A failed fetch still continues when cached channels exist; only an empty cache
				// leads to the content error screen.
				if(isExistMenu()){
				startMain();
				}
				else
				startError(getResources().getString(R.string.content_error));
			} else {
				
				startMain();
			}

		}
	}

}
