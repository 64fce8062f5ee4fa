/*
 * User-visible strings for the fingerprint and password prompts, plus a VERBOSE switch for console
 * output. FingerPrintAuthentication shows FP_DESC, TOUCH_SENSOR and FP_SUCCESS in its dialog, and
 * MSG_PERMISSION_DENIED, MSG_REGISTER_FP and MSG_LOC_NOT_SETUP as toasts.
 */
package com.cisco.dft.oauth.fingerprint;

public class Constants {
	 public static final String FP_PWD_DESC = "Enter your store password to continue" ;
	 public static final String FP_NOT_RECOG = "Fingerprint not recognized. Try again";
	 public static final String FP_USE_FEATURE = "Use fingerprint in the future" ;
	 public static final String FP_USE_AUTH_TITLE = "Use fingerprint to authenticate" ;
	 public static final String FP_SUCCESS = "Fingerprint recognized";
	 public static final String FP_DESC =  "Confirm fingerprint to continue";
	 public static final String FP_ENROLLED_DESC =  "A new fingerprint was added to this device, so your password is required";
	 public static final String CANCEL = "Cancel";
	 public static final String SIGN_IN = "Sign in";
	 public static final String MSG_PERMISSION_DENIED =  "Permission Denied";
	 public static final String MSG_REGISTER_FP = "Go to 'Settings -> Security -> Fingerprint' and register at least one fingerprint";
	 public static final String MSG_FAILED_ENCRYPT =  "Failed to encrypt the data with the generated key. Retry the purchase";
	 public static final String MSG_LOC_NOT_SETUP =  "Secure lock screen hasn't set up.\nGo to 'Settings -> Security -> Fingerprint' to set up a fingerprint";
	 public static final String OK = "OK";
	 public static final String USE_PWD = "Use password";
	 public static final String PWD = "password";
	 public static final String PURCHASE = "purchase";
	  
	 /**
	  * FP_HINT and TOUCH_SENSOR hold the same text, as do FP_NOT_RECOG and FP_NOT_RECOGNIZED.
	  */
	 public static final String FP_HINT = "Touch sensor";
	 public static final String TOUCH_SENSOR = "Touch sensor";
	 public static final String FP_NOT_RECOGNIZED = "Fingerprint not recognized. Try again";
	 
	 /**
	  * When true, processAuthentication prints a line to standard output if the cipher cannot be
	  * initialised.
	  */
	 public static final boolean VERBOSE = true;

	}
