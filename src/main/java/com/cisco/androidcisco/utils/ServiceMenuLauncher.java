/*
 * Starts a menu request through the DataDroid request manager. It builds the request from the url
 * and update flag with RequestFactory and runs it with a listener. On a data, custom or connection
 * error, the listener logs the error and broadcasts MESSAGE_PROCESSED with result code 0.
 */
package com.cisco.androidcisco.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cisco.androidcisco.data.factory.RequestFactory;
import com.cisco.androidcisco.data.requestmanager.RestRequestManager;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

public class ServiceMenuLauncher {
	/**
	 * Static and replaced on every call, so it always holds the manager for the most recent
	 * caller's context.
	 */
	private static RestRequestManager requestManager;

	public static void startMenuSyncService(Context context, String url,
			int attr, int backAttr, String currentModel, Boolean isUpdate) {
		requestManager = RestRequestManager.from(context);
		Context cont = context;

		RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
			@Override
			public void onRequestFinished(Request request, Bundle resultData) {
			}

			void sendBroadcast() {
				Intent broadcastIntent = new Intent();
				broadcastIntent
						.setAction("com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// All three error types send the same code 0, so a receiver cannot tell them
				// apart.
				broadcastIntent.putExtra(
						"service_receiver_result_code",
						0);

				cont.sendBroadcast(broadcastIntent);

			}

			void showError() {
				sendBroadcast();
			}

			@Override
			public void onRequestDataError(Request request) {
				Log.v("cisco_error", "onRequestDataError" + request.toString());
				showError();
			}

			@Override
			public void onRequestCustomError(Request request, Bundle resultData) {
				Log.v("cisco_error", "onRequestCustomError"
						+ request.toString() +  resultData.toString());
				showError();
			}

			@Override
			public void onRequestConnectionError(Request request, int statusCode) {
				Log.v("cisco_error", "onRequestConnectionError"
						+ request.toString() +  String.valueOf(statusCode));
				showError();
			}
		};

		// Of the arguments, only url and isUpdate reach the request.
		Request request = RequestFactory.getMenuRequest(url, isUpdate);
		// Start the request
		requestManager.execute(request, requestListener);
	}
}
