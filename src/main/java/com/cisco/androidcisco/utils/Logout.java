/*
 * Ends a user session in one of two ways. doLogout works from an Activity and shows a progress
 * dialog, while doSessionLogout works from a plain Context and shows no UI. Both call
 * AuthUtils.doLogOut, wipe WebView cookies and register a one-shot receiver for the menu update
 * broadcast. Then, on a worker thread, they reset the stored login with Login.clear and start a
 * menu sync through ServiceMenuLauncher. When that broadcast arrives, the receiver reopens
 * MainActivity and unregisters itself.
 */
package com.cisco.androidcisco.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.cisco.androidcisco.ui.activity.DialogCookieActivity;
import com.cisco.androidcisco.ui.activity.MainActivity;
import com.cisco.dft.oauth.utils.AuthUtils;

public class Logout {
	
	/**
	 * Only one of activity and context is set, depending on the constructor; doLogout does its
	 * work only when activity is set, and doSessionLogout uses context throughout.
	 */
	private Activity activity;
	private Context context;
	
	private MenuServResultReceiver receiver;
	private MenuServSessionResultReceiver receiverSes;
	/**
	 * Shown by doLogout and dismissed by MenuServResultReceiver; it stays null on the session
	 * path.
	 */
	private ProgressDialog progressDialog;
	
	public Logout(Activity anActivity){
		activity = anActivity;
	}
	public Logout(Context aContext){
		context = aContext;
	}
	
	/**
	 * Handles the update broadcast after doLogout: it closes the dialog, opens MainActivity,
	 * finishes the current activity and sends the logout statistic, then unregisters itself so it
	 * acts once per logout.
	 */
	public class MenuServResultReceiver extends BroadcastReceiver {

		public static final String ACTION_RESP = "com.cisco.androidcisco.intent.action.MENUSERVICE";
		public static final String RESULT_CODE = "xml_service_receiver_result_code";
		public static final int SERVICE_ERROR = 0;
		public static final int SERVICE_FINISHED = 1;
		public static final int SERVICE_AR_FOUND = 2;

		@Override
		public void onReceive(Context context, Intent intent) {
			Intent intn = new Intent(activity, MainActivity.class);
			intn.removeExtra("regirectFragment");
			intn.removeExtra("title");
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			activity.startActivity(intn);
			activity.finish();
			
			GAManager.SendLoginOutStat(activity);
			
			context.unregisterReceiver(this);
		}
	}
	
	/**
	 * Session counterpart with no activity to finish: it opens MainActivity and then
	 * DialogCookieActivity over it, and unregisters itself after the first broadcast.
	 */
	public class MenuServSessionResultReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			Intent intn = new Intent(context, MainActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because this context need not be an Activity, and
			// Android refuses startActivity from a non-Activity context without it.
			intn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intn.removeExtra("regirectFragment");
			intn.removeExtra("title");
			context.startActivity(intn);
			
			Intent i = new Intent(context, DialogCookieActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
			
			context.unregisterReceiver(this);
		}
	}
	/**
	 * Removes every WebView cookie; the cookie string that Login.SetCookie keeps in preferences is
	 * a separate copy and is not touched here.
	 */
	public static void clearCookies(Context context) {
	    // CookieManager needs a CookieSyncManager instance to exist
			CookieSyncManager.createInstance(context);
	    	CookieManager cookieManager = CookieManager.getInstance();
	    	cookieManager.removeAllCookie();
	    
	}
	
	
	/**
	 * Uses activity when it is set, and context otherwise, so that a CookieSyncManager exists
	 * before CookieManager is used; it then turns cookie acceptance back on for WebViews.
	 */
	public void setAcceptCookie(){
		if (activity != null) {
			CookieSyncManager.createInstance(activity);
		} else {
			CookieSyncManager.createInstance(context);
		}
		CookieManager.getInstance().setAcceptCookie(true);
	}

	public void doLogout() {
		System.out.println("LOGOUT doLogout()");
		setAcceptCookie();
		if (activity != null) {
			progressDialog = ProgressDialog.show(activity, "Please wait ...",
					"Logout in progress...", true);
			AuthUtils.doLogOut(activity);
			clearCookies(activity);
			IntentFilter mStatusIntentFilter = new IntentFilter(
					"com.cisco.androidcisco.intent.action.MENUSERVICE.Update");
			mStatusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			// The receiver is registered before the worker thread starts, so a broadcast sent
			// while the sync runs is not missed.
			receiver = new MenuServResultReceiver();
			activity.registerReceiver(receiver, mStatusIntentFilter);
			final String urlDownload = "http://cloudapi2.appmaker.example:8093/api/apps/vendor";
			
			// Login.clear commits synchronously, and running it here keeps that write off the UI
			// thread; any exception in the worker is caught and dropped.
			Thread thread = new Thread(new Runnable() {
            	public void run() {
            		 try {
            			 Login.clear(activity);
            			 ServiceMenuLauncher.startMenuSyncService(
     					activity, urlDownload, 0, 0, "",true);
            		 
            		 }
            		 catch (Exception e) {
						}
            	 }
            	 });

            	 thread.start();
			
			GAManager.SendLoginOutStatExtended(activity);
			
			// With the Activity constructor, context is never assigned, so in practice this branch
			// shows the toast on activity.
			if (context == null){
				Toast.makeText(activity, "You are logged out", Toast.LENGTH_LONG)
				.show();
		} else {
			Toast.makeText(context, "You are logged out", Toast.LENGTH_LONG)
					.show();
		}
		
			
		}
	}
	/**
	 * Runs the same steps as doLogout without a dialog, statistic or toast, for callers that hold
	 * only a Context; MenuServSessionResultReceiver opens the follow-up screens.
	 */
	public void doSessionLogout() {
		System.out.println("LOGOUT doSessionLogout()");
		AuthUtils.doLogOut(context);
			clearCookies(context);
			IntentFilter mStatusIntentFilter = new IntentFilter(
					"com.cisco.androidcisco.intent.action.MENUSERVICE.Update");
			mStatusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			receiverSes = new MenuServSessionResultReceiver();
			context.registerReceiver(receiverSes, mStatusIntentFilter);
			final String urlDownload = "http://cloudapi2.appmaker.example:8093/api/apps/vendor";
			
			Thread thread = new Thread(new Runnable() {
            	public void run() {
            		 try {
            			 Login.clear(context);
            			 ServiceMenuLauncher.startMenuSyncService(
            					 context, urlDownload, 0, 0, "",true);
            		 
            		 }
            		 catch (Exception e) {
						}
            	 }
            	 });

            	 thread.start();
	}
}
