/*
 * Static helpers around the private "passcode" SharedPreferences file. The file holds the stored
 * passcode, first-time flags, an enabled flag and a background timestamp in epoch seconds. Setters
 * write through commit, and getters fall back to defaults when a key is absent.
 * requiresPassCodeScreen combines the timestamp with a timeout from AuthConstants and the
 * in-memory showPasscode flag to decide whether a lock screen is due; its read of the timestamp
 * also resets the first-open flag.
 */
package com.cisco.dft.oauth.passcode;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.cisco.dft.oauth.fingerprint.FingerPrintUtils;
import com.cisco.dft.oauth.utils.AuthConstants;

import java.util.List;

public class PassCodeUtils {

    /**
     * Process-wide flag; while it is true, requiresPassCodeScreen answers true whatever the
     * timestamp, and clearPassCodeValues sets it back to true.
     */
    public static boolean showPasscode = true;

    /**
     * Ignores the context and returns the AuthConstants setting.
     */
    public static boolean isPassCodeConfigured(Context context) {
        return AuthConstants.IS_ENABLE_PASSCODE;
    }

    public static boolean isFingerPrintConfigured(Context context) {
        return AuthConstants.IS_ENABLE_FINGER_PRINT;
    }

    /**
     * True only when both passcode and fingerprint are enabled in AuthConstants.
     */
    public static boolean isMultiSecurityEnabled(Context context) {


        return AuthConstants.IS_ENABLE_PASSCODE
                && AuthConstants.IS_ENABLE_FINGER_PRINT;
    }

    /**
     * Mode 0 is MODE_PRIVATE. Clearing removes every key in the file, so the passcode, first-time
     * flags, status and background time all return to their defaults.
     */
    public static void clearPassCodeValues(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PassCodeConstants.KEY_PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = preferences.edit();

        editor.clear();

        editor.commit();

        showPasscode = true;
    }

    public static boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the top task: it returns true when the top activity belongs to another
        // package, and false for our own package or an empty list.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    static void savePassCode(Context context, String pin) {
        SharedPreferences preferences = context.getSharedPreferences(
                PassCodeConstants.KEY_PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PassCodeConstants.KEY_PASSCODE_VALUE, pin);
        editor.commit();
    }

    static String getPassCode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PassCodeConstants.KEY_PREFERENCE_NAME, 0);
        // Returns an empty string when no passcode has been saved.
        return preferences.getString(PassCodeConstants.KEY_PASSCODE_VALUE, "");
    }

    static void setFirstTimeUserFlag(Context context, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences(
                PassCodeConstants.KEY_PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PassCodeConstants.KEY_FIRST_TIME_USER, flag);
        editor.commit();
    }

    static boolean getFirstTimeUserFlag(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PassCodeConstants.KEY_PREFERENCE_NAME, 0);
        // Defaults to true, so before any passcode is saved Passcode starts in set-up mode.
        return preferences.getBoolean(PassCodeConstants.KEY_FIRST_TIME_USER,
                true);

    }

    public static void enablePasscode(Context context, boolean flag,
                                      String tag) {
        SharedPreferences preferences = context.getSharedPreferences(
                PassCodeConstants.KEY_PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(PassCodeConstants.KEY_PASSCODE_STATUS, flag);
        editor.commit();
    }

    public static boolean isPasscodeEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PassCodeConstants.KEY_PREFERENCE_NAME, 0);
        // Defaults to false when the status has never been written.
        return preferences.getBoolean(PassCodeConstants.KEY_PASSCODE_STATUS,
                false);
    }

    /**
     * Records the current time in seconds and sets the first-open flag, but only when isClosed is
     * true; false writes nothing.
     */
    public static void setBackgroundTime(Context context, boolean isClosed) {
        if (isClosed) {
            SharedPreferences preferences = context.getSharedPreferences(
                    PassCodeConstants.KEY_PREFERENCE_NAME, 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(PassCodeConstants.KEY_BG_TIME,
                    System.currentTimeMillis() / 1000L);
            editor.putBoolean(PassCodeConstants.KEY_IS_FIRSTOPEN, isClosed);
            editor.commit();
        }
    }

    /**
     * Not a pure read: besides returning the stored seconds (0 if absent), it sets the first-open
     * flag to false.
     */
    public static long getBackgroundTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PassCodeConstants.KEY_PREFERENCE_NAME, 0);
        long backgroundtime = preferences.getLong(PassCodeConstants.KEY_BG_TIME, 0);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PassCodeConstants.KEY_IS_FIRSTOPEN, false);
        editor.commit();

        return backgroundtime;
    }


    /**
     * The timeout in seconds comes from the fingerprint or the passcode constant, depending on
     * what FingerPrintUtils reports. Example: stored 1000, timeout 300 and now 1200 give 1300 <
     * 1200, which is false, so no screen unless showPasscode is set; at now 1400 the result is
     * true. A stored time of 0 leaves only the timeout to compare with the current epoch seconds,
     * and a timeout of 0 forces the screen.
     */
    public static boolean requiresPassCodeScreen(Context ctx) {

        long backgroundTime, timeout;

        if(FingerPrintUtils.isShowFingerPrintScreen(ctx)){
            timeout=AuthConstants.FINGER_PRINT_INACTIVE_TIME;
        }else{
            timeout=AuthConstants.PASSCODE_INACTIVE_TIME;
        }
        // Getting the activity background time
        backgroundTime = getBackgroundTime(ctx);
        // Adding timeout value to background time
        backgroundTime = backgroundTime + timeout;
        // Getting the current time
        long current_time = System.currentTimeMillis() / 1000L;

        // Checking the timeout plus background time is less than current time
        return (showPasscode || timeout==0 || (backgroundTime < current_time));

    }




    /**
     * Overload that stores 0 as the background time and sets the first-open flag, so the next
     * requiresPassCodeScreen compares only the timeout against the current seconds.
     */
    public static void setBackgroundTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PassCodeConstants.KEY_PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(PassCodeConstants.KEY_BG_TIME,
                0);
        editor.putBoolean(PassCodeConstants.KEY_IS_FIRSTOPEN, true);
        editor.commit();
    }

    public static void setFirstTimeMultiUserFlag(Context context, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences(
                PassCodeConstants.KEY_PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PassCodeConstants.KEY_FIRST_TIME_MULTI_USER, flag);
        editor.commit();
    }

    public static boolean getFirstTimeMultiUserFlag(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PassCodeConstants.KEY_PREFERENCE_NAME, 0);
        // Defaults to true until it is set otherwise.
        return preferences.getBoolean(PassCodeConstants.KEY_FIRST_TIME_MULTI_USER, true);

    }

    /**
     * Removing the key makes getBackgroundTime return 0, the same as the zero written by
     * setBackgroundTime(Context).
     */
    public static void clearBackgroundTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PassCodeConstants.KEY_PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = preferences.edit();

        editor.remove(PassCodeConstants.KEY_BG_TIME);

        editor.commit();
    }
}
