/*
 * Checks login input: two methods return a display message for an empty field or "" otherwise, and
 * validateAuthInfo returns the AuthStatusCode of the first check that fails.
 */
package com.cisco.dft.oauth.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validate {
	public enum AuthStatusCode {
		NameEmpty,
		PWDEmpty,
		PWDINVALIDCHAR, 
		PWD_INVALID_LENGTH,
		PWD_NO_LOWER_UPPER_NUMBER,
		USERNAME_PWD_VALID,
	}

	public static String validateUserName(String val) {
		String errorMsg = "";
		// A null argument throws NullPointerException; only length 0 counts as empty, so " "
		// passes.
		if (val.length() == 0) {
			errorMsg = "Enter UserName";
		}
		return errorMsg;
	}

	public static String validatePassword(String val) {
		String errorMsg = "";
		if (val.length() == 0) {
			errorMsg = "Enter Password";
		}
		return errorMsg;
	}

   public static AuthStatusCode validateAuthInfo(String uid, String pswd) {
		
		boolean isUpperCasePresent = false;
		boolean isLowerCaseCharPresent = false;
		int isNumericCharPresentCount = 0;
	    
		if (uid == null || uid.length() == 0 ) {
			return AuthStatusCode.NameEmpty;
		}
		
		if (pswd == null || pswd.length() == 0 ) {
			return AuthStatusCode.PWDEmpty;
		}
		
		// Emptiness is tested first, so an empty password reports PWDEmpty rather than
		// PWD_INVALID_LENGTH.
		if ((pswd != null && pswd.length() < 8)) {
			return AuthStatusCode.PWD_INVALID_LENGTH;
		}
		   
		Pattern p = Pattern.compile("[A-Z]");
		Matcher m = p.matcher(pswd);
		isUpperCasePresent = m.find();
		if (isUpperCasePresent == false) {
			// The counter tallies missing character classes, and only a password lacking all three
			// is rejected: "abcdefgh" counts 2 and passes, "########" counts 3 and fails.
			isNumericCharPresentCount++;
		}

		Pattern regex = Pattern.compile("[a-z]");
		Matcher m1 = regex.matcher(pswd);
		isLowerCaseCharPresent = m1.find();
		if (isLowerCaseCharPresent != true) {
			isNumericCharPresentCount++;
		}    

		Pattern regex2 = Pattern.compile("[0-9]");
		Matcher m2 = regex2.matcher(pswd);
		boolean isNumericCharPresent = m2.find();
		if (isNumericCharPresent != true) {
			isNumericCharPresentCount++;
		}
		
		if (isNumericCharPresentCount > 2) {
			return AuthStatusCode.PWD_NO_LOWER_UPPER_NUMBER;
		}

		// Commas in the class are literal, so "<", ">", "@", "#", space and "," are refused;
		// "Passw0rd@" gives PWDINVALIDCHAR.
		Pattern p3 = Pattern.compile("[<,>,@,#, ]");
		Matcher m3 = p3.matcher(pswd);
		boolean isMatched = m3.find();
		
		if (isMatched) {
			return AuthStatusCode.PWDINVALIDCHAR;
		}
		
		return AuthStatusCode.USERNAME_PWD_VALID;

	}

}
