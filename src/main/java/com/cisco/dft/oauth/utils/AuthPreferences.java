/*
 * Wraps two SharedPreferences stores: the app's default preferences, cached in a static field and
 * wiped by the AuthUtils logout methods, and a private file named by AuthConstants.KEY_AUTH_PREF
 * that holds the remembered user name and boolean flags. Because these are separate files,
 * clearing the default preferences leaves the remembered user and flags in place.
 */
package com.cisco.dft.oauth.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AuthPreferences {

	private static SharedPreferences prefs;

	/**
	 * The instance from the first call is returned to every later caller, whatever context it
	 * passes.
	 */
	public static SharedPreferences getInstance(Context ctx) {

		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		}

		return prefs;
	}
	
	// Only the user name is stored in the preferences; no other
	// credential info is stored here
	
	public static void setRememberUser(Context ctx, String id,
			boolean isRemember) {
		SharedPreferences pref = ctx.getSharedPreferences(
				AuthConstants.KEY_AUTH_PREF, 0);
		SharedPreferences.Editor editor = pref.edit();

		if (isRemember) {
			editor.putString(AuthConstants.KEY_REMEMBER_USER, id);
		} else {
			editor.putString(AuthConstants.KEY_REMEMBER_USER, "");
		}
		editor.commit();
	}

	public static String getRememberUser(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(
				AuthConstants.KEY_AUTH_PREF, 0);
		// "" means both "not remembered" and "never set".
		String value=prefs.getString(AuthConstants.KEY_REMEMBER_USER, "");
		return value;
	}
	
	public static void saveKeyInfo(Context ctx, String key, boolean value) {
		SharedPreferences pref = ctx.getSharedPreferences(
				AuthConstants.KEY_AUTH_PREF, 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getKeyInfo(Context ctx, String KEY) {
		SharedPreferences prefs = ctx.getSharedPreferences(
				AuthConstants.KEY_AUTH_PREF, 0);
		// Keys never saved read as false.
		return prefs.getBoolean(KEY, false);
	}
	

}
