/*
 * onHandleIntent runs on the IntentService worker thread, one intent at a time, so the blocking
 * token fetch and HTTP post are allowed here. It fetches a token, chooses the endpoint from the
 * stored registered flag, and hands both to sendToken. The preferences are written only when
 * sendToken returns true.
 */
package com.cisco.androidcisco.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.cisco.androidcisco.utils.GlobalSettings;
import com.cisco.androidcisco.utils.Login;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Gets the device's push token and sends it to the push server: GCM_REGISTER_LINK the first time,
 * GCM_UPDATE_DEVICE_LINK once the device is registered. Body:
 * {"token": "...", "os": 1, "userType": Login.getUserType}. The token and the registered flag are
 * kept in the "cisco_settings" preferences after a 2xx answer.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    public static final String PREF_TOKEN = "gcm_token";
    public static final String PREF_REGISTERED = "gcm_registered";
    /** The sender the token is issued for. */
    public static final String SENDER_ID = "androidcisco";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences prefs = getSharedPreferences(GlobalSettings.APP_PREFERENCES, Context.MODE_PRIVATE);
        try {
            String token = InstanceID.getInstance(this).getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            boolean registered = prefs.getBoolean(PREF_REGISTERED, false);
            String link = registered ? GlobalSettings.GCM_UPDATE_DEVICE_LINK : GlobalSettings.GCM_REGISTER_LINK;
            // Nothing is saved on a non-2xx answer, so a failed first registration leaves the flag
            // false and the next run posts to the register link again.
            if (sendToken(link, token)) {
                prefs.edit().putString(PREF_TOKEN, token).putBoolean(PREF_REGISTERED, true).commit();
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to register the device: " + e.getMessage());
        }
    }

    private boolean sendToken(String link, String token) throws Exception {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(link);
            httpPost.setHeader("Content-Type", "application/json");
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("os", 1);
            json.put("userType", Login.getUserType(this));
            httpPost.setEntity(new StringEntity(json.toString(), "UTF-8"));

            HttpResponse response = httpclient.execute(httpPost);
            // The body is read out to release the connection before the status is checked.
            if (response.getEntity() != null)
                EntityUtils.consume(response.getEntity());
            int status = response.getStatusLine().getStatusCode();
            Log.i(TAG, link + " -> " + status);
            // Only 2xx counts: 200 or 204 gives true, while a 302 redirect or a 500 gives false.
            return status >= 200 && status < 300;
        } finally {
            // A new client is built on each call, so its connection manager is shut down whether
            // the post succeeded or threw.
            httpclient.getConnectionManager().shutdown();
        }
    }
}
