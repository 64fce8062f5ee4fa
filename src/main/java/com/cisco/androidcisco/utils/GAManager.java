/*
 * Turns user actions into single text labels and sends each label to Google Analytics, Adobe
 * Analytics and Piwik. Most public methods build the label from a fixed tag, the caller's text and
 * a login prefix from getLogged, then pass it to SendStatData. SendStatData records the label as a
 * Google screen view, an Adobe action and a Piwik event. SendCurrentView instead goes to
 * SendStatView, which records an Adobe state and a Piwik screen. The Extended methods gather a
 * screen title, an action and a target, but they end in SendStatDataExtended. Both sending paths
 * cast the activity's Application to CiscoApplication, so any other Application class throws
 * ClassCastException.
 */
package com.cisco.androidcisco.utils;

import android.app.Activity;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.cisco.androidcisco.CiscoApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.piwik.sdk.TrackHelper;

public class GAManager {


	/**
	 * Google Analytics, Piwik, Adobe Analytics
	 * 
	 * @param currentActivity
	 */

	public static void SendAcitivityStat(Activity currentActivity) {
		String screenTitle = currentActivity.getTitle().toString();
		// Example: a logged-in user whose type is "partner" on a screen titled "Home" gives
		// "[LOGGED_IN_AS_PARTNER]:Home"; when logged out it gives "[LOGGED_OUT]:Home".
		String screenTitleLogged = getLogged(Login.IsLogin(currentActivity),
				currentActivity)
				+ ":" + screenTitle;
		SendStatData(currentActivity, screenTitleLogged);
	}

	public static void SendCurrentView(Activity currentActivity, String view) {
		String screenTitle = view;
		String screenTitleLogged = getLogged(Login.IsLogin(currentActivity),
				currentActivity)
				+ ":" + screenTitle;
		SendStatView(currentActivity, screenTitleLogged);
	}

	public static void SendBookmarkSave(Activity currentActivity, String name) {
		// There is no colon after the login prefix here, e.g. "[LOGGED_OUT][BOOKMARK_SAVED]:Work".
		String screenTitleLogged = getLogged(Login.IsLogin(currentActivity),
				currentActivity)
				+ "[BOOKMARK_SAVED]:" + name;
		SendStatData(currentActivity, screenTitleLogged);
	}

	public static void SendBookmarkDelete(Activity currentActivity, String name) {
		String screenTitleLogged = getLogged(Login.IsLogin(currentActivity),
				currentActivity)
				+ "[BOOKMARK_DELETED]:" + name;
		SendStatData(currentActivity, screenTitleLogged);
	}

	public static void SendShareAction(Activity currentActivity, String name) {
		String screenTitleLogged = getLogged(Login.IsLogin(currentActivity),
				currentActivity)
				+ "[SHARE_CLICKED]:" + name;
		SendStatData(currentActivity, screenTitleLogged);
	}

	public static void SendLoginInStat(Activity currentActivity, String name) {
		// Login and logout labels carry no login prefix, since the message itself states the new
		// status.
		String screenTitleLogged = "[USER_STATUS_CHANGED]: User logged in as "
				+ name;
		SendStatData(currentActivity, screenTitleLogged);
	}

	public static void SendLoginOutStat(Activity currentActivity) {
		String screenTitleLogged = "[USER_STATUS_CHANGED]: User logged out";
		SendStatData(currentActivity, screenTitleLogged);
	}

	public static void SendVideoPlayStat(Activity currentActivity,
			String videoTitle) {
		String screenTitleLogged = "[VIDEO, "
				+ videoTitle
				+ "]: Started to play";
		SendStatData(currentActivity, getLogged(
				Login.IsLogin(currentActivity), currentActivity)
				+ screenTitleLogged);
	}

	public static void SendProductClickStat(Activity currentActivity,
			String pageTitle, String webLink, boolean ifOpenInApp) {

		String screenTitleLogged = "[WEB_LINK_CLICKED, " + pageTitle
				+ "]: '" + webLink + "' clicked";
		// Here the caller's ifOpenInApp flag, not Login.IsLogin, chooses the prefix. When it is
		// true, getLogged still calls Login.getUserType to fill in "[LOGGED_IN_AS_...]".
		SendStatData(currentActivity, getLogged(ifOpenInApp, currentActivity)
				+ screenTitleLogged);
	}

	public static void SendSendingActionStat(Activity currentActivity,
			String pageTitle, String action, boolean ifOpenInApp) {

		// The label keeps a space before the closing bracket, e.g. "[BUTTON_CLICKED, Home ]:
		// 'Send' clicked". The services receive this exact string, so changing the format changes
		// what they record.
		String screenTitleLogged = "[BUTTON_CLICKED, " + pageTitle
				+ " ]: '" + action + "' clicked";
		SendStatData(currentActivity, getLogged(ifOpenInApp, currentActivity)
				+ screenTitleLogged);
	}

	public static void SendSendingActionSearchStat(Activity currentActivity,
			String pageTitle, String action, boolean ifOpenInApp) {
		String screenTitleLogged = "[SEARCH, " + pageTitle
				+ " ]: " + action;
		SendStatData(currentActivity, getLogged(ifOpenInApp, currentActivity)
				+ screenTitleLogged);
	}

	/**
	 * Builds the login prefix. When IsLog is true the user type is uppercased, so
	 * Login.getUserType must not return null in that case.
	 */
	private static String getLogged(boolean IsLog, Activity currentActivity) {
		if (IsLog)
			return "[LOGGED_IN_AS_" + Login.getUserType(currentActivity).toUpperCase() + "]";
		
		return "[LOGGED_OUT]";
	}

	private static void SendStatData(Activity currentActivity, String data) {
		CiscoApplication application = (CiscoApplication) currentActivity
				.getApplication();

		Log.i("google analytics", data);

		// Google Analytics
		Tracker tracker = application.getTracker(CiscoApplication.TrackerName.APP_TRACKER);
		// setScreenName stays set on the tracker, so the label also applies to later Google hits
		// from this tracker until the next call replaces it.
		tracker.setScreenName(data);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Adobe
		Analytics.trackAction(data, null);

		// piwik
		final org.piwik.sdk.Tracker piwikTracker = application.getPiwikTracker();
		// Before each hit, the user type is stored in Piwik visit custom variable slot 5 under
		// "Role", so the event carries the role current at send time. This calls Login.getUserType
		// even when the user is logged out.
		piwikTracker.setVisitCustomVariable(5, "Role", Login.getUserType(currentActivity));
		// The label becomes the action of an event in the category "app_actions".
		TrackHelper.track().event("app_actions", data).with(piwikTracker);
	}

	private static void SendStatView(Activity currentActivity, String view) {
		CiscoApplication application = (CiscoApplication) currentActivity
				.getApplication();

		Log.i("google analytics view", view);

		// Google Analytics
		Tracker tracker = application.getTracker(CiscoApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(view);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Adobe
		Analytics.trackState(view, null);

		// piwik
		final org.piwik.sdk.Tracker piwikTracker = application.getPiwikTracker();
		piwikTracker.setVisitCustomVariable(5, "Role", Login.getUserType(currentActivity));
		// Unlike SendStatData, Piwik gets a screen whose path is the activity title and whose
		// title is the label. The same view label can therefore appear under different activity
		// paths.
		TrackHelper.track().screen(currentActivity.getTitle().toString()).title(view).with(piwikTracker);
	}

	/**
	 * The Extended methods take the screen name from the activity title and use an empty target
	 * when there is nothing to name.
	 */
	public static void SendAcitivityStartStatExtended(Activity activity) {

		String screenTitle = activity.getTitle().toString();
		String action = "Start";
		String target = "";
		SendStatDataExtended(activity, screenTitle, action, target);
	}

	public static void SendAcitivityStatExtended(Activity activity,
			String action, String target) {

		String screenTitle = activity.getTitle().toString();
		SendStatDataExtended(activity, screenTitle, action, target);
	}

	public static void SendLoginInStatExtended(Activity activity) {
		String screenTitle = activity.getTitle().toString();
		String action = "User signed";
		String target = "";
		SendStatDataExtended(activity, screenTitle, action, target);
	}

	public static void SendLoginOutStatExtended(Activity activity) {
		String screenTitle = activity.getTitle().toString();
		String action = "User logout";
		String target = "";
		SendStatDataExtended(activity, screenTitle, action, target);
	}

	public static void SendSearchStatExtended(Activity activity, String text) {
		String screenTitle = activity.getTitle().toString();
		String action = "SEARCH: ";
		String target = text;
		SendStatDataExtended(activity, screenTitle, action, target);
	}

	public static void SendVideoPlayStatExtended(Activity activity,
			String videoTitle) {
		String screenTitle = activity.getTitle().toString();
		String action = "Started to play: ";
		String target = videoTitle;
		SendStatDataExtended(activity, screenTitle, action, target);
	}

	// Extended statistics are not sent anywhere
	private static void SendStatDataExtended(Activity currentActivity,
			String screenName, String action, String target) {
	}

	/**
	 * A non-static inner class that holds only compile-time constants, so GAManager.Fields.ACTION
	 * and the others can be read without any instance.
	 */
	public class Fields {
		public static final String ACTION = "Action: ";
		public static final String SCREEN_NAME = "Screen name: ";
		public static final String TARGET = "Target: ";
	}
}
