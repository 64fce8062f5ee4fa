/*
 * Shows a push message again from inside the app, reporting its status only while it is unread.
 * onCreate reads the same fields as DialodActivity plus the IS_READ flag. Each PushStatus call is
 * guarded by that flag being 0. Only the main button broadcasts to NotificationDismissedReceiver.
 * There is no back-press handler, so leaving with back sends nothing.
 */
package com.cisco.androidcisco.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.service.NotificationDismissedReceiver;
import com.cisco.androidcisco.utils.PushStatus;

/**
 * The Class DialodActivityInternal.
 */
public class DialodActivityInternal extends Activity {

	String message, url,message_id,app_message_id,date,roles;
	Button btn, btn_close;
	TextView tv;
	int notificationID;
	Bundle extras;
	/**
	 * Copied from the IS_READ extra; Bundle.getInt returns 0 when the key is missing, so a message
	 * sent without the flag counts as unread and its status is reported.
	 */
	int is_read;
	public static final String BUNDLE_OPTIONS_MESSAGE = "MESSAGE";
	public static final String BUNDLE_OPTIONS_NOTIFICATION_ID = "NOTIFICATION_ID";
	public static final String BUNDLE_OPTIONS_URL = "URL";
	public static final String BUNDLE_OPTIONS_MESSAGE_ID = "MESSAGE_ID";
	public static final String BUNDLE_OPTIONS_APP_MESSAGE__ID = "APP_MESSAGE_ID";
	public static final String BUNDLE_OPTIONS_RESEND_ID = "RESEND_ID";
	public static final String BUNDLE_OPTIONS_IS_READ = "IS_READ";
	public static final String BUNDLE_OPTIONS_DATE = "DATE";
	
	public static final String BUNDLE_OPTIONS_ROLES = "ROLES";
	String resend_id;
	int isRead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("DialodActivity", "onCreate DialodActivity ");
		System.out.println("onCreate DialodActivity ");
		super.onCreate(savedInstanceState);
		
		extras = getIntent().getExtras();
		if (  extras != null) {
			message = extras.getString(this.BUNDLE_OPTIONS_MESSAGE);
			url = extras.getString(this.BUNDLE_OPTIONS_URL);
			message_id = extras.getString(this.BUNDLE_OPTIONS_MESSAGE_ID);
			notificationID =extras.getInt(this.BUNDLE_OPTIONS_NOTIFICATION_ID); 
			app_message_id =extras.getString(this.BUNDLE_OPTIONS_APP_MESSAGE__ID); 
			resend_id =extras.getString(this.BUNDLE_OPTIONS_RESEND_ID);
			is_read =  extras.getInt(this.BUNDLE_OPTIONS_IS_READ);
			date =extras.getString(this.BUNDLE_OPTIONS_DATE);
			roles =extras.getString(this.BUNDLE_OPTIONS_ROLES);
			Log.i("DialodActivity", "message_id "+message_id);
			System.out.println("message_id "+message_id);
		
		
			// An empty or null URL picks the plain layout, where no close handler is attached.
			if (url != null&&!url.equals("")) {
				setContentView(R.layout.activity_dialog);
				btn_close = (Button) findViewById(R.id.bt_dismiss);
				btn_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Unlike DialodActivity, dismissing here sends nothing to
						// NotificationDismissedReceiver; only the status call depends on the read
						// flag.
						if(is_read==0){
							PushStatus push_status = new PushStatus();
							push_status.execute(message_id, 4);
						}
						finish();
						

					}
				});

			} else {
				setContentView(R.layout.activity_dialog_ok);
			}
			btn = (Button) findViewById(R.id.bt_push);
			tv = (TextView) findViewById(R.id.tv_message);

			tv.setText(message);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (url != null&&!url.equals("")) {
						if(is_read==0){
						PushStatus push_status = new PushStatus();
						push_status.execute(message_id, 3);
						}
						 // No task flags are set, so HtmlActivity opens on top of the current
						 // task, and TYPE_CONTENT is push2 rather than the push value
						 // DialodActivity sends.
						 Intent i = new Intent(DialodActivityInternal.this,
									HtmlActivity.class);
								
						 i.putExtra("URL",url);
						 i.putExtra("NAME", message);
						 i.putExtra("ID",url);
						 i.putExtra("TYPE_CONTENT","push2");
						
							DialodActivityInternal.this.startActivity(i);
							finish();

					} else {
						if(is_read==0){
							PushStatus push_status = new PushStatus();
							push_status.execute(message_id, 2);
							}
						finish();
					}
					// Sent after either branch even when the message was already read, and always
					// with IS_READ 1.
					Intent intent = new Intent(DialodActivityInternal.this,NotificationDismissedReceiver.class);
					intent.putExtra(BUNDLE_OPTIONS_NOTIFICATION_ID, notificationID);
					intent.putExtra(BUNDLE_OPTIONS_APP_MESSAGE__ID, app_message_id);
					intent.putExtra(BUNDLE_OPTIONS_MESSAGE_ID, message_id);
					intent.putExtra(BUNDLE_OPTIONS_RESEND_ID, resend_id);
					intent.putExtra(BUNDLE_OPTIONS_MESSAGE, message);
					intent.putExtra(BUNDLE_OPTIONS_URL, url);
					intent.putExtra(BUNDLE_OPTIONS_IS_READ, 1);
					intent.putExtra(BUNDLE_OPTIONS_DATE, date);
					intent.putExtra(BUNDLE_OPTIONS_ROLES, roles);
				    sendBroadcast(intent);
				}
			});
		}

	}
}
