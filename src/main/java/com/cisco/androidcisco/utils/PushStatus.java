/*
 * Reports a push message's status to the push service in the background. doInBackground posts a
 * small JSON object and returns the service's JSON reply, or null when any step fails. It is
 * started as execute(messageId, status), with a String and an Integer in that order.
 */
package com.cisco.androidcisco.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PushStatus extends AsyncTask<Object, Void, JSONObject> {
    
	@Override
    protected JSONObject doInBackground(Object... params) {
		
		JSONObject result=null;
		// Wrong types or fewer than two params throw here, on the background thread.
		String message_id = (String)params[0];
		int status = (Integer)params[1];
		Log.i("PushStatus", "message_id " + message_id);
		Log.i("PushStatus", "status " + status);
		
		 
	    HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(
				"http://push.appmaker.example:8090/api/push/status");
		
		httpPost.setHeader("Content-Type", "application/json");

		try {
		JSONObject json = new JSONObject();
			
			// The message id goes out under the key visitorId, so execute("m1", 2) posts
			// {"visitorId":"m1","status":2}.
			json.put("visitorId", message_id);
			json.put("status", status);
			System.out.println(json.toString(4));
			
			// StringEntity built without a charset encodes the text as ISO-8859-1, while the
			// header above declares JSON.
			StringEntity se = new StringEntity(json.toString());  
			httpPost.setEntity(se);
			 
		}catch (UnsupportedEncodingException e) {
		            e.printStackTrace();

		} catch (Exception e) { } 
	
	
    	
    	try {
        	
			HttpResponse response= httpclient.execute(httpPost);
			
			HttpEntity entity = response.getEntity();
            if(entity!=null)
            {
            	
            	try {
            		// A body that is not valid JSON is logged and leaves result null, the same as
            		// a response with no body.
            		result = 
    					new JSONObject(EntityUtils.toString(
    							response.getEntity(), "UTF-8"));
    			} catch (ParseException e) {
    				
    				e.printStackTrace();
    			} catch (JSONException e) {
    				
    				e.printStackTrace();
    			}
            }
           
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shutdown in finally frees the connection whether or not the request succeeded.
			httpclient.getConnectionManager().shutdown();
		}		
	
		return result;
	}
	@Override
    protected void onPostExecute(JSONObject result){}

}
