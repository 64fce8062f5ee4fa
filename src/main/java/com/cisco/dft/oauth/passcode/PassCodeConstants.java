/*
 * Shared constants for the passcode screens. They include a request code and a result-extra key
 * for callers, preference file and key names used by PassCodeUtils, and the header prompts shown
 * by Passcode and ChangePasscode.
 */
package com.cisco.dft.oauth.passcode;

public class PassCodeConstants {

	public static final int REQUEST_PASSCODE_CHECK = 1;
	public static final String KEY_PASSCODE_MATCH_FLAG = "Passcode Match Flag";

	/**
	 * Name of the SharedPreferences file; the KEY_ strings that follow are entries inside it.
	 */
	static final String KEY_PREFERENCE_NAME = "passcode";
	static final String KEY_PREFERENCE_PASSCODE_ENABLE = "Enable Disable";
	static final String KEY_PASSCODE_VALUE = "PIN Value";
	static final String KEY_FIRST_TIME_USER = "First Time User";
	static final String KEY_PASSCODE_STATUS = "Passcode Status";
	static final String KEY_LOGIN_STATUS = "Login Status";
	public static final String KEY_IS_DESTROY = "isdestroyed";
	public static final String KEY_BG_TIME = "backgroundtime";
	public static final String KEY_IS_FIRSTOPEN = "isfirstopen";
	public static final String KEY_FIRST_TIME_MULTI_USER = "First Time Multi User";

	/**
	 * Header prompts. ChangePasscode compares its header against these, ignoring case, to pick the
	 * next step, so changing a text also changes what it matches.
	 */
	static final String MSG_RE_ENTER_PASSWORD = "Re-enter your passcode";
	static final String MSG_ENTER_PASSWORD = "Enter your passcode";
	static final String MSG_NEW_PASSCODE = "Set your new passcode";
	static final String MSG_DID_NOT_MATCH = "Passcode did not match. Please try again.";
	static final String MSG_INVALID = "Invalid Passcode. Please try again.";
	static final String MSG_CURRENT_PASSWORD = "Enter your current passcode";
	static final String MSG_SET_PASSCODE = "For security purposes, set your passcode";
}
