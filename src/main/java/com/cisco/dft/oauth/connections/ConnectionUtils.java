package com.cisco.dft.oauth.connections;

import android.content.Context;

import com.cisco.dft.oauth.utils.AuthConstants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * This is a class is a helper for AuthConnection class       
 * The constants defind in this class are Request method, Keys related to cookie, etc.
 */
public class ConnectionUtils 
{
	public enum AuthStatus {
		SUCCESS,
		FAILURE,
		NOT_AUTHORIZED,
		UNABLE_TO_REACH;
	}		
	public static final String AUTHORIZATION_HEADER = "Authorization";
	public static final String KEY_COOKIE 			= "Cookie";
	public static final String METHOD_GET			= "GET";
	public static final String METHOD_POST 			= "POST";
	public static final String KEY_USER_ID			= "userid";
	public static final String KEY_PASSWORD			= "password";
	public static final String KEY_OBS_COOKIE		= "ObSSOCookie=";
	
	
	public static String getCookieValueByName(String cookies, String CookieName)  
	{
		String CookieValue = null;  
		String[] temp =cookies.split("[;]");

		for (String ar1 : temp )
		{
			if(ar1.contains(CookieName)){
				String[] nameAndValue = ar1.split("[=]");
				CookieValue = nameAndValue.length > 1 ? nameAndValue[1] : "";
			}
		} 
		return CookieValue;
	}
	/**
	 * Creates the basic HTTPS connection.
	 * 
	 * @param url Defines URL to make HTTPS connection
	 * @param connMethod Defines if its GET or POST method
	 * @return HttpsURLConnection configured HTTP connection object
	 * @throws IOException Throws exception if HTTP connection fails with IO error
	 * @throws SocketTimeoutException Throws exception if HTTP connection fails with timeout
	 */
	
	public static HttpsURLConnection createHttpsUrlConnUtil( String url, 
															String connMethod) 
															throws SocketTimeoutException , IOException {
		URL connectionUrl = new URL(url);
		HttpsURLConnection httpsUrlConn = (HttpsURLConnection) connectionUrl.openConnection();

		httpsUrlConn.setRequestMethod(connMethod);
		httpsUrlConn.setDoInput(true);
		httpsUrlConn.setDoOutput(true);
		httpsUrlConn.setInstanceFollowRedirects(true);
		httpsUrlConn.setUseCaches(false);
		return httpsUrlConn;
	}
	
	public static String getAuthURLbyGrantType()
	{
		String url="";
		if( AuthConstants.GRANT_TYPE.equals("authorization_code"))
		{
			url = getAuthorizationCodeUrl();
 		}
		else if(AuthConstants.GRANT_TYPE.equalsIgnoreCase("implicit"))
 		{
			url = getImplicitUrl();
 		}
		else if(AuthConstants.GRANT_TYPE.equalsIgnoreCase("client_credentials"))
 		{
			url = getClientCredentialsUrl();
 		}
		return url;
	}

	/**
	 * @return
	 * Function to generate the url for grant_type = authorization. 
	 * The url is concatenated from the AuthConstants variables.
	 */
	private static String getAuthorizationCodeUrl() 
	{
		StringBuilder authorizationUrl = new StringBuilder
		(String.valueOf(AuthConstants.AUTHORIZATION_URL)).append("?response_type=code")
	    .append("&client_id=").append(AuthConstants.CLIENT_ID_LOGIN)
	    .append("&redirect_uri=").append(AuthConstants.REDIRECT_URI)
	    .append("&scope=").append(AuthConstants.SCOPE);
	    return authorizationUrl.toString();
	}
	
	private static String getImplicitUrl()
	{
		StringBuilder authorizationUrl = new StringBuilder(String.valueOf(AuthConstants.AUTHORIZATION_URL))
    	.append("?response_type=token")
    	.append("&client_id=").append(AuthConstants.CLIENT_ID_LOGIN)
    	.append("&redirect_uri=").append(AuthConstants.REDIRECT_URI)
    	.append("&scope=").append(AuthConstants.SCOPE);
    
		return authorizationUrl.toString();
	}
	
	private static String getClientCredentialsUrl()
	{
		String urlParameters = "grant_type=" + AuthConstants.GRANT_TYPE
				+"&client_id="+ AuthConstants.CLIENT_ID_LOGIN
				+"&client_secret="+AuthConstants.CLIENT_SECRET_LOGIN;
				
		return urlParameters;
	}
	/**
	 * Creates the url to be used for resource owner credentials flow.
	 * 
	 * @param userName Defines user's email_id 
	 * @param password Defines user's password 
	 * @return String url containing user credentials 
	 * @throws UnsupportedEncodingException Throws exception if encoding fails
	 */
	public static String getResourceOwnerCredentialsURL( String userName, 
			                                             String password) throws UnsupportedEncodingException {
		
		String url = "grant_type=password"+
	      			 "&username="	+ URLEncoder.encode(userName, "UTF-8") +
				     "&password="	+ URLEncoder.encode(password.trim(), "UTF-8") + 
				     "&client_id="	+	AuthConstants.CLIENT_ID_LOGIN +
				     "&client_secret="+	AuthConstants.CLIENT_SECRET_LOGIN;
		
		return url;
	}

	/**
	 * @param authCode
	 * @return
	 * Function to generate the token url for grant_type = authorization_code. 
	 * The url is concatenated from the AuthConstants variables.
	 */
	public static String getAuthorizationUrl(String authCode) 
	{
				StringBuilder authorizationUrl = new StringBuilder(String.valueOf(AuthConstants.TOKEN_URL))
		                .append("?grant_type=authorization_code")
		                .append("&code=").append(authCode)
		                .append("&client_id=").append(AuthConstants.CLIENT_ID_LOGIN)
		                .append("&client_secret=").append(AuthConstants.CLIENT_SECRET_LOGIN)
		                .append("&redirect_uri=").append(AuthConstants.REDIRECT_URI);
				return authorizationUrl.toString();
	}
	
	/**
	 * Creates the url to be used for refresh token.
	 * 
	 * @param refreshToken Defines old refresh token
	 * @return String url containing refreshToken 
	 */
	public static String getRefreshTokenUrl( String refreshToken, Context ctx) {
		if(AuthConstants.CLIENT_ID_LOGIN.length() < 10)
			AuthConstants.initializeEnvironmentVariables(ctx);
		
		String url = AuthConstants.TOKEN_URL+"?grant_type=refresh_token"+
	      			 "&client_id="	+	AuthConstants.CLIENT_ID_LOGIN +
				     "&client_secret="+	AuthConstants.CLIENT_SECRET_LOGIN +
				     "&refresh_token="+refreshToken;
				      
		return url;
	}
}
