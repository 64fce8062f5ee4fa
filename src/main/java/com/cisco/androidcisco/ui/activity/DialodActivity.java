/*
 * Shows a push message as a dialog-style activity and reports what the user did with it. onCreate
 * copies the intent extras into fields and picks one of two layouts depending on whether a
 * non-empty URL came with them. The button handlers and onBackPressed read those fields. They send
 * a PushStatus code, close the activity and broadcast the fields to NotificationDismissedReceiver.
 * IS_READ is 1 when the main button was used and 0 when the dialog was dismissed or backed out of.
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
 * The Class DialodActivity.
 */
public class DialodActivity extends Activity {

	/**
	 * Filled in onCreate and re-sent unchanged in every broadcast; with no extras they stay null,
	 * and notificationID stays 0.
	 */
	String message, url,message_id,app_message_id,date,roles;
	Button btn, btn_close;
	TextView tv;
	int notificationID;
	Bundle extras;
	/**
	 * The same keys read the incoming extras and write the outgoing broadcast, so the receiver
	 * gets each field under the name it arrived with.
	 */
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
		// Without extras no layout is set and no button is wired, so the activity shows nothing.
		if (extras != null) {
			message = extras.getString(this.BUNDLE_OPTIONS_MESSAGE);
			url = extras.getString(this.BUNDLE_OPTIONS_URL);
			message_id = extras.getString(this.BUNDLE_OPTIONS_MESSAGE_ID);
			notificationID =extras.getInt(this.BUNDLE_OPTIONS_NOTIFICATION_ID); 
			app_message_id =extras.getString(this.BUNDLE_OPTIONS_APP_MESSAGE__ID); 
			resend_id =extras.getString(this.BUNDLE_OPTIONS_RESEND_ID);
			date =extras.getString(this.BUNDLE_OPTIONS_DATE);
			roles =extras.getString(this.BUNDLE_OPTIONS_ROLES);

			// A null or empty URL selects the plain layout, and the close button gets no handler.
			if (url != null&&!url.equals("")) {
				setContentView(R.layout.activity_dialog);
				btn_close = (Button) findViewById(R.id.bt_dismiss);
				btn_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						PushStatus push_status = new PushStatus();
						// Code 4 is sent when a message with a link is dismissed; the main button
						// sends 3 or 2 instead.
						push_status.execute(message_id, 4);
						finish();
						Intent intent = new Intent(DialodActivity.this,
								NotificationDismissedReceiver.class);
						intent.putExtra(BUNDLE_OPTIONS_NOTIFICATION_ID, notificationID);
						intent.putExtra(BUNDLE_OPTIONS_APP_MESSAGE__ID, app_message_id);
						intent.putExtra(BUNDLE_OPTIONS_MESSAGE_ID, message_id);
						intent.putExtra(BUNDLE_OPTIONS_RESEND_ID, resend_id);
						intent.putExtra(BUNDLE_OPTIONS_MESSAGE, message);
						intent.putExtra(BUNDLE_OPTIONS_URL, url);
						// IS_READ 0 marks the message as closed without being opened, the same
						// value onBackPressed sends.
						intent.putExtra(BUNDLE_OPTIONS_IS_READ, 0);
						intent.putExtra(BUNDLE_OPTIONS_DATE, date);
						intent.putExtra(BUNDLE_OPTIONS_ROLES, roles);
						sendBroadcast(intent);
					}
				});

			} else {
				setContentView(R.layout.activity_dialog_ok);
			}
			// Both ids are looked up after either branch, so each layout must contain bt_push and
			// tv_message.
			btn = (Button) findViewById(R.id.bt_push);
			tv = (TextView) findViewById(R.id.tv_message);

			tv.setText(message);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (url != null&&!url.equals("")) {
						PushStatus push_status = new PushStatus();
						push_status.execute(message_id, 3);
						final Intent i = new Intent(DialodActivity.this,
								HtmlActivity.class);
						// These flags make HtmlActivity the root of a new task and clear whatever
						// task it lands in.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						i.putExtra("URL", url);
						i.putExtra("NAME", message);
						// ID is given the URL as well, not message_id.
						i.putExtra("ID", url);
						i.putExtra("TYPE_CONTENT", "push");

						DialodActivity.this.startActivity(i);
						finish();
					} else {
						PushStatus push_status = new PushStatus();
						push_status.execute(message_id, 2);
						finish();
					}
					// Runs after either branch, so opening the link and acknowledging a plain
					// message both broadcast IS_READ 1.
					Intent intent = new Intent(DialodActivity.this,
							NotificationDismissedReceiver.class);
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

	@Override
	public void onBackPressed() {
		// The broadcast is sent only when onCreate found extras, so a launch without extras closes
		// without notifying the receiver.
		super.onBackPressed();
		if (extras != null) {
			Intent intent = new Intent(DialodActivity.this,
					NotificationDismissedReceiver.class);
			intent.putExtra(BUNDLE_OPTIONS_NOTIFICATION_ID, notificationID);
			intent.putExtra(BUNDLE_OPTIONS_APP_MESSAGE__ID, app_message_id);
			intent.putExtra(BUNDLE_OPTIONS_MESSAGE_ID, message_id);
			intent.putExtra(BUNDLE_OPTIONS_RESEND_ID, resend_id);
			intent.putExtra(BUNDLE_OPTIONS_MESSAGE, message);
			intent.putExtra(BUNDLE_OPTIONS_URL, url);
			intent.putExtra(BUNDLE_OPTIONS_IS_READ, 0);
			intent.putExtra(BUNDLE_OPTIONS_DATE, date);
			intent.putExtra(BUNDLE_OPTIONS_ROLES, roles);
			sendBroadcast(intent);
		}
	}

}
