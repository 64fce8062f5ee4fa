/*
 * Holds the app's fixed configuration: service endpoints, query fragments that callers join around
 * their own values, preference keys, user-facing error text, analytics settings and timing
 * intervals. All members are compile-time constants, so Java copies their values into the classes
 * that use them. A change here therefore only takes effect once those classes are recompiled too.
 * The private constructor keeps the class from being instantiated.
 */
package com.cisco.androidcisco.utils;

public class GlobalSettings {

	static public final int VIDEO_PAGE_SIZE = 20;

	static public final String VIDEOS_URL = "http://api.brightcove.com/services/library";
	static public final String SEARCH_LINK = "http://cloudapi.vendor.example:8089/api/search";
	static public final String GCM_REGISTER_LINK = "http://push.vendor.example:8090/api/devices/anonimous/register";
	static public final String GCM_PUSH_STATUS_LINK = "http://push.vendor.example:8090/api/push/status";
	static public final String GCM_UPDATE_DEVICE_LINK = "http://push.vendor.example:8090/api/devices/anonimous/update";
	static public final String DOWNLOAD_DESCRIPTION = "Acme (My Bookmarks)";

	/**
	 * Ends in "?", so callers append their own query parameters directly.
	 */
	public static final String HOME_FEEDS_LINK = "http://cloudapi2.vendor.example:8093/api/combinesources?";
	public static final String HOME_FEEDS_LINK_CATEGORIZED = "http://cloudapi2.vendor.example:8093/api/sources/newsfeed_categorized";

	/**
	 * Joined as PRODUCT_IMAGE_LINK + product id + PRODUCT_IMAGE_LINK_END + thumbnail value; the
	 * end fragment's leading "&" relies on the "?" already in the first part.
	 */
	public static final String PRODUCT_IMAGE_LINK = "http://cloudapi2.vendor.example:8094/image?productid=";
	public static final String PRODUCT_IMAGE_LINK_END = "&thumbnail=";

	/**
	 * Likewise, the category image link takes a category, then this fragment and a sub-category.
	 */
	public static final String PRODUCT_SUB_CATEGORY_IMAGE_LINK = "&subcategory=";
	public static final String PRODUCT_CATEGORY_IMAGE_LINK = "http://cloudapi2.vendor.example:8094/image?category=";

	/**
	 * Every rows value in these search strings is 2147483647, which is Integer.MAX_VALUE, the
	 * largest row count an int can express.
	 */
	public static final String PRODUCT_GROUP_LINK = "http://searchservice.vendor.example/search?appID=YOUR_APP_ID&start=0&rows=2147483647&fq=cid:176&fl=thumbnail&fl=iaCategory_meta&fl=iaSubCategory_meta&sort=iaCategory_meta%20asc&q=*&group=true&group.field=iaCategory_meta&group.sort=thumbnail%20desc";
	public static final String PRODUCT_CATEGORY_BEGIN_LINK = "http://searchservice.vendor.example/search?appID=YOUR_APP_ID&start=0&rows=2147483647&fq=cid:176&fq=iaCategory_meta:";
	public static final String PRODUCT_CATEGORY_END_LINK = "&fl=thumbnail&fl=iaCategory_meta&fl=iaSubCategory_meta&sort=iaSubCategory_meta%20asc&q=*&group=true&group.field=iaSubCategory_meta&group.sort=thumbnail%20desc";
	/**
	 * Joined as BEGIN + category + MIDDLE + sub-category + END. For example, "Routers" and "Edge"
	 * give "...fq=iaCategory_meta:(Routers)&fq=iaSubCategory_meta:(Edge)&fq=cid:176&q=*", with
	 * each parenthesis opened in one fragment closed by the next.
	 */
	public static final String PRODUCT_SUB_CATEGORY_BEGIN_LINK = "http://searchservice.vendor.example/search?appID=YOUR_APP_ID&start=0&rows=2147483647&fq=iaCategory_meta:(";
	public static final String PRODUCT_SUB_CATEGORY_MIDDLE_LINK = ")&fq=iaSubCategory_meta:(";
	public static final String PRODUCT_SUB_CATEGORY_END_LINK = ")&fq=cid:176&q=*";

	public static final String PRODUCT_CATEGORY_SEARCH_BEGIN = "http://searchservice.vendor.example/search?appID=YOUR_APP_ID&start=0&rows=2147483647&fq=cid:176&fq=iaCategory_meta:";
	public static final String PRODUCT_CATEGORY_SEARCH_END = "&q=*";
	public static final String PRODUCT_SUB_CATEGORY_SEARCH_BEGIN = "http://searchservice.vendor.example/search?appID=YOUR_APP_ID&start=0&rows=2147483647&fq=iaCategory_meta:(";
	public static final String PRODUCT_SUB_CATEGORY_SEARCH_MIDDLE = ")&fq=iaSubCategory_meta:(";
	/**
	 * Ends with "q=title:", so the search text appended after it becomes the value of the title
	 * field query.
	 */
	public static final String PRODUCT_SUB_CATEGORY_SEARCH_END = ")&fq=cid:176&q=title:";

	/**
	 * Search text goes between BEGIN and END and lands in the query string as is, so it must
	 * already be URL-encoded. A raw "&" would end the q parameter early.
	 */
	public static final String ALL_PRODUCT_SEARCH_BEGIN_LINK = "http://searchservice.vendor.example/search?q=";
	public static final String ALL_PRODUCT_SEARCH_END_LINK = "&fl=id,thumbnail,iaCategory_meta,iaSubCategory_meta,title,url&rows=2147483647&sort=iaCategory_meta+ASC%2CiaSubCategory_meta+ASC%2Ctitle+ASC&appID=YOUR_APP_ID&fq=cid:176";
	public static final String ALL_PRODUCT_LINK = "http://searchservice.vendor.example/search?q=*&fl=id,thumbnail,iaCategory_meta,iaSubCategory_meta,title,url&rows=2147483647&sort=iaCategory_meta+ASC%2CiaSubCategory_meta+ASC%2Ctitle+ASC&appID=YOUR_APP_ID&fq=cid:176";

	static public final String SETTINGS_TUTORIAL = "http://www.appdemostore.com/m/5585035063197696";
	static public final String SETTINGS_TUTORIAL_LAND = "http://www.appdemostore.com/m/4831915232198656";

	public static final String CHANNELS_LINK = "http://cloudapi2.vendor.example:8093/api/apps/acme";
	public static final String ALLSOURCES_LINK = "http://cloudapi2.vendor.example:8093/api/allsources";

	public static final String LOGIN_FORGOT_PASSWORD = "https://tools.acme.example/IDPSWD/emailSubmitAction.do?exit_url=http://www.acme.example/";
	public static final String LOGIN_REGISTER = "https://tools.acme.example/IDREG/guestRegistration.do?locale=en_US";

	public static final String DATA_ERROR = "Data can not be loaded at this time. Please try again later.";
	public static final String INTERNET_ERROR = "An internet connection is not available. Try again later.";
	/**
	 * A preference key rather than display text, unlike the two strings above it.
	 */
	static public final String PREF_ERROR_SHOW = "is_error_show";

	/**
	 * Preference file for app settings, separate from the file named by ExternalData.PREF_NAME.
	 */
	public static final String APP_PREFERENCES = "cisco_settings";
	public static final String APP_FONT_SIZE = "app_font_size";
	public static final String EXTERNAL_ACTIVITY = "external";
	public static final String EXTERNAL_MAIN_ACTIVITY = "main_external";

	static public final String ABOUT_APP_PRIVACY = "http://www.acme.example/web/mobile/privacy.html";
	static public final String ABOUT_APP_TERMS = "http://www.acme.example/web/mobile/terms.html";

	public static final int PIWIK_SITE_ID = 115;
	public static final String PIWIK_URL = "http://metrics-beta.vendorcloud.example";

	/**
	 * Both intervals are 5 * 60000 = 300000 milliseconds, which is five minutes.
	 */
	static public final int INTERVAL_MILLIS_MENU = 5 * 60000;
	static public final int INTERVAL_MILLIS = 5 * 60000;

	static public final int ACTIVITY_NOT_INITIALIZED = 10;

	private GlobalSettings() {

	}
}
