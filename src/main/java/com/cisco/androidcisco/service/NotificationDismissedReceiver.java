/*
 * Stores a push message in the Pushes provider table when its notification is cleared. It reads
 * the message fields from the extras GcmReceiverService puts on the delete intent, and the
 * BUNDLE_OPTIONS keys are shared with that service's tap and direct-activity intents. A row with
 * the same notification id is updated if one exists and inserted otherwise, so repeated broadcasts
 * for one id keep a single row.
 */
package com.cisco.androidcisco.service;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.provider.NewsProvider;

public class NotificationDismissedReceiver extends BroadcastReceiver {

    public static final String BUNDLE_OPTIONS_NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String BUNDLE_OPTIONS_APP_MESSAGE__ID = "APP_MESSAGE_ID";
    public static final String BUNDLE_OPTIONS_MESSAGE_ID = "MESSAGE_ID";
    public static final String BUNDLE_OPTIONS_RESEND_ID = "RESEND_ID";
    public static final String BUNDLE_OPTIONS_MESSAGE = "MESSAGE";
    public static final String BUNDLE_OPTIONS_URL = "URL";
    public static final String BUNDLE_OPTIONS_IS_READ = "IS_READ";
    public static final String BUNDLE_OPTIONS_DATE = "DATE";
    public static final String BUNDLE_OPTIONS_ROLES = "ROLES";

    /**
     * State for each broadcast: onReceive fills these fields and updateChannel reads contResolver
     * and values, so updateChannel only works after onReceive has set them.
     */
    int notificationId;
    String message;
    String url;
    String messageId;
    String app_message_id;
    String resend_id;
    int isRead;
    String date;
    String roles;
    ContentResolver contResolver;
    ContentValues values;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            notificationId = intent.getExtras().getInt(BUNDLE_OPTIONS_NOTIFICATION_ID);
            message = intent.getExtras().getString(BUNDLE_OPTIONS_MESSAGE);
            // url defaults to null when absent, and the getInt calls give 0 for a missing id or
            // flag.
            url = intent.getExtras().getString(BUNDLE_OPTIONS_URL, null);
            messageId = intent.getExtras().getString(BUNDLE_OPTIONS_MESSAGE_ID);
            app_message_id = intent.getExtras().getString(BUNDLE_OPTIONS_APP_MESSAGE__ID);
            resend_id = intent.getExtras().getString(BUNDLE_OPTIONS_RESEND_ID);
            isRead = intent.getExtras().getInt(BUNDLE_OPTIONS_IS_READ);
            date = intent.getExtras().getString(BUNDLE_OPTIONS_DATE);
            roles =  intent.getExtras().getString(BUNDLE_OPTIONS_ROLES);

            values = new ContentValues();
            values.put("notification_id", notificationId);
            values.put("message_id", messageId);
            values.put("app_message_id", app_message_id);
            values.put("message", message);
            values.put("resend_id", resend_id);
            values.put("is_read", isRead);
            values.put("date", date);
            // push_url is left out when null or empty and roles when null, so an update keeps
            // those columns as they were rather than clearing them.
            if (url != null && !url.equals("")) {
                values.put("push_url", url);
            }
            if(roles!=null){
                values.put("roles", roles);
            }
            contResolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                // Selects rows whose push.notification_id equals this broadcast's id, using the
                // provider's qualified column name.
                cursor = contResolver.query(CiscoContract.Pushes.CONTENT_URI, new String[]{"_id", "notification_id", "message",
                                "message_id", "app_message_id", "push_url", "is_read", "resend_id", "date", "roles"},
                        NewsProvider.createFullColumnName("push",
                                "notification_id") + " = ?",
                        new String[]{String.valueOf(notificationId)}, null);

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Column 1 of the projection is notification_id, so the update targets the
                    // same id that was queried.
                    updateChannel(cursor.getInt(1));
                    cursor.close();
                } else{
                    cursor.close();
                    contResolver.insert(CiscoContract.Pushes.CONTENT_URI, values);
                }
            } catch (Exception err) {
                Log.d("SYNC", "error in notification dismissed receiver => " + err.getMessage());
                err.printStackTrace();
            }
        }
    }

    /**
     * The argument is matched against notification_id, not _id, and every matching row is
     * overwritten with the values built in onReceive.
     */
    private void updateChannel(int _id) {
        contResolver.update(CiscoContract.Pushes.CONTENT_URI, values,
                NewsProvider.createFullColumnName("push", "notification_id") + " = ?",
                new String[]{String.valueOf(_id)});
    }
}
