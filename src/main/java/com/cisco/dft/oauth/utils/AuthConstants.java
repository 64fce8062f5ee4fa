/*
 * Holds the authentication module's settings as mutable static fields loaded from a properties
 * asset, alongside fixed keys, request codes, result codes and messages.
 * initializeEnvironmentVariables opens the asset, and configureInstance copies each property into
 * its field through getProperty, getInt and getBoolean, so an absent or unparsable value becomes
 * "", 0 or false. Readers such as AuthUtils' single sign-on, cookie and grant-type checks see only
 * the initial values until that load has run, and a failed load leaves every field as it was.
 */
package com.cisco.dft.oauth.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AuthConstants {
	public static final String KEY_TYPE_OAM = "oam";
	public static final String KEY_OBS_COOKIE = "ObSSOCookie=";
	public static final String KEY_BEARER = "Bearer ";
	/**
	 * The non-final fields are shared global state written by configureInstance; those it never
	 * assigns keep the values given here.
	 */
	public static String AUTH_LOGOUT_URL = "";
    public static String AUTH_FORGOT_PASSWORD_URL="http://tools.vendor.example/RPF/passwordreset.do";
	public static String CLIENT_ID_LOGIN = "";
	public static String CLIENT_SECRET_LOGIN = "";
	public static String REDIRECT_URI = "";
	public static String GRANT_TYPE = "";
	public static String TOKEN_TO_COOKIE_URL = "";
	public static String ENABLE_COOKIE = "";
	public static String AUTHENTICATION_TYPE = "";
	public static String LOGIN_VIEW_TYPE = "";
	public static String AUTHENTICATION_URL = "";
	public static String WITH_PROTECTED_WEB_VIEWS = "";
	public static String AUTHORIZATION_URL = "";
	public static String TOKEN_URL = "";
	public static String OAM_USERPROFILE = "";
	public static String OAUTH_USERPROFILE = "";
	public static String SCOPE = "";
	public static String USER_STAUS_CHECK_URL = "";
	public static String USER_STATUS_CHECK_FAILURE = "";

	public static String AUTH_URL = "https://sso.vendor.example/testoam.html";
	public static String ENABLE_SINGLE_SIGN_ON = "";
	
	/**
	 * Evaluates to 10,800,000 (3 × 60 × 60 × 1000).
	 */
	public static final int UPDATED_TIME = 3 * 60 * 60 * 1000;
	
	public static final String KEY_GRANT_TYPE_IMPLICIT = "implicit";
	public static final String KEY_GRANT_TYPE_AUTHORIZATION_CODE = "authorization_code";
	public static final String KEY_GRANT_TYPE_PASSWORD = "password";
	public static final String KEY_GRANT_TYPE_CLIENT_CREDENTIAL = "client_credentials";

	public static final String KEY_LOGIN = "login";
	public static final String KEY_IS_LOGGED_OUT = "ISLOGGEDOUT";
	public static final String KEY_LOGOUT_CONTINUE = "loggedoutcontinue";

	public static final int RESPONSE_SUCCESS = 200;
	public static final int RESPONSE_FAILURE = 102;
	public static final int RESPONSE_SERVER_ERROR = 104;
	public static final int RESPONSE_SESSION_EXPIRED = 105;
	public static final int RESPONSE_UNKNOWN_ERROR = 107;

	public static final int RESULT_NO_NETWORK = 1000; // No Internet Connectivity
	public static final int RESULT_HOST_NOT_REACHABLE = 1001; // Host not reachable
	public static final int RESULT_TIMED_OUT = 1002; // Request Timed Out

	public static final String KEY_RESULT_CODE = "ResultCode";
	public static final String KEY_BAD_REQUEST = "BadRequest";

	// ERROR MESSAGES
	public static final String KEY_NO_NETWORK = "NoInterentConnection";
	public static final String KEY_HOST_NOT_REACHABLE = "HostNotReachable";
	public static final String KEY_TIMED_OUT = "RequestTimedOut";

	public static final String KEY_MSG_WAIT = "Please Wait...";
	public static final String KEY_ERROR_MSG = "error msg";

	public static final int REQUEST_LOGIN_ROC = 106;
	public static final int REQUEST_LOGIN_AUTHORIZATION = 107;
	public static final int REQUEST_CLIENT_CREDENTIALS =108;
	public static final int REQUEST_LOGIN_IMPLICIT =109;
	public static final int REQUEST_LOGIN_OAM =110;	
	public static final int REQUEST_USER_STATUS = 111;
	public static final int REQUEST_CONNECTION_STATUS = 112;

	public static final int REQUEST_DATA_USING_TOKEN = 201;
	public static final String KEY_ERROR_ACTIVITY = "errorActivity";
	public static final String KEY_NEXT_ACTIVITY = "nextActivity";

	/**
	 * Configured from a key ending in "seconds"; after a successful load it is never 0 because of
	 * the fallback in configureInstance.
	 */
	public static int ACCESS_TOKEN_EXPIRATIONTIME = 0;
	public static int COOKIE_EXPIRATIONTIME = 0;
	public static int IMPLICIT_INACTIVE_TIME = 30;
	public static final String MSG_NEXT_ACTIVITY_NOT_FOUND = "Next Activity Not Found, Refer iWE documentation for implementation";
	public static final String MSG_ERROR_ACTIVITY_NOT_FOUND = "Error Activity Not Found, Refer iWE documentation for implementation";

	public static final String KEY_APP_TITLE = "app_title";
	/**
	 * Package-private: AuthPreferences uses it as the name of its private preferences file, and
	 * KEY_REMEMBER_USER as the key under which the user name is kept there.
	 */
	static final String KEY_AUTH_PREF = "Auth_Pref";
	static final String KEY_REMEMBER_USER = "REMEMBER_USER";
	public static final String ERROR_LOGIN = "Check User name and Passsword";
	public static final String SHOWLOGIN = "SHOW LOGIN";
	public static final String INVALID_UNM_PWD = " Invaild Username or Password";
	
	public static boolean IS_ENABLE_PASSCODE = false;
	public static boolean IS_ENABLE_FINGER_PRINT = false;
	public static int PASSCODE_INACTIVE_TIME = 0;
	public static int FINGER_PRINT_INACTIVE_TIME = 0;
	public static int USER_STATUS_CHECK_TIME=0;

	/**
	 * The asset stream is closed in finally even when parsing fails; an IOException, for example a
	 * missing asset, is only logged and configureInstance is skipped.
	 */
	public static void initializeEnvironmentVariables(Context ctx) {
		try {
			Resources resources = ctx.getResources();
			AssetManager assetManager = resources.getAssets();
			InputStream ciscoLifeIpStream = assetManager.open(AuthKeys.KEY_CONFG_FILE_NAME);
			Properties properties = new Properties();
			try {
				properties.load(ciscoLifeIpStream);
			} finally {
				ciscoLifeIpStream.close();
			}
			// Wraps the loaded set as the defaults of a new empty Properties; getProperty falls
			// back to defaults, so every lookup returns the loaded value.
			Properties props = new Properties(properties);
			configureInstance(props);
		} catch (IOException e) {
			Log.w(" initializeEnvironmentVariables ", e.toString());
		}
	}

	private static void configureInstance(Properties props) {
		AUTHENTICATION_TYPE = getProperty(props, AuthKeys.KEY_AUTHENTICATION_TYPE);
		// Under OAM the grant type is not read, so GRANT_TYPE keeps its previous value ("" on a
		// first load), which makes AuthUtils.isSingleSignOnEnabled return false.
		if (!AUTHENTICATION_TYPE.equalsIgnoreCase(KEY_TYPE_OAM)) {
			GRANT_TYPE = getProperty(props, AuthKeys.KEY_GRANT_TYPE);
		}

		LOGIN_VIEW_TYPE = getProperty(props, AuthKeys.KEY_LOGIN_VIEW_TYPE);
		AUTHENTICATION_URL = getProperty(props, AuthKeys.KEY_AUTHENTICATION_URL);
		CLIENT_ID_LOGIN = getProperty(props, AuthKeys.KEY_CLIENT_ID_LOGIN);
		CLIENT_SECRET_LOGIN = getProperty(props, AuthKeys.KEY_CLIENT_SECRET_LOGIN);
		REDIRECT_URI = getProperty(props, AuthKeys.KEY_REDIRECT_URI);
		// ENABLE_COOKIE is filled from the "enable.cookie" property named by
		// KEY_WITH_PROTECTED_WEB_VIEWS; the WITH_PROTECTED_WEB_VIEWS field is not set here.
		ENABLE_COOKIE = getProperty(props, AuthKeys.KEY_WITH_PROTECTED_WEB_VIEWS);
		ENABLE_SINGLE_SIGN_ON = getProperty(props, AuthKeys.KEY_ENABLE_SINGLE_SIGN_ON);
		AUTHORIZATION_URL = getProperty(props, AuthKeys.KEY_AUTHORIZATION_URL);
		TOKEN_URL = getProperty(props, AuthKeys.KEY_TOKEN_URL);
		TOKEN_TO_COOKIE_URL = getProperty(props, AuthKeys.KEY_TOKEN_TO_COOKIE_URL);		
		OAM_USERPROFILE = getProperty(props, AuthKeys.KEY_OAM_USERPROFILE);
		OAUTH_USERPROFILE = getProperty(props, AuthKeys.KEY_OAUTH_USERPROFILE);
		int val = getInt(getProperty(props, AuthKeys.KEY_ACCESSTOKEN_EXPIRATION_TIME));
		// A missing, non-numeric or zero value falls back to 55 × 60 = 3300 seconds; a negative
		// value is kept as is.
		if (val == 0) {
			val = (55 * 60); // default value
		}
		ACCESS_TOKEN_EXPIRATIONTIME = val;
		int val1 = getInt(getProperty(props, AuthKeys.KEY_COOKIE_EXPIRATION_TIME));
		// Same fallback for the cookie lifetime: 207 × 60 = 12420 seconds.
		if (val1 == 0) {
			val1 = (207 * 60); // default value
		}
		COOKIE_EXPIRATIONTIME = val1;
		// No fallback here: a missing key gives 0 and replaces the initial 30.
		IMPLICIT_INACTIVE_TIME = getInt(getProperty(props, AuthKeys.KEY_IMPLICIT_INACTIVE_TIME));
		SCOPE = getProperty(props, AuthKeys.KEY_SCOPE);
		USER_STAUS_CHECK_URL=getProperty(props, AuthKeys.KEY_USER_STATUS_CHECK_URL);
		USER_STATUS_CHECK_TIME= getInt(getProperty(props, AuthKeys.KEY_USER_STATUS_CHECK_TIME));
		IS_ENABLE_PASSCODE = getBoolean(getProperty(props, AuthKeys.KEY_ENABLE_PASSCODE));
		IS_ENABLE_FINGER_PRINT = getBoolean(getProperty(props, AuthKeys.KEY_ENABLE_FINGER_PRINT));
		PASSCODE_INACTIVE_TIME = getInt(getProperty(props, AuthKeys.KEY_PASSCODE_INACTIVE_TIME));		
		FINGER_PRINT_INACTIVE_TIME = getInt(getProperty(props, AuthKeys.KEY_FINGER_PRINT_INACTIVE_TIME));	
		USER_STATUS_CHECK_FAILURE = getProperty(props, AuthKeys.KEY_USER_STATUS_CHECK_FAILURE); 
	}

	/**
	 * Integer.parseInt throws NumberFormatException for "", "12.5" or text beyond the int range,
	 * which yields 0; since getProperty never returns null, every absent key ends up as 0.
	 */
	private static int getInt(String val) {
		int i = 0;
		try {
			i = Integer.parseInt(val);
		} catch (NumberFormatException ex) {
			// return gracefully
		}
		return i;
	}
	
	/**
	 * Boolean.parseBoolean does not throw; it returns true only for "true" in any letter case, so
	 * "yes", "1" or "" give false.
	 */
	private static boolean getBoolean(String val){
		boolean b = false;
		try {
			b = Boolean.parseBoolean(val);
		} catch (NumberFormatException ex) {
			// return gracefully
		}
		
		return b;
	}

	/**
	 * Turns an absent key into "" and strips surrounding whitespace, so fields can be compared
	 * with equalsIgnoreCase without a null check and " true " counts as "true".
	 */
	private static String getProperty(Properties props, String key) {
		String val = props.getProperty(key);
		if (val == null) {
			val = "";
		}
		return val.trim();
	}

}
