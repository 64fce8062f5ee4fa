package com.cisco.androidcisco.utils;

import android.content.Context;

import com.cisco.androidcisco.CiscoApplication;
import com.cisco.dft.oauth.utils.AuthUtils;

/**
 * Network checks for the app; the sign-in library's AuthUtils does the work.
 */
public class NetHelper {

	public static boolean haveNetworkConnection(Context context) {
		return AuthUtils.isNetworkAvailable(context);
	}

	public static boolean isNetworkConnected() {
		return AuthUtils.isNetworkAvailable(CiscoApplication.getContext());
	}
}
