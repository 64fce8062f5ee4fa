/*
 * Static checks that decide whether the fingerprint screen should appear, combining a fingerprint
 * setting from PassCodeUtils, the platform level and sensor hardware, and a stored preference.
 * isShowFingerPrintScreen joins the support check with the "fp" flag; enrollment is checked
 * separately by isEnrolledFingerPrint.
 */
package com.cisco.dft.oauth.fingerprint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.PowerManager;

import com.cisco.dft.oauth.passcode.PassCodeUtils;
import com.cisco.dft.oauth.utils.AuthPreferences;

@SuppressLint("NewApi")
public class FingerPrintUtils {

	public static boolean isScreenOn(Context ctx) {
		PowerManager pm = (PowerManager) ctx
				.getSystemService(Context.POWER_SERVICE);

		return pm.isScreenOn();
	}

	public static boolean isDeviceSupportFingerPrint(Context ctx) {

		boolean isSupport = false;
		// Returns false when fingerprint is not configured, before any system service is queried.
		if(!PassCodeUtils.isFingerPrintConfigured(ctx) ){
			return isSupport;
		}
		// FingerprintManager exists only from API 23, so below that support is false; enrollment
		// is not checked here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			FingerprintManager fm = (FingerprintManager) ctx
					.getSystemService(Context.FINGERPRINT_SERVICE);

			if (fm.isHardwareDetected() == false) {
				isSupport = false;
			} else {
				isSupport = true;
			}
		} else {
			isSupport = false;
		}
		return isSupport;
	}

	public static boolean isEnrolledFingerPrint(Context ctx) {
		FingerprintManager fm = (FingerprintManager) ctx
				.getSystemService(Context.FINGERPRINT_SERVICE);
		return  fm.hasEnrolledFingerprints();
		
	}
	
	public static boolean isShowFingerPrintScreen(Context ctx) {
		return isDeviceSupportFingerPrint(ctx) && AuthPreferences.getKeyInfo(ctx, "fp");
	}
	 
}
