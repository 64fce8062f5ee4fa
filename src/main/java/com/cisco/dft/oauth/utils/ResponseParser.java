/*
 * Turns JSON strings into an EntityAuth, an EntityUserStatusResponse or a status and cookie map.
 * Only parseAuthResponse lets malformed JSON throw; the other two catch JSONException and return
 * whatever was filled before the failure.
 */
package com.cisco.dft.oauth.utils;

import android.util.Log;

import com.cisco.dft.oauth.entities.EntityAuth;
import com.cisco.dft.oauth.entities.EntityUserStatusResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
	public static final String KEY_COOKIE_VALUE = "cookieValue";
	public static final String KEY_STATUS = "status";
	private final static String KEY_ACCESSLEVEL="access_token_accesslevel";
	private final static String KEY_ACC_PWDLASTSET="access_token_pwdlastset";
	/**
	 * Every field is optional and keeps EntityAuth's default when absent; error texts are trimmed.
	 * Text that isn't a JSON object throws JSONException to the caller.
	 */
	public static EntityAuth parseAuthResponse(String data)
			throws JSONException {
		EntityAuth response = new EntityAuth();
		JSONObject obj = new JSONObject(data);
		if (obj.has("access_token")) {
			response.accessToken = obj.getString("access_token");
		}
		if (obj.has("refresh_token")) {
			response.refreshToken = obj.getString("refresh_token");
		}
		if (obj.has("error")) {
			response.error = obj.getString("error").trim();
		}
		if (obj.has("error_description")) {
			response.errorDescription = obj.getString("error_description")
					.trim();
		}
		// A non-numeric expires_in such as "soon" sets 0 and logs a warning instead of failing the
		// whole parse.
		try {
			if (obj.has("expires_in")) {
				response.expiresIn = obj.getLong("expires_in");
			}
		} catch (JSONException e) {
			response.expiresIn = 0;
			Log.w("parseAuthResponse ", e.toString());
		}
		return response;
	}

    public static EntityUserStatusResponse parseUserStatusCheckResponse(String res) {
	     EntityUserStatusResponse entity=new EntityUserStatusResponse();
	  try{
		  JSONObject obj=new JSONObject(res);
		  entity.setAccLevel(obj.getString(KEY_ACCESSLEVEL));
		  // Both keys are required; if the level is read but this key is missing, the entity
		  // returned keeps the level without the time.
		  entity.setPwdLastSet(obj.getLong(KEY_ACC_PWDLASTSET));
	      
	  }catch (JSONException e) {
		 System.out.println("Error is"+e.toString());
		 e.printStackTrace();
	}
    return entity;
    }

	public static Map<String,String> getCookieValue (String response) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject ob = new JSONObject(response);
			map.put(KEY_STATUS, ob.getString(KEY_STATUS));
			// A body with status but no cookieValue yields a one-entry map, so callers must check
			// for KEY_COOKIE_VALUE.
			map.put(KEY_COOKIE_VALUE, ob.getString(KEY_COOKIE_VALUE));
		} catch (JSONException e) {
			Log.w("Error is ", e.toString());
		}
		return map;
	}

}
