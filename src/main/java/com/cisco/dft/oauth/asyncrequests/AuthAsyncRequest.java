package com.cisco.dft.oauth.asyncrequests;

import android.content.Context;
import android.os.AsyncTask;

import com.cisco.dft.oauth.connections.AuthConnection;
import com.cisco.dft.oauth.database.DataHelper;
import com.cisco.dft.oauth.entities.EntityAuth;
import com.cisco.dft.oauth.entities.EntityCredentials;
import com.cisco.dft.oauth.entities.EntityDataResponse;
import com.cisco.dft.oauth.entities.EntityUserStatusResponse;
import com.cisco.dft.oauth.listeners.AuthResponseListener;
import com.cisco.dft.oauth.utils.AuthConstants;
import com.cisco.dft.oauth.utils.AuthUtils;
import com.cisco.dft.oauth.utils.ResponseParser;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Class is used to initiate asynchronous web-service calls to the authentication server
 */
public class AuthAsyncRequest {
	
	private int REQ_ID = -1;
	private AuthResponseListener listener = null;
	private Context mCtx;
	private String mToken	= "";
	private EntityCredentials credentials;
	/**
	 * This Constructor is intended to handle Client Authorization API call
	 */
	@SuppressWarnings("unused")
	public AuthAsyncRequest(AuthResponseListener mListener, Context ctx, int REQ_ID) {
		this.listener = mListener;
		this.mCtx = ctx;	
		this.REQ_ID = REQ_ID;
	}
	
	/**
	 * 
	 * @param ctx
	 * @param REQ_ID
	 * @param token
	 * 
	 * This Constructor is intended to handle the Check User Status API call.
	 */
	public AuthAsyncRequest(Context ctx, int REQ_ID, String token ) {
		this.mCtx = ctx;	
		this.REQ_ID = REQ_ID;
		this.mToken = token;
	}
	
	public AuthAsyncRequest(AuthResponseListener mListener, Context ctx, int REQ_ID, EntityCredentials credentials ) {
		this.listener = mListener;
		this.mCtx = ctx;	
		this.REQ_ID = REQ_ID;
		this.credentials = credentials;
	}
	String url						=	"";
	public AuthAsyncRequest(AuthResponseListener mListener, Context ctx, int REQ_ID, String url ) {
		this.listener 	= mListener;
		this.mCtx 		= ctx;	
		this.REQ_ID 	= REQ_ID;
		this.url 		= url;
	}
	/**
	 * This instance method checks the login credentials in server(ROC will authenticate) when server is used with SSO 
	 * @return EntityAuth holding the server response
	 */
	private EntityAuth CheckLoginRoc() {
		AuthConnection conn = new AuthConnection(mCtx);
		EntityAuth authResponse = conn.loginRoc(credentials.userName, credentials.password);
		return authResponse;
	}
	
	/**
	 * This instance method checks the Client Authorization in Server
	 * 
	 * @return EntityAuth holding the server response
	 */
	private EntityAuth CheckClientAuthorization() {
		AuthConnection conn = new AuthConnection(mCtx);
		EntityAuth authResponse = conn.clientAuthorization();
		return authResponse;
	}
	
	/**
	 * This Instance method stores the result of User Status Validation Call.
	 * The validation time is stored whether or not the call succeeded
	 */
	private void storeUserStatusValues()
	{
		AuthConnection conn = new AuthConnection(mCtx);
		EntityDataResponse resData =conn.getUserStatus(AuthConstants.USER_STAUS_CHECK_URL,"GET",mToken);
		DataHelper helper = new DataHelper(mCtx);
		EntityAuth authEntity = helper.getToken();

		if(resData.responseId == HttpsURLConnection.HTTP_OK)
		{
			EntityUserStatusResponse ent = ResponseParser.parseUserStatusCheckResponse(resData.responseData);
			authEntity.accesslevel = ent.getAccLevel();
			authEntity.passwordLastReset = ent.getPwdLastSet();
			authEntity.lastUserStatusValidationTime = System.currentTimeMillis()/1000;
		}
		else 
		{
			authEntity.lastUserStatusValidationTime = System.currentTimeMillis()/1000;
		}
		helper.persistAuthDataIntoDB(authEntity);
		helper.close();
	}

	/**
	 * This  instance method calls the inner class AsyncTask<> to perform the background service call to do the Authorization Checking
	 * 
	 */
	public void startResult(){

		if( AuthUtils.isNetworkAvailable(mCtx) )
			new GetResult().execute();
		else if( listener != null )
			listener.onNetworkError(1);
	}

	
	/**
	 * This is the inner class contains the AsyncTask overwritten methods
	 * onPreExecute(), doInBackgroud(), onPostExecute() 
	 *
	 */
	private class GetResult extends AsyncTask<Integer, Void, EntityAuth>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if( listener != null )
				listener.onStarted();
		}
		@Override
		protected EntityAuth doInBackground(Integer... params) {
			EntityAuth res = new EntityAuth();

			if( REQ_ID == 106  )
			{
				res = CheckLoginRoc();
			}
			else if(REQ_ID == 108 )
			{
				res = CheckClientAuthorization();
			}
			else if(REQ_ID == 111 )
			{
				storeUserStatusValues();
			}
			else if(REQ_ID == 112 )
			{
				res = checkConnectionStatus();
			}
			return res;
		}
		@Override
		protected void onPostExecute(EntityAuth result) {
			super.onPostExecute(result);
			if(REQ_ID != 111 )
			{
				if(result.responseId == HttpsURLConnection.HTTP_OK) {
					listener.onSuccess(result);
				}
				else if( result.responseId == 105 ){
					listener.onSessionExpired(result);
				}
				else if( result.responseId == 104 ){
					listener.onServerError(result);
				}
				else {
					listener.onFailure(result);
				}
			}
		}
	}
	private EntityAuth checkConnectionStatus() {
		 EntityAuth auth = new EntityAuth();
		HttpsURLConnection urlConn = null;
		try {
            URL urll = new URL(url);
            urlConn = (HttpsURLConnection) urll
                    .openConnection();
            urlConn.connect();
            int code = urlConn.getResponseCode();
            if (code == HttpsURLConnection.HTTP_OK) {
                auth.responseId = HttpsURLConnection.HTTP_OK;
            } else {
                auth.responseId = 102;
            }
        }
        catch (Exception e) {
           auth.responseId = 107;
           auth.error = e.toString();
        }
        finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
		 return auth;
	}
}
