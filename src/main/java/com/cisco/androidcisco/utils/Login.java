/*
 * Keeps the signed-in user's state in the private "ciscoprefs" SharedPreferences file through
 * static getter and setter pairs, and calls the auth and profile services over Apache HttpClient.
 * SignIn posts Basic credentials with fixed device form fields. It saves the returned cookies as
 * one Cookie header string through SetCookie, and it reports success only when the reply body is
 * XML. parseJson and parseJsonNew replace the rows of the Users content provider table with one
 * profile row and update the user type and guest flag in preferences. parseJsonNew reads
 * getUserType right after SetUserType, so that order matters. clear puts the session fields back
 * to their guest defaults.
 */
package com.cisco.androidcisco.utils;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.dft.oauth.database.DataHelper;
import com.cisco.dft.oauth.entities.EntityAuth;
import com.cisco.dft.oauth.utils.AuthUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Login {

	public static AlarmManager alarm = null;
	
	/**
	 * Keys into the ciscoprefs file; each getter and setter below reads or writes exactly one of
	 * them.
	 */
	public static final String COOKIE = "cookie";
	public static final String IS_PARTNER = "is_partner";
	public static final String IS_LOGIN = "is_login";
	public static final String IS_GUEST = "is_guest";
	public static final String IS_SAVE_LOGIN = "is_save_login";

	public static final String USER_ID = "user_id";
	public static final String USER_FIRST_NAME = "user_first_name";
	public static final String USER_TYPE = "user_type";
	
	public static final String SAVE_USER_NAME = "username";
	public static final String SAVE_USER_PASS = "password";

	/**
	 * All of these preferences live in this one file, opened in MODE_PRIVATE, so every accessor in
	 * the class reads and writes the same values.
	 */
	public static final String PREF_NAME = "ciscoprefs";

	public static Boolean IsPartner(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getBoolean(IS_PARTNER, false);
	}

	public static Boolean IsLogin(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getBoolean(IS_LOGIN, false);
	}

	/**
	 * Defaults to true, so a user with no stored flag counts as a guest, which matches the "Guest"
	 * default of getUserType.
	 */
	public static Boolean IsGuest(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getBoolean(IS_GUEST, true);
	}

	public static Boolean IsSaveLogin(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getBoolean(IS_SAVE_LOGIN, false);
	}

	public static String getUserId(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(USER_ID, "");
	}

	public static String getUserFirstName(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(USER_FIRST_NAME, "");
	}

	public static String getUserType(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(USER_TYPE, "Guest");
	}

	/**
	 * Every setter here uses commit(), which writes synchronously, so the value is on disk when it
	 * returns and the calling thread blocks while it writes; Logout calls clear from a worker
	 * thread.
	 */
	public static void SetLogin(Context context, Boolean isLogin) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(IS_LOGIN, isLogin);
		e.commit();
	}
	public static void SetGuest(Context context, Boolean isGuest) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(IS_GUEST, isGuest);
		e.commit();
	}

	public static void SetPartner(Context context, Boolean isPartner) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(IS_PARTNER, isPartner);
		e.commit();
	}

	public static void SetSaveLogin(Context context, Boolean isSaveLogin) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(IS_SAVE_LOGIN, isSaveLogin);
		e.commit();
	}

	public static void SetUserId(Context context, String userId) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(USER_ID, userId);
		e.commit();
	}

	public static void SetUserFirstName(Context context, String userFirstName) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(USER_FIRST_NAME, userFirstName);
		e.commit();
	}
	
	public static void SetCookie(Context context, String cookie) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(COOKIE, cookie);
		e.commit();
	}
	
	public static String getCookie(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(COOKIE, "");
	}

	/**
	 * Stores the Base64 form of the name's bytes in the platform default charset, so "bob" is
	 * stored as "Ym9i"; getSaveUserName returns that stored form without decoding it, and a null
	 * name throws before anything is written.
	 */
	public static void SetSaveUserName(Context context, String username) {
		String encrypted = new String(Base64.encodeBase64(username.getBytes()));
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(SAVE_USER_NAME, encrypted);
		e.commit();
	}

	public static String getSaveUserName(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(SAVE_USER_NAME, "");
	}

	/**
	 * Uses the same encoding as SetSaveUserName; getSavePassword likewise returns the encoded form
	 * as stored.
	 */
	public static void SetSavePassword(Context context, String password) {
		String encrypted = new String(Base64.encodeBase64(password.getBytes()));
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(SAVE_USER_PASS, encrypted);
		e.commit();
	}

	public static String getSavePassword(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(SAVE_USER_PASS, "");
	}
	
	
	public static void SetUserType(Context context, String userType) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		// Starts from Guest, so any input outside "1" to "4", for example "5", "" or a word such
		// as "Partner", is stored as Guest; a null userType throws before the commit, so nothing
		// is written.
		String uType="Guest";
		// Maps the numeric access level to a role name
		if (userType.equals("1")) {uType="Guest";}
		else 
			if (userType.equals("2")) {uType="Customer";}
			else 
				if (userType.equals("3")) {uType="Partner";}
				else 
					if (userType.equals("4")) {uType="Employee";} 
		
		e.putString(USER_TYPE, uType);
		e.commit();
	}

	/**
	 * Resets the session fields to the same values the getters return when nothing is stored, but
	 * leaves COOKIE and the saved user name and password in place.
	 */
	public static void clear(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(USER_TYPE, "Guest");
		e.putString(USER_ID, "");
		e.putString(USER_FIRST_NAME, "");
		e.putBoolean(IS_LOGIN, false);
		e.putBoolean(IS_GUEST, true);
		e.putBoolean(IS_PARTNER, false);
		e.putBoolean(IS_SAVE_LOGIN, false);
		e.commit();
	}
	
	/**
	 * Sends a form POST with HTTP Basic credentials and returns true only when the reply body
	 * begins with "<?xml"; a missing body, any other body or an I/O failure gives false. Apart
	 * from the cookie it sets no flag, and SetLogin is not called here.
	 */
	public static Boolean SignIn(Context context, String userName, String pass) {

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(
				"https://tools.vendor.example/Device/Auth/authService.do");

		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
		httpPost.setHeader("Cookie2", "$Version=1");

		// Basic auth sends "user:pass" in Base64, so user "bob" with password "pw" gives the
		// header "Basic Ym9iOnB3".
		String credentials = userName + ":" + pass;
		String encoding = new String(Base64.encodeBase64(credentials.getBytes()));
		httpPost.setHeader("Authorization", "Basic " + encoding);

	
		// The fixed deviceId cookie is sent with this request and also becomes the first entry of
		// the cookie string saved after it.
		httpPost.addHeader("Cookie", "deviceId"+"="+"ad592c9370c8be01"+"; path="+"/"+"; domain="+".vendor.example");
		
					
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("deviceTypeId", "7"));
		nameValuePairs.add(new BasicNameValuePair("location", "59.95%2C10.75"));
		nameValuePairs.add(new BasicNameValuePair("network", ""));
		nameValuePairs.add(new BasicNameValuePair("buildVersion", "1.2"));
		nameValuePairs.add(new BasicNameValuePair("deviceToken",
				"%28null%29%3A"));
		nameValuePairs.add(new BasicNameValuePair("osVersion", "4.4.2"));
		nameValuePairs.add(new BasicNameValuePair("appId",
				"com.cisco.salesenablement"));

		try {
			// If the form cannot be encoded, the stack trace is printed and the request goes out
			// without a body.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// A new cookie store in a context used only for this request collects the Set-Cookie
		// values of this one response, so cookies from earlier sign-ins do not mix in.
		CookieStore cookieStore = new BasicCookieStore();
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

		try {
			HttpResponse response = httpclient.execute(httpPost, localContext);
			
			List<Cookie> cookies = cookieStore.getCookies();
			
			// Rebuilds one Cookie header value with deviceId first and then each received cookie
			// as "; name=value"; cookies s=a and t=b give "deviceId=…; s=a; t=b", and their domain
			// and path are dropped.
			StringBuilder sbr = new StringBuilder();
			sbr.append("deviceId"+"="+"ad592c9370c8be01");
			if (cookies != null) {
				for (Cookie c : cookies) {
					sbr.append("; "+ c.getName() + "=" + c.getValue());
				}
			}
			
		
			// The cookie is saved as soon as any response arrives, before the body is checked, so
			// a failed sign-in still overwrites the stored cookie.
			SetCookie(context, sbr.toString());

			HttpEntity entity = response.getEntity();
			if (entity != null) {
				 // UTF-8 is used only as the fallback when the response names no charset of its
				 // own.
				 String res = EntityUtils.toString(response.getEntity(),
				 "UTF-8");
				// Success depends on the body shape alone: an XML document counts as signed in,
				// and anything else, such as an HTML page, falls through to return false.
				if (res.startsWith("<?xml")) {
					return true;
				}
			} else {
				return false;
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager in finally releases the client's connections on
			// every path, including the early returns above.
			httpclient.getConnectionManager().shutdown();
		}
		return false;
	}
	
	
	/**
	 * Returns true when AuthUtils.isInValidToken returns false for the token read through
	 * DataHelper.
	 */
	public static boolean validateToken(Context context) {
    	
    	DataHelper db = new DataHelper(context);
        EntityAuth entity = db.getToken();
        return !AuthUtils.isInValidToken(entity);
    	
    }

	
	/**
	 * Posts the given cookie string with the user id and returns true whenever the response has a
	 * body; the body is read and then discarded, so its content never changes the result, and
	 * network errors return false.
	 */
	private static Boolean getProfile(Context context, String userName, String cookie){

		Boolean isProfile = false;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(
				"https://tools.vendor.example/Device/Auth/profileService.do");

		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
		httpPost.setHeader("Cookie2", "$Version=1");
		httpPost.addHeader("Cookie", cookie);
		
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("responseType", "JSON"));
        nameValuePairs.add(new BasicNameValuePair("searchUserId", userName));
        nameValuePairs.add(new BasicNameValuePair("appId", "com.cisco.salesenablement"));
        nameValuePairs.add(new BasicNameValuePair("deviceTypeId", "7"));
        nameValuePairs.add(new BasicNameValuePair("location", "59.95%2C10.75"));
        nameValuePairs.add(new BasicNameValuePair("network", ""));
        nameValuePairs.add(new BasicNameValuePair("buildVersion", "1.2"));
        nameValuePairs.add(new BasicNameValuePair("partnerType", "Y"));
        try {
        	httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        
        try {
        	
			HttpResponse response= httpclient.execute(httpPost);
			
			HttpEntity entity = response.getEntity();
            if(entity!=null)
            {
            	EntityUtils.toString(response.getEntity(), "UTF-8");
            	isProfile = true;
            }
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return isProfile;
	}
	
	
	/**
	 * Replaces the contents of the Users table with one row built from
	 * AcknowledgeUserProfileResponse.DataArea.User; partner_profile is always stored as an empty
	 * string.
	 */
	private static void parseJson(Context context, JSONObject json) {
		ContentResolver resolver = context.getContentResolver();
		try {

			// The table is cleared before any field is read, so if a read below throws, the catch
			// only logs it and the table stays empty.
			resolver.delete(CiscoContract.Users.CONTENT_URI, null, null);

			JSONObject user = json.getJSONObject(
					"AcknowledgeUserProfileResponse").getJSONObject("DataArea")
					.getJSONObject("User");
			ContentValues values = new ContentValues();

			values.put("job_title",
					user.getString("JobTitle"));
			values.put("company", user.getString("Company"));
			values.put("street2", user.getString("Street2"));
			values.put("user_lastname",
					user.getString("UserLastName"));
			values.put("user_firstname",
					user.getString("UserFirstName"));
			values.put("state", user.getString("State"));
			values.put("email", user.getString("Email"));
			values.put("postal_code", user.getString("PostalCode"));
			values.put("city", user.getString("City"));
			values.put("country",
					user.getString("Country"));
			values.put("price_lists",
					user.getString("PriceLists"));
			values.put("user_id",
					user.getString("UserID"));
			
			values.put("partner_profile", "");
			values.put("street",
					user.getString("Street"));
			values.put("phone", user.getString("Phone"));
			values.put("user_type",
					user.getString("UserType"));
			
			// UserType is passed raw to SetUserType, which maps only "1" to "4", so a value such
			// as "Partner" is stored as Guest; the check below still clears the guest flag because
			// it compares the raw string.
			SetUserType(context, user.getString("UserType"));
			if (!user.getString("UserType").equals("Guest")){
				SetGuest(context, false);
			}
			resolver.insert(CiscoContract.Users.CONTENT_URI, values);

		} catch (Exception err) {
			Log.d("SYNC", "error in rsssync => " + err.getMessage());
			err.printStackTrace();
		}

	}
	
	
	/**
	 * Maps a flat profile object onto the Users table and the preferences: cn becomes
	 * user_lastname, uid is both the row's user_id and the stored user id, givenName goes only to
	 * preferences, and accessLevel becomes the role name.
	 */
	public static void parseJsonNew(Context context, JSONObject json) {
		ContentResolver resolver = context.getContentResolver();
		try {
			// Reads every field up front so nothing is removed or changed when one is missing
			for (String key : new String[] {"cn", "uid", "givenName", "mail", "accessLevel"}) {
				json.getString(key);
			}

			resolver.delete(CiscoContract.Users.CONTENT_URI, null, null);
			
			ContentValues values = new ContentValues();

			
			values.put("user_lastname",
					json.getString("cn"));
			values.put("user_id",
					json.getString("uid"));
			
			SetUserId(context, json.getString("uid"));
			
			SetUserFirstName(context, json.getString("givenName"));
			
			values.put("email", json.getString("mail"));
			SetUserType(context, json.getString("accessLevel"));
			
			// Reading back through getUserType puts the mapped role name in the row, so
			// accessLevel "3" gives "Partner" both here and in preferences.
			values.put("user_type", getUserType(context));
			
			// This method only ever clears the guest flag and never sets it back to true; with
			// accessLevel "1", whatever value was stored before stays.
			if (!getUserType(context).equals("Guest")){
				SetGuest(context, false);
			}
			resolver.insert(CiscoContract.Users.CONTENT_URI, values);

		} catch (Exception err) {
			Log.d("SYNC", "error in rsssync => " + err.getMessage());
			err.printStackTrace();
		}

	}
	
	public static void startSession(final Context context) {
	}

	public static void stopSession(final Context context) {
	}

}
