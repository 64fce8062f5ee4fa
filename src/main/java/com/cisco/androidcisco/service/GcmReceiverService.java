/*
 * Handles incoming GCM push messages. Each payload is logged and checked against the last stored
 * message/resend id pair so repeats are dropped. Depending on its fields, it is shown to everyone
 * or only to a logged-in user whose type is among the listed roles. Showing a message first
 * records its ids in the "cisco_settings" preferences, then either posts a system notification or,
 * when the app is in the foreground, opens DialodActivity directly, and finally reports the
 * message id to a push status endpoint. The date field is set for each message in
 * onMessageReceived and read by the intent builders, so it must be set before showNotification
 * runs.
 */
package com.cisco.androidcisco.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cisco.androidcisco.CiscoApplication;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.ui.activity.DialodActivity;
import com.cisco.androidcisco.utils.Login;
import com.google.android.gms.gcm.GcmListenerService;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmReceiverService extends GcmListenerService {

    public final String TAG = "GcmIntentService";
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    public static final String APP_MESSAGE_ID = "app_message_id";
    public static final String RESEND_ID = "resend_id";
    /**
     * Formatted receive date of the current message, shared by the three intent builders and
     * overwritten by each new payload.
     */
    String date;
    NotificationCompat.Builder builder;

    /**
     * Immutable holder for one payload's fields. roles keeps the raw JSON text, and any field is
     * null when its key was absent.
     */
    public static class MessageBundle {
        private final String mMessage;
        private final String mUrl;
        private final String mMessageId;
        private final String app_message_id;
        private final String resend_id;
        private final String mRoles;

        public MessageBundle(String message, String url, String messageId, String appMessageId, String resendId, String roles) {
            this.mMessage = message;
            this.mUrl = url;
            this.mMessageId = messageId;
            this.app_message_id = appMessageId;
            this.resend_id = resendId;
            this.mRoles = roles;
        }

        public String getMessage() {
            return mMessage;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getMessageId() {
            return mMessageId;
        }

        public String getAppMessageId() {
            return app_message_id;
        }

        public String getResendId() {
            return resend_id;
        }

        public String getRoles() {
            return mRoles;
        }
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // An empty bundle is ignored outright.
        if (!data.isEmpty()) {
            // Builds a "key => value;" dump of every extra, used only for console logging.
            String strBundle = "Bundle{";
            for (String key : data.keySet()) {
                strBundle += " " + key + " => " + data.get(key) + ";";
            }
            strBundle += " }Bundle";
            System.out.println("PUSH bundle = " + strBundle);

            Calendar c = Calendar.getInstance();
            // Full month name, two-digit day and four-digit year in the US locale, so month names
            // are English whatever the device language.
            SimpleDateFormat df = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
            date = df.format(c.getTime());

            // Both ids must be present and must not be the literal text "null"; a payload missing
            // either is dropped with no notification.
            if((data.getString(APP_MESSAGE_ID)!=null && !data.getString(APP_MESSAGE_ID).equals("null")) && (data.getString(RESEND_ID)!=null && !data.getString(RESEND_ID).equals("null"))) {
                // Repeat filter: the payload is handled when either id differs from the pair
                // stored by the last shown message. For example, with 7/0 stored, an incoming 7/1
                // gets through, while 7/0 again is dropped.
                if((!data.getString(APP_MESSAGE_ID).equals(getAppMessageId())) || (!data.getString(RESEND_ID).equals(getResendId()))){
                    // A "message" field is shown with no login or role check; any roles value is
                    // just passed along.
                    if(data.getString("message")!=null) {
                        MessageBundle notifWithoutRoles = new MessageBundle(data.getString("message"), data.getString("url"),
                                data.getString("message_id"), data.getString("app_message_id"), data.getString("resend_id"), data.getString("roles"));
                        showNotification(notifWithoutRoles);
                    }else if (data.getString("body") != null && data.getString("roles") != null) {
                        MessageBundle notifWithRoles = new MessageBundle(data.getString("body"), data.getString("url"),
                                data.getString("message_id"), data.getString("app_message_id"), data.getString("resend_id"), data.getString("roles"));
                        ArrayList<String> rolesAll = new ArrayList<>();
                        JSONArray jsonArray;
                        try {
                            // roles is parsed as a JSON array of strings; malformed JSON is logged
                            // and leaves rolesAll empty, so nothing is shown.
                            jsonArray = new JSONArray(notifWithRoles.getRoles());
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    rolesAll.add(jsonArray.getString(i));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Requires a logged-in session with a non-empty saved user name and
                        // password before any role is compared.
                        if ((Login.IsLogin(this)) && (!Login.getSaveUserName(this).equals("")) && (!Login.getSavePassword(this).equals(""))) {
                            for(int i = 0; i < rolesAll.size(); i++){
                                // Roles match the user type ignoring case. Each matching entry
                                // calls showNotification, so a role listed twice shows the message
                                // twice under two random ids.
                                if(rolesAll.get(i).equalsIgnoreCase(Login.getUserType(this))){
                                    showNotification(notifWithRoles);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void showNotification(MessageBundle msg) {
        // The ids are committed synchronously before anything is shown, so the next payload with
        // the same pair is dropped by the repeat filter.
        SharedPreferences prefs = CiscoApplication.getContext().getSharedPreferences("cisco_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(APP_MESSAGE_ID, msg.getAppMessageId());
        editor.putString(RESEND_ID, msg.getResendId());
        editor.commit();
        
        Random random = new Random();
        // The random value is both the notification id and the PendingIntent request code, so each
        // message gets its own notification and pending intents instead of replacing an earlier
        // one unless two draws collide.
        int idNotif = random.nextInt();

        // In the foreground the dialog activity opens at once and no notification is posted;
        // otherwise a notification is posted.
        if (!isForeground(getApplicationContext().getPackageName())) {
            System.out.println("sendNotification");
            sendNotification(msg, idNotif);
        } else {
            showActivity(msg, idNotif);
            System.out.println("showActivity ");
        }

        // The status report is sent only when the payload had a message_id. Its body is JSON with
        // that id under "visitorId" and status 1; exceptions other than the encoding one are
        // swallowed silently.
        if(msg.getMessageId()!=null) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("http://push.example:8090/api/push/status");
            httpPost.setHeader("Content-Type", "application/json");

            try {
                final JSONObject json = new JSONObject();

                json.put("visitorId", msg.getMessageId());
                json.put("status", 1);
                StringEntity se = new StringEntity(json.toString());
                httpPost.setEntity(se);
                httpclient.execute(httpPost);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
            } finally {
                // Releases the client's connections whether the post succeeded or threw.
                httpclient.getConnectionManager().shutdown();
            }
        }
    }

    private void sendNotification(MessageBundle msg, int notificationId) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping opens DialodActivity in a fresh task, carrying the same extras as the dismissal
        // broadcast, with IS_READ set to 0.
        Intent mIntent = new Intent(this, DialodActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mIntent.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_NOTIFICATION_ID, notificationId);
        mIntent.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_APP_MESSAGE__ID, msg.getAppMessageId());
        mIntent.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_MESSAGE_ID, msg.getMessageId());
        mIntent.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_RESEND_ID, msg.getResendId());
        mIntent.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_MESSAGE, msg.getMessage());
        mIntent.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_URL, msg.getUrl());
        mIntent.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_IS_READ, 0);
        mIntent.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_DATE, date);
        mIntent.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_ROLES, msg.getRoles());

        System.out.println("Url: " + msg.getUrl());
        System.out.println("Message: " + msg.getMessage());

        // The unique request code keeps this pending intent separate from those of other
        // notifications.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId,
                mIntent, 0);

        NotificationCompat.Builder mBuilder;
        // Auto-cancel removes the notification once tapped. The delete intent is what hands the
        // message to NotificationDismissedReceiver when the user clears it.
        mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(CiscoApplication.getContext().getResources().getString(R.string.notification_cisco))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg.getMessage())).setDeleteIntent(createOnDismissedIntent(this, msg, notificationId))
                .setContentText(msg.getMessage()).setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    private int getNotificationIcon() {
        // API 21 and later get the push_api21 icon, older versions push_square.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.push_api21 : R.drawable.push_square;
    }

    /**
     * Builds the broadcast fired when the notification is cleared, with the same extras as the tap
     * intent, the application context, and the notification id as request code.
     */
    private PendingIntent createOnDismissedIntent(Context context, MessageBundle msg, int notificationId) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_NOTIFICATION_ID, notificationId);
        intent.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_APP_MESSAGE__ID, msg.getAppMessageId());
        intent.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_MESSAGE_ID, msg.getMessageId());
        intent.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_RESEND_ID, msg.getResendId());
        intent.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_MESSAGE, msg.getMessage());
        intent.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_URL, msg.getUrl());
        intent.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_IS_READ, 0);
        intent.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_DATE, date);
        intent.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_ROLES, msg.getRoles());

        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, intent, 0);
        return pendingIntent;
    }

    /**
     * Returns the app message id of the last shown message, or an empty string after logging when
     * none is stored yet.
     */
    private String getAppMessageId() {
        SharedPreferences prefs = CiscoApplication.getContext().getSharedPreferences("cisco_settings", Context.MODE_PRIVATE);
        String app_message_id = prefs.getString(APP_MESSAGE_ID, "");

        if (app_message_id.equals("")) {
            Log.i(TAG, "app message id not found.");
            return "";
        }

        return app_message_id;
    }

    /**
     * Same lookup for the resend id, with the same empty-string fallback.
     */
    private String getResendId() {
        SharedPreferences prefs = CiscoApplication.getContext().getSharedPreferences("cisco_settings", Context.MODE_PRIVATE);
        String resend_id = prefs.getString(RESEND_ID, "");

        if (resend_id.equals("")) {
            Log.i(TAG, "resend id not found.");
            return "";
        }

        return resend_id;
    }

    /**
     * Foreground path: starts DialodActivity with the extras a notification would carry; since no
     * notification is posted, no dismissal broadcast follows.
     */
    private void showActivity(MessageBundle msg, int notificationId) {
        Log.i(TAG, "Start DialodActivity: ");
        System.out.println("Start DialodActivity: ");
        Intent i1 = new Intent(this, DialodActivity.class);
        i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i1.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_NOTIFICATION_ID, notificationId);
        i1.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_APP_MESSAGE__ID, msg.getAppMessageId());
        i1.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_MESSAGE_ID, msg.getMessageId());
        i1.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_RESEND_ID, msg.getResendId());
        i1.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_MESSAGE, msg.getMessage());
        i1.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_URL, msg.getUrl());
        i1.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_IS_READ, 0);
        i1.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_DATE, date);
        i1.putExtra(NotificationDismissedReceiver.BUNDLE_OPTIONS_ROLES, msg.getRoles());

        startActivity(i1);
    }

    /**
     * Reports whether the package's task is on top and its process is the foreground process.
     * Since Android 5 the task list holds only this app's own tasks, even in the background.
     */
    public boolean isForeground(String PackageName) {
        // getRunningTasks(1) fetches only the top task; a missing task, or a top activity from
        // another package, counts as background.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task = manager.getRunningTasks(1);
        if (task == null || task.isEmpty() || !task.get(0).topActivity.getPackageName().equals(PackageName))
            return false;
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null)
            return false;
        // The app also needs a process named after the package that is at foreground importance.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(PackageName))
                return true;
        }
        return false;
    }

}
