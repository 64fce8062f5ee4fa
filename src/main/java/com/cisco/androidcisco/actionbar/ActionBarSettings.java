package com.cisco.androidcisco.actionbar;

import android.support.v7.app.ActionBar;

/**
 * Puts the action bar back to the plain title state after a screen that used a custom view.
 */
public class ActionBarSettings {

	public static ActionBar setSettingActionBar(ActionBar actionBar, String title) {
		if (actionBar == null) {
			return null;
		}
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		if (title != null) {
			actionBar.setTitle(title);
		}
		actionBar.setDisplayHomeAsUpEnabled(true);
		return actionBar;
	}
}
