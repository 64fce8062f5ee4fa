/*
 * Turns screen-level calls into DataDroid Request objects: each public method picks a fixed type
 * number and puts in the arguments that operation needs. Most requests carry only a download URL
 * and a parent channel id, through urlRequest. The video list carries search terms and paging
 * instead, the menu carries a URL and an update flag, and the data source count carries nothing.
 * Nothing is sent here: callers hand the returned Request to the request manager.
 */
package com.cisco.androidcisco.data.factory;

import com.cisco.androidcisco.utils.ServiceArguments;
import com.foxykeep.datadroid.requestmanager.Request;

/**
 * Builds the requests RestService runs. The type numbers are the cases of
 * RestService.getOperationForType; the keys are the ones each operation reads back.
 */
public final class RequestFactory {

	/**
	 * Type numbers must stay distinct, since the type alone decides which operation runs the
	 * request.
	 */
	private static final int REQUEST_HOME_LIST = 1;
	private static final int REQUEST_RSS_FEED = 2;
	private static final int REQUEST_VIDEO_LIST = 3;
	private static final int REQUEST_DATA_SOURCE_LIST = 4;
	private static final int REQUEST_MENU = 5;
	private static final int REQUEST_PRODUCT_GROUP = 6;
	private static final int REQUEST_PRODUCT_CATEGORY = 7;
	private static final int REQUEST_PRODUCT_SUB_CATEGORY = 8;
	private static final int REQUEST_HOME_LIST_TAB = 9;
	private static final int REQUEST_DATA_SOURCE_COUNT = 10;
	private static final int REQUEST_PRODUCT_A_Z = 11;

	private RequestFactory() {
	}

	/**
	 * Every URL-based request goes through here, so they all carry the same two keys under the
	 * same names.
	 */
	private static Request urlRequest(int type, String url, String parentId) {
		Request request = new Request(type);
		request.put(ServiceArguments.URL_DOWNLOAD, url);
		request.put(ServiceArguments.CHANNEL_PARENT_ID, parentId);
		return request;
	}

	public static Request getHomeListRequest(String url, String parentId) {
		return urlRequest(REQUEST_HOME_LIST, url, parentId);
	}

	public static Request getRssFeedRequest(String url, String parentId) {
		return urlRequest(REQUEST_RSS_FEED, url, parentId);
	}

	public static Request getVideoListRequest(String tags, String token, String parentId,
			String searchOptions, int page, boolean loadMore) {
		Request request = new Request(REQUEST_VIDEO_LIST);
		request.put(ServiceArguments.TAGS, tags);
		request.put(ServiceArguments.TOKEN, token);
		request.put(ServiceArguments.CHANNEL_PARENT_ID, parentId);
		request.put(ServiceArguments.SEARCH_OPTIONS, searchOptions);
		// Unlike the URL requests, this one carries no download URL; the page number goes in as an
		// int and the load-more flag as a boolean.
		request.put(ServiceArguments.PAGE_NUMBER, page);
		request.put(ServiceArguments.IS_LOAD_MORE, loadMore);
		return request;
	}

	public static Request getDataSourceListRequest(String url, String parentId) {
		return urlRequest(REQUEST_DATA_SOURCE_LIST, url, parentId);
	}

	public static Request getMenuRequest(String url, Boolean isUpdate) {
		Request request = new Request(REQUEST_MENU);
		request.put(ServiceArguments.URL_DOWNLOAD, url);
		// A null isUpdate is stored as false, so the operation always reads a plain boolean: null
		// gives false, Boolean.TRUE gives true.
		request.put(ServiceArguments.IS_UPDATE, isUpdate != null && isUpdate);
		return request;
	}

	public static Request getProductGroupRequest(String url, String parentId) {
		return urlRequest(REQUEST_PRODUCT_GROUP, url, parentId);
	}

	public static Request getProductCategoryRequest(String url, String parentId) {
		return urlRequest(REQUEST_PRODUCT_CATEGORY, url, parentId);
	}

	public static Request getProductSubCategoryRequest(String url, String parentId) {
		return urlRequest(REQUEST_PRODUCT_SUB_CATEGORY, url, parentId);
	}

	public static Request getHomeListTabRequest(String url, String parentId) {
		return urlRequest(REQUEST_HOME_LIST_TAB, url, parentId);
	}

	public static Request getDataSourceCountRequest() {
		return new Request(REQUEST_DATA_SOURCE_COUNT);
	}

	public static Request getProduct_A_Z(String url, String parentId) {
		return urlRequest(REQUEST_PRODUCT_A_Z, url, parentId);
	}
}
