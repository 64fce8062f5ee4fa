/*
 * Turns a broadcast whose extras name a request type and its parameters into one DataDroid request
 * run through RestRequestManager. The REQUEST_TYPE integer picks a RequestFactory builder. The
 * other extras become its arguments: the download URL, the channel parent id, and for some types
 * paging or sync flags. A listener created for each broadcast reports any data, custom or
 * connection error back to the app as an ACTION_RESP broadcast carrying SERVICE_ERROR and a short
 * text, while a finished request sends nothing.
 */
package com.cisco.androidcisco.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cisco.androidcisco.data.factory.RequestFactory;
import com.cisco.androidcisco.data.requestmanager.RestRequestManager;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Extra keys and result codes for the ACTION_RESP broadcast; this class only ever puts
	 * SERVICE_ERROR under RESULT_CODE, with the reason under SERVICE_ERROR_TEXT.
	 */
	public static final String RESULT_CODE = "service_receiver_result_code";
	public static final String EXTRA_PARAMS = "com.cisco.androidcisco.service.MenuSyncService.EXTRA_PARAMS";
	public static final String PARAM_COUNT = "com.cisco.androidcisco.intent.action.param_count";
	public static final int SERVICE_ERROR = 0;
	public static final int SERVICE_FINISHED = 1;
	public static final int SERVICE_AR_FOUND = 2;

	public static final String SERVICE_ERROR_TEXT = "service.error";
	public static final String ACTION_RESP = "com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED";

	public static final int REQUEST_CODE = 123456;
	public static final String REQUEST_TYPE = "com.cisco.androidcisco.requestType";

	private RestRequestManager requestManager;

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();

		// getInt returns 0 when the REQUEST_TYPE extra is missing, and 0 matches no case below, so
		// no request is made.
		int type = bundle.getInt(REQUEST_TYPE);
		// Looked up on every broadcast, since a receiver instance only serves a single onReceive
		// call.
		requestManager = RestRequestManager.from(context);

		// Held in a final local so the anonymous listener can use it to send its error broadcasts.
		final Context cont = context;
		RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {

			@Override
			public void onRequestFinished(Request request, Bundle resultData) {
			}

			// The text passed in ends up under SERVICE_ERROR_TEXT, for example
			// "onRequestConnectionError " with its trailing space.
			void sendBroadcast(String err) {
				Intent intent = new Intent(ACTION_RESP);
				intent.setAction(ACTION_RESP);
				intent.putExtra(RESULT_CODE, SERVICE_ERROR);
				intent.putExtra(SERVICE_ERROR_TEXT, err);

				cont.sendBroadcast(intent);
			}

			void showError(String err) {
				sendBroadcast(err);
			}

			@Override
			public void onRequestDataError(Request request) {
				showError("onRequestDataError ");
			}

			@Override
			public void onRequestCustomError(Request request, Bundle resultData) {
				showError("onRequestCustomError ");
			}

			@Override
			public void onRequestConnectionError(Request request, int statusCode) {
				showError("onRequestConnectionError ");
			}
		};

		// Both extras are read for every type and are null when absent. Type 3 ignores
		// urlDownload, type 5 ignores channelParentId, and type 10 uses neither.
		String urlDownload = bundle.getString("URL_DOWNLOAD");
		String channelParentId = bundle
				.getString("CHANNEL_PARENT_ID");

		Request request;

		// Request types are the ones handled by RestService
		switch (type) {
		// Each case builds the request for its type and hands it to the manager with the shared
		// listener; an unmatched type builds nothing.
		case 1:
			request = RequestFactory.getHomeListRequest(urlDownload,
					channelParentId);
			requestManager.execute(request, requestListener);
			break;
		case 2:
			request = RequestFactory.getRssFeedRequest(urlDownload,
					channelParentId);
			requestManager.execute(request, requestListener);
			break;
		case 3:

			// Logs the wall-clock time at which the video list request is issued, under the
			// "VideoService" tag.
			long time = System.currentTimeMillis();
			Date date = new Date(time);
			Log.i("VideoService", "RequestFactory " + date.toString());

			String tagsUrl = bundle.getString("TAGS");
			String tokenUri = bundle.getString("TOKEN");
			// Paging extras default to page 0 and false when absent.
			int pageNumber = bundle.getInt("PAGE_NUMBER", 0);
			boolean isLoadMore = bundle
					.getBoolean("IS_LOAD_MORE", false);
			String tabType = bundle.getString("search_options");
			request = RequestFactory.getVideoListRequest(tagsUrl, tokenUri,
					channelParentId, tabType, pageNumber, isLoadMore);
			requestManager.execute(request, requestListener);
			break;
		case 4:
			request = RequestFactory.getDataSourceListRequest(urlDownload,
					channelParentId);
			requestManager.execute(request, requestListener);
			break;
		case 5:
			// getBoolean yields false when IS_UPDATE is missing, and the value is boxed into a
			// Boolean before it reaches getMenuRequest.
			Boolean firstTimeSync = bundle.getBoolean("IS_UPDATE");
			request = RequestFactory.getMenuRequest(urlDownload, firstTimeSync);
			requestManager.execute(request, requestListener);
			break;
		case 6:
			request = RequestFactory.getProductGroupRequest(urlDownload,
					channelParentId);
			requestManager.execute(request, requestListener);
			break;
		case 7:
			request = RequestFactory.getProductCategoryRequest(urlDownload,
					channelParentId);
			requestManager.execute(request, requestListener);
			break;
		case 8:
			request = RequestFactory.getProductSubCategoryRequest(urlDownload,
					channelParentId);
			requestManager.execute(request, requestListener);
			break;
		case 9:
			request = RequestFactory.getHomeListTabRequest(urlDownload,
					channelParentId);
			requestManager.execute(request, requestListener);
			break;
		case 10:
			request = RequestFactory.getDataSourceCountRequest();
			requestManager.execute(request, requestListener);
			break;
		case 11:
			request = RequestFactory.getProduct_A_Z(urlDownload,
					channelParentId);
			requestManager.execute(request, requestListener);
			break;
		}

	}
}
