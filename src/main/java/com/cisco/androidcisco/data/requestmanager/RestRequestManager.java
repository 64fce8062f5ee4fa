package com.cisco.androidcisco.data.requestmanager;

import android.content.Context;

import com.cisco.androidcisco.service.RestService;
import com.foxykeep.datadroid.requestmanager.RequestManager;

/**
 * The one DataDroid request manager of the app; its requests run in RestService.
 */
public final class RestRequestManager extends RequestManager {

	private static RestRequestManager sInstance;

	public static synchronized RestRequestManager from(Context context) {
		if (sInstance == null) {
			sInstance = new RestRequestManager(context);
		}
		return sInstance;
	}

	private RestRequestManager(Context context) {
		super(context.getApplicationContext(), RestService.class);
	}
}
