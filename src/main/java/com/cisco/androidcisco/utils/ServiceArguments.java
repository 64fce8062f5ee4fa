/*
 * Defines public string constants for callers to share as keys; each value equals its name, except
 * SEARCH_OPTIONS, which is lower case.
 */
package com.cisco.androidcisco.utils;

public class ServiceArguments {

	public static final String SEARCH_OPTIONS = "search_options";
	public static final String PAGE_NUMBER = "PAGE_NUMBER";
	public static final String URL_DOWNLOAD = "URL_DOWNLOAD";
	public static final String TAGS = "TAGS";
	public static final String CHANNEL_PARENT_ID = "CHANNEL_PARENT_ID";
	public static final String IS_UPDATE = "IS_UPDATE";
	public static final String TOKEN = "TOKEN";
	public static final String IS_LOAD_MORE = "IS_LOAD_MORE";
		    
}
