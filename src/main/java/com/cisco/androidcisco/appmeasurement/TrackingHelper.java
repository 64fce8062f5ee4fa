package com.cisco.androidcisco.appmeasurement;

import android.app.Activity;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * App Measurement (Adobe Mobile) calls of the splash screen. eVars and props are set directly
 * through the "&&vN" and "&&cN" context data keys.
 */
public class TrackingHelper {

	public static void configureAppMeasurement(Activity activity) {
		Config.setContext(activity.getApplicationContext());
	}

	public static void trackAppEvent(String eventName) {
		Analytics.trackAction(eventName, null);
	}

	public static void trackAppeVar(int index, String value) {
		Analytics.trackAction("eVar" + index, contextData("&&v" + index, value));
	}

	public static void trackAppProp(int index, String value) {
		Analytics.trackAction("prop" + index, contextData("&&c" + index, value));
	}

	private static Map<String, Object> contextData(String key, String value) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(key, value);
		return data;
	}
}
