package com.cisco.androidcisco;

import android.app.Application;
import android.content.Context;

import com.cisco.androidcisco.utils.GlobalSettings;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.piwik.sdk.Piwik;

import java.util.HashMap;

/**
 * Keeps the application context for code that has none at hand, and the analytics trackers that
 * GAManager reports to.
 */
public class CiscoApplication extends Application {

	/**
	 * Google Analytics property the app reports to (no id is given anywhere in the app).
	 */
	private static final String GA_PROPERTY_ID = "UA-00000000-1";

	public enum TrackerName {
		APP_TRACKER
	}

	private static Context context;

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	private org.piwik.sdk.Tracker piwikTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(GA_PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}

	public synchronized org.piwik.sdk.Tracker getPiwikTracker() {
		if (piwikTracker == null) {
			piwikTracker = Piwik.getInstance(this).newTracker(GlobalSettings.PIWIK_URL, GlobalSettings.PIWIK_SITE_ID);
		}
		return piwikTracker;
	}
}
