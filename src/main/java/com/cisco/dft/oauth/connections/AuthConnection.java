/*
 * Performs the HTTP side of an OAuth and single-sign-on login on Android: token requests by
 * password, authorization code, client credentials and refresh token, session-cookie fetching and
 * renewal, and authenticated data requests. Token and cookie state lives in a local store reached
 * through DataHelper, which methods open and close around each read or write, and cookies are also
 * copied into the WebView CookieManager. getUpdatedAccessToken is the hub: it refreshes an expired
 * token, may recheck user status, and persists the result, and refreshcookie and
 * getDataWithAccessToken both call it before reading the stored access token. Most failures become
 * numeric responseId values or marker strings rather than exceptions. mCtx must be set through the
 * context constructor before any method that touches storage, cookies or connectivity.
 */
package com.cisco.dft.oauth.connections;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.cisco.dft.oauth.database.DataHelper;
import com.cisco.dft.oauth.entities.AuthResponse;
import com.cisco.dft.oauth.entities.EntityAuth;
import com.cisco.dft.oauth.entities.EntityDataResponse;
import com.cisco.dft.oauth.entities.EntityUserStatusResponse;
import com.cisco.dft.oauth.listeners.NetWorkListener;
import com.cisco.dft.oauth.utils.AuthConstants;
import com.cisco.dft.oauth.utils.AuthUtils;
import com.cisco.dft.oauth.utils.ResponseParser;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthConnection{
	/**
	 * The runtime class name, used as the log tag in loginAuthorization and getNewAccessToken;
	 * other methods log with fixed strings or System.out.
	 */
	private String TAG = this.getClass().getName();
	private static final String KEY_COOKIE = "Cookie";
	private static final String KEY_OBS_COOKIE = "ObSSOCookie=";
	/**
	 * Static, so every instance shares the context from the most recent AuthConnection(Context)
	 * call; the no-argument constructor keeps whatever was set before.
	 */
	private static Context mCtx;
	/**
	 * Milliseconds; 20000 gives 20-second connect and read limits on the plain HTTP requests in
	 * getUserInfo, getUserStatus and refreshcookie.
	 */
	private final int  CONNECTION_TIME_OUT = 20000;
	private final int READ_TIME_OUT = 20000;

	public AuthConnection(){
		
	}
	public AuthConnection(Context context){
		mCtx = context;
	}
	/**
	 * loginRoc
	 * @param uName
	 * @param pass
	 * @return EntityAuth
	 */
	public EntityAuth loginRoc(String uName, String pass){
		// Posts the form-encoded credentials to the token endpoint, parses the token JSON, then
		// calls getCookie with the same credentials, so the returned EntityAuth carries both the
		// token and the session cookie.
		HttpsURLConnection httpsUrlConn = null;
		EntityAuth authResponse = new EntityAuth();
		try{
			httpsUrlConn = ConnectionUtils.createHttpsUrlConnUtil(AuthConstants.TOKEN_URL, "POST");
			String urlParameters = ConnectionUtils.getResourceOwnerCredentialsURL(uName,pass);
			InputStream isr = null;
			int resCode;
			httpConnectUtil(httpsUrlConn,urlParameters);
			int responseCode = httpsUrlConn.getResponseCode();
			// A 401 returns at once with responseId 104 and no parsed token; the finally block
			// still disconnects.
			if(responseCode == 401){
				authResponse.responseId = 104;
				return authResponse;
			}
			// Other error codes still have their error body parsed as token JSON, so error fields
			// reach the caller, while resCode becomes 102 instead of 200.
			if(responseCode >= 400){
				resCode= 102;
				isr = httpsUrlConn.getErrorStream();
			}else{
				isr = httpsUrlConn.getInputStream();
				resCode= 200;
			}
			String response = getStringResponse(isr);
			authResponse = ResponseParser.parseAuthResponse(response);
			// getCookie runs only after a parse that did not throw; a JSONException skips it and
			// yields 102.
			AuthResponse res = getCookie(uName,pass);
			if(res.authStatus == ConnectionUtils.AuthStatus.SUCCESS){
				authResponse.cookie = res.cookie;
				// Expiry is in epoch seconds: millis divided by 1000 plus COOKIE_EXPIRATIONTIME,
				// so a clock of 5,000,000 ms gives 5000 plus that offset.
				authResponse.cookieExpiresIn = System.currentTimeMillis() / 1000 + AuthConstants.COOKIE_EXPIRATIONTIME;
				saveCookieIntoCookieManager(res.cookie);
			}
			else if(res.authStatus == ConnectionUtils.AuthStatus.UNABLE_TO_REACH){
				authResponse.responseId = 104;
				return authResponse;
			}
			else{
				// Any other cookie outcome keeps the token but marks the cookie with the literal
				// NODATA.
				authResponse.cookie = "NODATA";
			}
			authResponse.responseId = resCode;
		} catch (ConnectTimeoutException e) {
			Log.w(" ERROR:", e.toString());
			authResponse.responseId = 102;
		} catch (SocketTimeoutException e) {
			authResponse.responseId = 104;
		} catch (UnknownHostException e) {
			Log.w(" ERROR: ", e.toString());
			authResponse.responseId = 104;
		} catch (IOException e) {
			Log.w(" ERROR: ", e.toString());
			authResponse.responseId = 102;
		} catch (JSONException e) {
			Log.w(" ERROR: ", e.toString());
			authResponse.responseId = 102;
		} finally {
			if (httpsUrlConn != null) {
				httpsUrlConn.disconnect();
			}
		}
		return authResponse;
	}

	/**
	 * getCookie 
	 * @param userid
	 * @param password
	 * @return [status:success,status:failure,not:responded]
	 */
	public AuthResponse getCookie(String userid,String password){
		// Sends the credentials as request headers in a GET to the authentication URL, following
		// redirects, and reads the Set-Cookie header of a 200 reply. Socket timeouts and unknown
		// hosts give UNABLE_TO_REACH; a non-200 code, a bad URL or another I/O error gives
		// FAILURE; a missing header gives NOT_AUTHORIZED.
		AuthResponse response = new AuthResponse();
		HttpsURLConnection urlConn = null;
		try{
			URL url = new URL(AuthConstants.AUTHENTICATION_URL);
			urlConn = (HttpsURLConnection)url.openConnection();
			urlConn.setInstanceFollowRedirects(true);
			urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty("Content-Type", "application/json");
			urlConn.setRequestProperty("userid", userid);
			urlConn.setRequestProperty("password", password);
			urlConn.connect();
			int code = urlConn.getResponseCode();
			// Recorded before branching, so callers see the HTTP code for FAILURE and
			// NOT_AUTHORIZED results too, though not when an exception is thrown first.
			response.responseCode = code;
			if(code == 200){
				String cookie = 	urlConn.getHeaderField("Set-Cookie");
				// The literal text null is treated like a missing header.
				if(cookie != null && cookie.length() != 0 && !cookie.equalsIgnoreCase("null")){
					cookie = ConnectionUtils.getCookieValueByName(cookie, KEY_COOKIE);
					// authStatus becomes SUCCESS only when the extracted value is accepted;
					// otherwise it is NOT_AUTHORIZED.
					if (isValidCookie(cookie)) {
						response.cookie = cookie;
						EntityAuth auth = AuthUtils.getAuth(mCtx);
						auth.cookie = response.cookie;
						auth.cookieExpiresIn = System.currentTimeMillis() / 1000 + AuthConstants.COOKIE_EXPIRATIONTIME;
						// The cookie reaches the WebView cookie store before the status is set, so
						// after a successful call WebView requests to the cookie domain carry it.
						saveCookieIntoCookieManager(response.cookie);
						response.authStatus = ConnectionUtils.AuthStatus.SUCCESS;
					}else{
						response.authStatus = ConnectionUtils.AuthStatus.NOT_AUTHORIZED;
					}
				}else{
					response.authStatus = ConnectionUtils.AuthStatus.NOT_AUTHORIZED;
				}
			}else{
				response.authStatus = ConnectionUtils.AuthStatus.FAILURE;
			}
		}catch(MalformedURLException e){
			response.authStatus = ConnectionUtils.AuthStatus.FAILURE;
		}catch(SocketTimeoutException | UnknownHostException e){
			response.authStatus = ConnectionUtils.AuthStatus.UNABLE_TO_REACH;
		}catch(IOException e){
			response.authStatus = ConnectionUtils.AuthStatus.FAILURE;
		}finally{
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return response;
	}

	/**
	 * isValidCookie
	 * @param cookieValue => String contains cookie value.
	 * @return TRUE/FALSE
	 */
	private boolean isValidCookie(String cookieValue) {
		// Accepts a value only if, after trimming, it is non-empty and is neither null nor
		// loggedoutcontinue ignoring case; for example "  NULL " is rejected and " abc " accepted.
		if (cookieValue == null)
			return false;
		String cookie = cookieValue.trim();
		boolean isValid = false;
			if (cookie != null && !cookie.equalsIgnoreCase("null") && 
				!cookie.equalsIgnoreCase("loggedoutcontinue") && cookie.length() > 0) {
				isValid = true;
			}
		return isValid;
	}

	/**
	 * saveCookieIntoCookieManager
	 * @param cookies => value stored as the ObSSOCookie cookie.
	 */
	@SuppressWarnings("deprecation")
	public void saveCookieIntoCookieManager(String cookies) {
		
		// Null, empty and literal-null values are skipped, so no setCookie call is made for them
		// and any existing WebView cookie stays as it was.
		if (cookies != null && !cookies.equalsIgnoreCase("null") && cookies.length() != 0) {
			String domainName = ".corp.example";
			CookieManager cookieManager = CookieManager.getInstance();
			// The deprecated CookieSyncManager is created from the shared mCtx on each save; the
			// SuppressWarnings annotation covers this call.
			CookieSyncManager.createInstance(mCtx);
			cookieManager.setAcceptCookie(true);
			// Stored in ObSSOCookie=value form under a fixed domain, the same form the Cookie
			// request headers in getNewCookie, getUserInfo and getDataWithCookie use.
			cookieManager.setCookie(domainName, KEY_OBS_COOKIE + cookies);
		}
	}
	/**
	 * refreshCookieUsingExistingCookie
	 * @return stored cookie if not expired, otherwise the newly fetched cookie
	 */
	public String refreshCookieUsingExistingCookie() {
		// Returns the stored cookie when AuthUtils reports it unexpired; otherwise renews it from
		// the old value through getNewCookie and persists only a value isValidCookie accepts. When
		// renewal fails the empty string from getNewCookie is returned, not the old cookie.
		EntityAuth data = getAuth();
		EntityAuth entityAuth = data;
		String cookie = null;
			if (AuthUtils.isUserCookieExpired(entityAuth)) {
				cookie = getNewCookie(entityAuth.cookie);
				if (isValidCookie(cookie)) {
					setCookie(cookie);
					saveCookieIntoCookieManager(cookie);
				}
			} else {
				cookie = entityAuth.cookie;
			}
		return cookie;
	}
	/**
	 * getUserCookie
	 * @return Cookie : Success, SHOW LOGIN : Failure
	 */
	public String getUserCookie(){
		// Returns the marker NoInterentConnection when offline, the stored cookie when cookies are
		// disabled or unexpired, or the result of refreshcookie, which may itself be SHOW LOGIN or
		// RequestTimedOut; callers must compare against these strings before using the value as a
		// cookie.
		String cookie = "";
		if (!AuthUtils.isNetworkAvailable(mCtx)) {
			cookie =  "NoInterentConnection";
		}else{
			EntityAuth entityAuth = getAuth();
			// With the cookie feature disabled the stored cookie is returned without any expiry
			// check.
			if(AuthUtils.isCookieEnabled()){
				if(AuthUtils.isUserCookieExpired(entityAuth)){
					cookie = refreshcookie();
				}else
					cookie = entityAuth.cookie;	
			}else
				cookie =entityAuth.cookie;
		}
		
		return cookie;
	}
	/**
	 * setCookie
	 * @param cookie
	 */
	private void setCookie(String cookie) {
		new DataHelper(mCtx);
		DataHelper helper = new DataHelper(mCtx);
		helper.setCookie(cookie);
		helper.close();
	}
	
	/**
	 * getAuth
	 * @return EntityAuth
	 */
	private EntityAuth getAuth(){
		// Each call opens a fresh DataHelper, so the record reflects the store at call time,
		// including writes made earlier in the same flow by setAuth or storeCookie.
		DataHelper helper = new DataHelper(mCtx);
		EntityAuth entityAuth =  helper.getToken();
		helper.close();
		return entityAuth;
	}
	/**
	 * getNewCookie
	 * @param oldCookie
	 * @return Cookie : Success, empty string : Failure
	 */
	private String getNewCookie(String oldCookie) {
		// Presents the old value as the ObSSOCookie request cookie to the auth URL and takes a
		// fresh ObSSOCookie from the Set-Cookie header of a 200 reply. Redirects are not followed,
		// so a redirect arrives as a non-200 code and leaves the empty string, as does any
		// exception.
		String cookie = "";
		try {
			URL url = new URL(AuthConstants.AUTH_URL);
			HttpsURLConnection urlConn = (HttpsURLConnection) url
					.openConnection();
			urlConn.setInstanceFollowRedirects(false);
			urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty("Cookie", KEY_OBS_COOKIE + oldCookie);
			urlConn.connect();
			
			final int code = urlConn.getResponseCode();
			if (code == 200) {
				String newCookie = urlConn.getHeaderField("Set-Cookie");
				if (newCookie != null && (newCookie.length() != 0)
						&& !newCookie.equalsIgnoreCase("null")) {
					newCookie = ConnectionUtils.getCookieValueByName(newCookie, "ObSSOCookie");
					if (isValidCookie(newCookie)) {
						cookie = newCookie;
					}
					// Runs even when validation fails; cookie is then still empty and
					// saveCookieIntoCookieManager skips it, so the WebView store changes only for
					// a valid cookie.
					saveCookieIntoCookieManager(cookie);
				}
			}
			urlConn.disconnect();
		} catch (Exception e) {

		}
		return cookie;
	}

	/**
	 * loginAuthorization 
	 * @param authCode
	 * @return EntityAuth
	 */
	public EntityAuth loginAuthorization(String authCode) {
		// Exchanges an authorization code that ConnectionUtils.getAuthorizationUrl builds into the
		// URL. A success body is parsed as token JSON; an error body becomes errorDescription,
		// with HTML pages reduced to their title text. responseId holds the raw HTTP code when a
		// reply was read, or 1000, 1001, 1002 or 102 on exceptions.
		HttpsURLConnection httpsUrlConn = null;
		EntityAuth authResponse = new EntityAuth();
		int responseCode=0;
		try {
			httpsUrlConn = ConnectionUtils.createHttpsUrlConnUtil(ConnectionUtils.getAuthorizationUrl(authCode), "POST");
			// 60*1000 milliseconds, three times the 20-second limits used by the plain HTTP
			// requests.
			httpsUrlConn.setConnectTimeout(60*1000);
			httpsUrlConn.setReadTimeout(60*1000);
			httpsUrlConn.connect();
			responseCode = httpsUrlConn.getResponseCode();
			InputStream isr = null;
			if(responseCode >= 400){
				isr = httpsUrlConn.getErrorStream();
				String response = getStringResponse(isr);
				// Matches the substring anywhere, so any error body containing html, not only a
				// full page, takes this path.
				if(response.contains("html")){
					// Collapsing every whitespace run to one space lets the title pattern match a
					// title split across lines, since . does not match line breaks by default.
					response = response.replaceAll("\\s+", " "); //collapse whitespace
					// The lazy group with find in a loop joins every title, e.g.
					// "<title>Bad</title> <title>Gateway</title>" gives BadGateway; no title at
					// all gives BadRequest.
					final Pattern p = Pattern.compile("<title>(.*?)</title>");
			        final Matcher m = p.matcher(response);
			        String msg = "";
			        while (m.find() == true) {
			            msg += m.group(1);
			        }
			        if(AuthUtils.isNullOrEmpty(msg)){
			        	authResponse.errorDescription = "BadRequest";
					}else{
			        	authResponse.errorDescription = msg;
					}
				}else{
					authResponse.errorDescription = response;
				}
			}else{
				isr = httpsUrlConn.getInputStream();
				String response = getStringResponse(isr);
				authResponse = ResponseParser.parseAuthResponse(response);
			}
			// Set last because a successful parse replaces authResponse with a new object.
			authResponse.responseId = responseCode;
		} catch (SocketTimeoutException e) {
			Log.w(TAG, e.toString());
			authResponse.responseId = 1002;
			authResponse.errorDescription = "RequestTimedOut";
		} catch (UnknownHostException e) {
			Log.w(TAG, e.toString());
			authResponse.responseId = 1001;
			authResponse.errorDescription = "HostNotReachable";
		} catch (IOException e) {
			Log.w(TAG, e.toString());
			authResponse.responseId = 1000;
			authResponse.errorDescription = e.toString();
		} catch (Exception e) {
			Log.w(TAG, e.toString());
			if(responseCode != 0){
				authResponse.responseId = responseCode;
			}else{
				authResponse.responseId = 102;
			}
			authResponse.errorDescription = e.toString();
		} finally {
			if (httpsUrlConn != null) {
				httpsUrlConn.disconnect();
			}
		}
		return authResponse;
	}

	/**
	 * clientAuthorization
	 * @return EntityAuth
	 */
	public EntityAuth clientAuthorization(){
		// Posts the client-credentials grant parameters from ConnectionUtils to the token endpoint
		// and parses the body like loginRoc, with 200 for a success code and 102 for an error
		// code. Exceptions are only printed, leaving responseId unset; getUpdatedAccessToken
		// treats anything but 200 as failure.
		EntityAuth authResponse = new EntityAuth();
		HttpsURLConnection httpsUrlConn = null;
		try{
			final URL url = new URL(AuthConstants.TOKEN_URL);
			httpsUrlConn = createHttpsUrlConnUtil(url, "POST");
			String urlParameters = ConnectionUtils.getAuthURLbyGrantType();
			InputStream isr = null;
			int resCode;
			httpConnectUtil(httpsUrlConn,urlParameters);
			if(httpsUrlConn.getResponseCode() >= 400){
				resCode= 102;
				isr = httpsUrlConn.getErrorStream();
			}else{
				isr = httpsUrlConn.getInputStream();
				resCode= 200;
			}
			final String response = getStringResponse(isr);
			authResponse = ResponseParser.parseAuthResponse(response); 
			authResponse.responseId = resCode;
		} catch (final Exception e) {
			System.out.println(" ERROR :"+e.toString());
		}finally{
			if (httpsUrlConn != null) {
				httpsUrlConn.disconnect();
			}
		}
		return authResponse;
	}

	/**
	 * Gets the user info
	 * @return Response recieved from Resource server. 
	 */
	public JSONObject getUserInfo(){
		// Chooses the profile URL and credential by AUTHENTICATION_TYPE: for oam the stored cookie
		// goes out as ObSSOCookie, otherwise the stored access token as a Bearer header, used as
		// stored without calling getUpdatedAccessToken. Any reply body is parsed as JSON, and any
		// exception becomes an object with a single error field, so callers get an object either
		// way.
		JSONObject obj = null;
		try{
			String profile_url;
			if(AuthConstants.AUTHENTICATION_TYPE.equalsIgnoreCase("oam")){
				profile_url =  AuthConstants.OAM_USERPROFILE;
			}
			else
				profile_url = AuthConstants.OAUTH_USERPROFILE;
				URL httpUrl = new URL(profile_url);
				HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();

				connection.setDoOutput(false);
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(CONNECTION_TIME_OUT);
				connection.setReadTimeout(READ_TIME_OUT);
				if(AuthConstants.AUTHENTICATION_TYPE.equalsIgnoreCase("oam")){
					DataHelper helper = new DataHelper(mCtx);
					String cookie_value = helper.getToken().cookie;
					helper.close();
					connection.setRequestProperty(KEY_COOKIE,KEY_OBS_COOKIE + cookie_value);
				}
				else{
					DataHelper db = new DataHelper(mCtx);
					String token = db.getToken().accessToken;
					db.close();
					connection.setRequestProperty("Authorization","Bearer " + token);
				}
				connection.connect();
				
				String buffer = null;
				if (connection.getResponseCode() == 200){
					
					buffer = AuthUtils.convertInputStreamtoString(connection.getInputStream());
				}else{
					buffer = AuthUtils.convertInputStreamtoString(connection.getErrorStream());
				}
				obj = new JSONObject(buffer);
				connection.disconnect();
			} catch (final Exception e) {
				obj = getErrorJson(e.toString());
			}
		return obj;
	}
	/**
	 *  This gets JSONObject with error msg 
	 * @param errorMsg message passed in argument
	 * @return  JSONObject
	 */
	private JSONObject getErrorJson(String errorMsg) {
		// The catch only satisfies the checked JSONException; if put fails an empty object is
		// returned.
		JSONObject obj = new JSONObject();
		try {
			obj.put("error", errorMsg);
		} catch (JSONException e) {
		}
		return obj;
	}
	/**
	 * getNewAccessToken
	 * @param refreshToken
	 * @return EntityAuth
	 * @throws RefreshTokenException 
	 * @throws IOException 
	 */
	private EntityAuth getNewAccessToken(String refreshToken) throws RefreshTokenException, IOException{
		// Posts to the refresh URL built by ConnectionUtils. Any final code other than 200, or a
		// non-empty error field in the parsed body, logs out when single sign-on is enabled and
		// throws RefreshTokenException with SHOW LOGIN.
		EntityAuth response = new EntityAuth();
		String refreshUrl = ConnectionUtils.getRefreshTokenUrl(refreshToken, mCtx);
		HttpsURLConnection httpsUrlConn = null;
		try {
			final URL url = new URL(refreshUrl);
			httpsUrlConn = createHttpsUrlConnUtil(url, "POST");
			httpsUrlConn.connect();
			int responseCode = httpsUrlConn.getResponseCode();
			// getResponseCode returns -1 when the reply is not valid HTTP; the request is then
			// repeated against the token endpoint with the same refresh string sent as the request
			// body.
			if (responseCode == -1) {
				httpsUrlConn.disconnect();
				httpsUrlConn = ConnectionUtils.createHttpsUrlConnUtil(AuthConstants.TOKEN_URL, "POST");
				httpsUrlConn.setRequestProperty("Content-Length",Integer.toString(refreshUrl.getBytes().length));
				DataOutputStream dataOpStream = new DataOutputStream(httpsUrlConn.getOutputStream());
				dataOpStream.writeBytes(refreshUrl);
				dataOpStream.flush();
				httpsUrlConn.connect();
				responseCode = httpsUrlConn.getResponseCode();
			}
			if ( responseCode != 200) {
				httpsUrlConn.getErrorStream();
				if(AuthUtils.isSingleSignOnEnabled())
					AuthUtils.doLogOut(mCtx);
                throw new RefreshTokenException("SHOW LOGIN");	
			}
			int resCode;
			InputStream isr = httpsUrlConn.getInputStream();
			resCode= 200;
			String res = getStringResponse(isr);
			response = ResponseParser.parseAuthResponse(res);
			// A non-empty error field counts as failure even on HTTP 200.
			if (response.error.length() > 0) {
				String errorMsg = response.errorDescription;
				Log.e(TAG, "RefreshTokenException  :" + errorMsg);
				if(AuthUtils.isSingleSignOnEnabled())
					AuthUtils.doLogOut(mCtx);
				throw new RefreshTokenException("SHOW LOGIN");
			}
			response.responseId = resCode;
		} catch (final JSONException e) {
			throw new RefreshTokenException(response.errorDescription);
		} catch (final IOException e) {
			throw new IOException(e.toString());
		} finally {
			if (httpsUrlConn != null) {
				httpsUrlConn.disconnect();
			}
		}
		return response;
	}

	/**
	 * @param accessToken
	 * @return EntityDataResponse with the user status data
	 */
	public EntityDataResponse getUserStatus(String urlStr,String method,String accessToken){
		// Sends a Bearer request with 20-second limits: 200 with the body on success, 102 with
		// Error on other codes, 104 on I/O errors, 107 on others. responseCode keeps the HTTP
		// code, or the initial 1 if none was read, and responseData always ends with " :" and that
		// code, e.g. "Error :500".
		EntityDataResponse response = new EntityDataResponse();
		int responseCode =  1;
		if (!AuthUtils.isNetworkAvailable(mCtx)) {
			response.responseId = 102;
			response.responseData = "NoInterentConnection";
		}
		HttpURLConnection connection = null;
		try{
			URL httpUrl = new URL(urlStr);
			connection = (HttpURLConnection) httpUrl.openConnection();
			connection.setDoOutput(false);
			connection.setRequestMethod(method);
			connection.setRequestProperty("Accept-Encoding","");
			connection.setConnectTimeout(CONNECTION_TIME_OUT);
			connection.setReadTimeout(READ_TIME_OUT);
			connection.setRequestProperty("Authorization","Bearer " + accessToken);
			// Above API 13 a Connection: close header asks the server to drop the socket after
			// this reply, so the request is not served over a reused connection.
			if (Build.VERSION.SDK_INT > 13)
				connection.setRequestProperty("Connection", "close"); 
			connection.connect();
			responseCode = connection.getResponseCode();
			if(responseCode == 200){
				final InputStream isr = connection.getInputStream();
				final String data = AuthUtils.convertInputStreamtoString(isr);
				response.responseData = data;
				response.responseId = 200;
				response.responseCode = responseCode;
			}else{
				response.responseCode = responseCode;
				response.responseId = 102;
				response.responseData = "Error";
			}
		}catch (IOException e) {
			response.responseId = 104;
			response.responseData = "NoInterentConnection";
		} catch (Exception e) {
			response.responseId = 107;
			response.responseData = e.toString();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		if(AuthConstants.GRANT_TYPE.equalsIgnoreCase("implicit")){
			if(response.responseId == 102){
				response.responseData = "SHOW LOGIN";
			}
		}
		// The suffix is added to successful bodies too, e.g. "{...} :200", and
		// getUpdatedAccessToken passes that whole string to parseUserStatusCheckResponse.
		response.responseData = response.responseData + " :" +responseCode;
		return response;
	}

	/**
	 * 
	 * @param newEntityAuthData
	 * @param oldEntityAuthData
	 * @return new :  if user status not changed, -1: if changed, 0 :if no access level was stored.
	 */
	private long validateUserStatus(Context ctx,EntityAuth newEntityAuthData,EntityAuth oldEntityAuthData,int reponseCode){
		// Compares freshly fetched status with the stored record. Returns 0 with no logout when no
		// access level was stored, which makes the next check due immediately. A changed
		// password-reset value or access level (case-insensitive), or a non-200 status code when
		// failure logout is enabled, logs out, clears WebView cookies, restarts the launch
		// activity and returns -1; otherwise returns the current epoch seconds.
		final long currentTime = System.currentTimeMillis() / 1000;
		newEntityAuthData.lastUserStatusValidationTime = currentTime;
		final boolean isPasswordChanged = (oldEntityAuthData.passwordLastReset != newEntityAuthData.passwordLastReset)? true : false;
		if(oldEntityAuthData.accesslevel == null){
			return 0;
		}
		final boolean isAccessLevelChanged =  (oldEntityAuthData.accesslevel.equalsIgnoreCase(newEntityAuthData.accesslevel)) ? false : true;
		boolean isValid = false;
		// After a failed status request the caller copies the old values, so nothing differs here
		// and the user stays logged in unless failure logout is enabled.
		if(isPasswordChanged || isAccessLevelChanged){
			isValid = false;
		}else if(AuthUtils.isUserStatusCheckFailureWillLogoutEnabled() && reponseCode != 200){
			isValid = false;
		}else{
			isValid = true;
		}
		if(!isValid){
			AuthUtils.doLogOut(mCtx);
			final CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			final PackageManager pm = mCtx.getPackageManager();
			final Intent intent = pm.getLaunchIntentForPackage(mCtx.getPackageName());
			// NEW_TASK lets the activity start from a context that need not be an Activity, and
			// CLEAR_TASK drops the existing back stack so the app restarts from its launcher
			// entry.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mCtx.startActivity(intent);
			return -1;
		}
		return currentTime;
	}

	/**
	 * Exchanges the access token for a new cookie.
	 * @return new cookie, or "SHOW LOGIN" / "RequestTimedOut" on failure
	 */
	private String refreshcookie(){
		// Ensures a current token via getUpdatedAccessToken, rereads the store, then posts
		// {"token": accessToken} with the same token as a Bearer header to the token-to-cookie
		// URL. A 200 reply whose parsed status is "200" yields cookieValue, which is persisted
		// with a new expiry and pushed into the WebView; other outcomes give SHOW LOGIN, and a
		// socket timeout gives RequestTimedOut.
		String newCookie =null;
		EntityAuth info = new EntityAuth();
		HttpURLConnection connection = null;
		try{
	    	DataHelper helper = new  DataHelper(mCtx);
			getUpdatedAccessToken();
			// Read after the refresh, so the record includes any token setAuth just wrote.
			info = helper.getToken();
			helper.close();
			URL httpUrl = new URL(AuthConstants.TOKEN_TO_COOKIE_URL);
			connection = (HttpURLConnection) httpUrl.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type","application/json");
			final String header = "Bearer "+info.accessToken;
			connection.setRequestProperty("Authorization",header);
			connection.setConnectTimeout(CONNECTION_TIME_OUT);
			connection.setReadTimeout(READ_TIME_OUT);
			connection.connect();
			JSONObject obj = new  JSONObject();
			obj.put("token",info.accessToken);
			DataOutputStream printout = new DataOutputStream(connection.getOutputStream());
			printout.writeBytes(obj.toString());
			printout.flush();
			printout.close();
			if(connection.getResponseCode()==200){
				final InputStream isr = connection.getInputStream();
				String res = AuthUtils.convertInputStreamtoString(isr);
				final Map<String, String> map = ResponseParser.getCookieValue(res);
				if(map.get("status").equalsIgnoreCase("200")){
					newCookie = map.get("cookieValue");
					storeCookie(info,newCookie);
					saveCookieIntoCookieManager(newCookie);
				}else{
					newCookie= "SHOW LOGIN";
				}
			}else{
				newCookie= "SHOW LOGIN";
			}
		}catch(final SocketTimeoutException e){
			System.out.println("Error:"+e.toString());
			newCookie= "RequestTimedOut";
		}catch(final IOException e){
			System.out.println("Error:"+e.toString());
			newCookie= "SHOW LOGIN";
		}catch (final RefreshTokenException e) {
			newCookie= "SHOW LOGIN";
		}catch (final JSONException e) {
			newCookie= "SHOW LOGIN";
		}
		return newCookie;
	}
	
	/**
	 * @param info
	 * @param newCookie
	 */
	private void storeCookie(EntityAuth info,String newCookie){
		// Persists the whole record, so the token fields read just before are written back along
		// with the new cookie and an expiry of now in seconds plus COOKIE_EXPIRATIONTIME.
		DataHelper db = new DataHelper(mCtx);
		info.cookie = newCookie;
		info.cookieExpiresIn = System.currentTimeMillis() / 1000 + AuthConstants.COOKIE_EXPIRATIONTIME;
		db.persistAuthDataIntoDB(info);
		db.close();		
	}
	
	/**
	 * getDataWithCookie
	 * @param url
	 * @return EntityDataResponse
	 */
	public EntityDataResponse getDataWithCookie(String url,String method){
		// Renews an expired cookie through getNewCookie, storing it only if valid, then sends the
		// request with whatever value resulted, which is the empty string when renewal failed. 200
		// gives the body and 200, 401 gives an empty body and 105, other codes leave the
		// EntityDataResponse defaults, and exceptions give 102 with the exception text; no "
		// :code" suffix is added.
		String cookie;
		DataHelper db = new DataHelper(mCtx);
		EntityAuth entity = db.getToken();
		cookie = entity.cookie;
		db.close();
		if(AuthUtils.isUserCookieExpired(entity)){
			cookie = getNewCookie(entity.cookie);
			if(isValidCookie(cookie)){
				db = new DataHelper(mCtx);
				db.setCookie(cookie);
				db.close();
			}
		}
		EntityDataResponse response = new EntityDataResponse();
		HttpURLConnection connection;
		try{
			String data = "";
			URL httpUrl = new URL(url);
			connection = (HttpURLConnection) httpUrl.openConnection();
			connection.setDoOutput(false);
			connection.setRequestMethod(method);
			connection.setRequestProperty(KEY_COOKIE,KEY_OBS_COOKIE+cookie);
			connection.connect();
			int responseCode = connection.getResponseCode();
			if(responseCode == 200){
				data = AuthUtils.convertInputStreamtoString(connection.getInputStream());
				response.responseData = data;
				response.responseId = 200;
			}else if(responseCode == 401){
				response.responseData = data;
				response.responseId = 105;
			}
			connection.disconnect();
		}catch (Exception e) {
			response.responseData = e.toString();
			response.responseId = 102;
			System.out.println(" Error is "+e.toString());
		}
		return response;
	}
	
	/**
	 * getData 
	 * @param url
	 * @return EntityDataResponse
	 */
	public EntityDataResponse getDataWithAccessToken(String url,String method) {
		// Refreshes the token through getUpdatedAccessToken, then reads the stored token and sends
		// it as a Bearer header. A 200 with an empty body is retried once through retryData; 403
		// maps to 105 and SHOW LOGIN, other codes to 102. A refresh failure logs out and restarts
		// the launch activity, giving "SHOW LOGIN :1" since no reply code was read.
		EntityDataResponse response = new EntityDataResponse();
		int  responseCode = 1;
		HttpURLConnection connection;
		try {
			getUpdatedAccessToken();
			DataHelper db = new DataHelper(mCtx);
			EntityAuth info = db.getToken();
			db.close();
			String header = "Bearer " + info.accessToken;
			URL httpUrl = new URL(url);
			connection = (HttpURLConnection) httpUrl.openConnection();
			connection.setDoOutput(false);
			connection.setRequestMethod(method);
			connection.setRequestProperty("Accept-Encoding","");
			connection.setRequestProperty("Authorization", header);
			if (Build.VERSION.SDK_INT > 13)
				connection.setRequestProperty("Connection", "close"); 
			connection.connect();
			responseCode = connection.getResponseCode();
			if (responseCode == 200) {
				InputStream isr = connection.getInputStream();
				String data = AuthUtils.convertInputStreamtoString(isr);
				if(data.length() == 0){
					connection.disconnect();
					data = retryData(url,method,info.accessToken);
				}
				response.responseData = data;
				response.responseId = 200;
			} else{
				response.responseId = 102;
				response.responseData = "Error in getData";
				if(responseCode == 403){
					response.responseId = 105;
					response.responseData = "SHOW LOGIN";
				}
			}
		} catch (final RefreshTokenException e) {
			response.responseId = 105;
			response.responseData = "SHOW LOGIN";
			AuthUtils.doLogOut(mCtx);
			final PackageManager pm = mCtx.getPackageManager();
			final Intent intent = pm.getLaunchIntentForPackage(mCtx.getPackageName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mCtx.startActivity(intent);
		} catch (final IOException e) {
			response.responseId = 104;
		} catch (Exception e) {
			response.responseId = 107;
		}
		// Under implicit grant a 102 is rewritten to SHOW LOGIN, the same marker a 403 produces.
		if(AuthConstants.GRANT_TYPE.equalsIgnoreCase("implicit")){
			if(response.responseId == 102){
				response.responseData = "SHOW LOGIN";
			}
		}
		response.responseData = response.responseData + " :" + responseCode;
		return response;
	}
	
	/**
	 * retryData
	 * @param urlStr
	 * @return response data
	 */
	private String retryData(String urlStr,String method,String accessToken){
		// Repeats the Bearer request with the token already read and returns only the data string:
		// the body on 200, SHOW LOGIN for other codes under implicit grant, " Error" otherwise.
		// Exceptions set only responseId, so the string returned is whatever EntityDataResponse
		// holds by default.
		EntityDataResponse response = new EntityDataResponse();
		HttpURLConnection connection = null;
		try{
			URL httpUrl = new URL(urlStr);
			connection = (HttpURLConnection) httpUrl.openConnection();
			connection.setDoOutput(false);
			connection.setRequestMethod(method);
			connection.setRequestProperty("Authorization","Bearer " + accessToken);
			if (Build.VERSION.SDK_INT > 13){
				connection.setRequestProperty("Connection", "close"); 
			}
			connection.connect();
			int responseCode = connection.getResponseCode();
			if(responseCode == 200){
				final InputStream isr = connection.getInputStream();
				String data = AuthUtils.convertInputStreamtoString(isr);
				if(data.length() == 0){
					connection.connect();
					data = AuthUtils.convertInputStreamtoString(connection.getInputStream());
				}	
				response.responseData = data;
				response.responseId = 200;
			}else{
				response.responseId = 102;
				response.responseData = " Error";
			}
		}catch (IOException e) {
			response.responseId = 104;
		} catch (Exception e) {
			response.responseId = 107;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		if(AuthConstants.GRANT_TYPE.equalsIgnoreCase("implicit")){
			if(response.responseId == 102){
				response.responseData = "SHOW LOGIN";
			}
		}
		return response.responseData;
	}

	/**
	 * @return configured HTTPS connection for the given URL and method
	 * @throws IOException
	 */
	private HttpsURLConnection createHttpsUrlConnUtil(URL url,String connMethod) throws IOException {
		// Enables input and output and turns caching off; clientAuthorization and
		// getNewAccessToken use this URL overload, while loginRoc, loginAuthorization and the -1
		// retry use the String version in ConnectionUtils.
		HttpsURLConnection httpsUrl = (HttpsURLConnection) url.openConnection();
		httpsUrl.setRequestMethod(connMethod);
		httpsUrl.setDoInput(true);
		httpsUrl.setDoOutput(true);
		httpsUrl.setInstanceFollowRedirects(true);
		httpsUrl.setUseCaches(false);
		return httpsUrl;
	}
	/**
	 *  This gets latest/updated AccessToken
	 * @return EntityAuth containing all authentication info.
	 * @throws IOException on Connection problem or if host is not reachable
	 * @throws RefreshTokenException On Failure
	 */
	public EntityAuth getUpdatedAccessToken() throws IOException,RefreshTokenException {

		// Returns the stored record untouched while expirationTime, in epoch seconds, lies in the
		// future. Once expired, password and authorization_code grants refresh with the refresh
		// token and client_credentials requests a new client token; cookie, cookie expiry, grant
		// type and username are carried over before setAuth persists the result. Any other grant
		// type leaves newEntityAuthData null, and null is returned.
		EntityAuth response;
		EntityAuth  newEntityAuthData = null;
		// Called before GRANT_TYPE is compared below.
		AuthUtils.initializelogintype(mCtx);
		final EntityAuth  oldEntityAuthData = getAuth();
		if(oldEntityAuthData.expirationTime < System.currentTimeMillis() / 1000){
			if(AuthConstants.GRANT_TYPE.equalsIgnoreCase("password") || AuthConstants.GRANT_TYPE.equals("authorization_code")){
				newEntityAuthData = getNewAccessToken(oldEntityAuthData.refreshToken);
				newEntityAuthData.cookie = oldEntityAuthData.cookie;
				newEntityAuthData.cookieExpiresIn = oldEntityAuthData.cookieExpiresIn; 
				// A status check runs only when USER_STATUS_CHECK_TIME is non-zero and that many
				// seconds have passed; e.g. last check 1000, interval 3600, now 5000 gives 4600 <
				// 5000, so it runs.
				if(!(AuthConstants.USER_STATUS_CHECK_TIME == 0) && ((oldEntityAuthData.lastUserStatusValidationTime + AuthConstants.USER_STATUS_CHECK_TIME) < (System.currentTimeMillis() / 1000))){
					EntityDataResponse resData = getUserStatus(AuthConstants.USER_STAUS_CHECK_URL,"GET",newEntityAuthData.accessToken);
					int responseCode = resData.responseCode;
					// Only a 200 response updates these two fields. Otherwise the stored values
					// are carried over for the comparison below.
					if(resData.responseId == 200){
						final EntityUserStatusResponse ent = ResponseParser.parseUserStatusCheckResponse(resData.responseData);
						newEntityAuthData.passwordLastReset = ent.getPwdLastSet();
						newEntityAuthData.accesslevel = ent.getAccLevel();
					}else{
						newEntityAuthData.passwordLastReset = oldEntityAuthData.passwordLastReset;
						newEntityAuthData.accesslevel = oldEntityAuthData.accesslevel;
					}
					// validateUserStatus returns -1 after logging the user out; the check below
					// then skips saving, so the cleared store is not refilled with the new token.
					newEntityAuthData.lastUserStatusValidationTime = validateUserStatus(mCtx,newEntityAuthData,oldEntityAuthData,responseCode);
				}
				else{
					newEntityAuthData.passwordLastReset = oldEntityAuthData.passwordLastReset;
					newEntityAuthData.accesslevel = oldEntityAuthData.accesslevel;
					newEntityAuthData.lastUserStatusValidationTime = oldEntityAuthData.lastUserStatusValidationTime;
				} 
				
			}else if(AuthConstants.GRANT_TYPE.equalsIgnoreCase("client_credentials")){
				newEntityAuthData = clientAuthorization();
				if(newEntityAuthData.responseId != 200){
					throw new IOException("Client credentials token request failed");
				}
				newEntityAuthData.cookie = oldEntityAuthData.cookie;
				newEntityAuthData.cookieExpiresIn = oldEntityAuthData.cookieExpiresIn;
			}
			// A record marked -1 is still returned to the caller, though it is not stored.
			if(newEntityAuthData != null && newEntityAuthData.lastUserStatusValidationTime != -1){
				newEntityAuthData.granttype = oldEntityAuthData.granttype;
				newEntityAuthData.username = oldEntityAuthData.username;
				setAuth(newEntityAuthData);
			}
			response = newEntityAuthData;
		} else{
			response = oldEntityAuthData;
		}
		return response;
	}
	/**
	 *  This writes entire data to database
	 * @param newEntityAuthData : new Entitydata
	 */
	private void setAuth(EntityAuth newEntityAuthData) {
		final DataHelper helper = new DataHelper(mCtx);
		helper.persistAuthDataIntoDB(newEntityAuthData);
		helper.close();
	}
	
	/**
	 * this method is used to send form-urlencoded parameters and connect
	 * @param httpsUrlConn
	 * @param urlParameters
	 * @throws IOException
	 */
	private void httpConnectUtil(HttpsURLConnection httpsUrlConn,String urlParameters) throws SocketTimeoutException, IOException {
		// Headers must be set before getOutputStream, which opens the connection. writeBytes sends
		// the low byte of each char, so it matches the getBytes length in Content-Length for ASCII
		// text such as URL-encoded parameters.
		httpsUrlConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		httpsUrlConn.setRequestProperty("Content-Length",Integer.toString(urlParameters.getBytes().length));
		final DataOutputStream dataOpStream = new DataOutputStream(httpsUrlConn.getOutputStream());
		dataOpStream.writeBytes(urlParameters);
		dataOpStream.flush();
		dataOpStream.close();
		httpsUrlConn.connect();
	}
	/**
	 * this method is used to convert inputstream as a string
	 * @param isr
	 * @return response as a string
	 */
	private String getStringResponse(InputStream isr) {
		// loginRoc, loginAuthorization and clientAuthorization pass the error stream here for
		// error codes, so error bodies are read the same way as success bodies.
		return  AuthUtils.convertInputStreamtoString(isr);
	}
	
	/**
	 * Registers a receiver that reports network connectivity changes to the listener.
	 * @param ctx
	 * @param listener
	 */
	public void checkConnection(final Context ctx,final NetWorkListener listener) {
		// Each call registers a separate receiver on ctx that is not stored; every registered one
		// calls the listener on each connectivity broadcast, rechecking availability instead of
		// reading the intent's extras.
		BroadcastReceiver networkStateReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent){
				if(AuthUtils.isNetworkAvailable(context)){
					listener.onNetConnected();
				}else{
					listener.onNoNetWork();
				}
			}
		};
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		ctx.registerReceiver(networkStateReceiver,filter);
	}
	
	/**
	 * Private, so outside code sees only its effects: refreshcookie and getDataWithAccessToken
	 * turn it into SHOW LOGIN, while getUpdatedAccessToken declares it.
	 */
	private class RefreshTokenException extends Exception {
	    private static final long serialVersionUID = 991;
	    public RefreshTokenException(final String detailMessage) {
	        super(detailMessage);
	    }
	}
}
