/*
 * Defines the names shared by the database helper and any content provider serving this authority:
 * table names, column names per table, fixed strings stored in type columns, and per-table content
 * URIs with MIME types. Each nested class pairs one column interface with BaseColumns. Callers
 * therefore get a table's columns and _ID from one type, plus a URI built from BASE_CONTENT_URI
 * and a private path segment. The column strings must match the CREATE TABLE text in the helper
 * exactly, since nothing here checks them.
 */
package com.cisco.androidcisco.database;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class CiscoContract {
	
	/**
	 * Authority that BASE_CONTENT_URI and every MIME type below are built from; a content provider
	 * must be registered under this same value for the resolver to route these URIs to it.
	 */
	public static final String CONTENT_AUTHORITY = "com.cisco.androidcisco.providers.content";
	
	
	/**
	 * URI path segments, one per nested class below. PATH_SEARCH is "search" while Tables.SEARCH
	 * is "table_search", and PATH_PUSHES is "pushes" while Tables.PUSHES is "push", so a path
	 * segment cannot be assumed to equal its table name.
	 */
	private static final String PATH_USERS = "users";
	private static final String PATH_FEEDS = "feeds";
	private static final String PATH_GLOBAL_RESOURCE = "global_resource";
	private static final String PATH_CHANNELS = "channels";
	private static final String PATH_SEARCH = "search";
	private static final String PATH_SAVED = "saved";
	private static final String PATH_PUSHES = "pushes";
	
	
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
	
	/**
	 * Private constructor, since the class only holds constants and nested types.
	 */
	private CiscoContract() {
		
	}
	
	/**
	 * SQL table names used by the helper's CREATE, ALTER and DROP statements.
	 */
	public interface Tables {
		
		String CHANNELS = "channels";
		String USERS = "users";
		String FEEDS = "feeds";
		String GLOBAL_RESOURCE = "global_resource";
		String SAVED = "saved";
		String SEARCH = "table_search";
		String PUSHES = "push";
	}
	
	/**
	 * Values meant for the saved table's type column; they are plain strings, so a match needs the
	 * exact spelling and case.
	 */
	public interface SavedType {
		
		String PDF = "pdf";
		String HTML = "html";
		String EPUB = "epub";
		String VIDEO = "video";
		String VIDEO_CONTENT = "video_content";
	}
	
	/**
	 * Values for the channels table's type column; stored and compared as plain strings, so a
	 * match needs the exact spelling and case.
	 */
	public interface ChannelsType {

	    String LOGIN = "login";

	    String UNDEFINED = "undefined";

	    String DATA_SOURCE = "data_source";

	    String APP = "app";
	    String LIST = "list";
	    String HTML = "html";
	    String HOME_ITEM_HTML = "home_item_html";

	    String LAYAR = "layar";
	    String VUFORIA = "vuforia";

	    String MY_OFFLINE_FILES = "my_offline_files";
	    String SETTINGS = "settings";
	    String NOTIFICATIONS_MESSAGES = "notifications_messages";
	    String PRODUCTS_A_Z = "products_a_z";
	    String PRODUCTS_CATEGORY = "products_category";
	    String PRODUCTS_SUB_CATEGORY = "products_sub_category";
	    String PRODUCTS_GROUP = "products_group";
	    String PRODUCTS = "products";

	    String SECTION = "section";

	    String VIDEO_ITEM = "video_item";
	    String BRIGHTCOVE_VIDEO = "brightcove_video";

	    String PDF = "pdf";
	    String RSS = "rss";
	    String RSS_LIST = "rss_list";
	    String RSS_ITEM = "rss_item";
	    String LINK = "link";

	    String HOME_CATEGORY = "home_category";
	    String HOME_CATEGORY_FEED = "home_category_feed";
	    String HOME_ITEM_VIDEO = "home_item_video";
	    String VIDEO_CATEGORY = "video_category";
	    String HOME_PAGE = "home_page";
	    String VIDEO_PAGE = "video_page";
	}
	
	/**
	 * Column names of the push table; NOTIFICATION_ID, MESSAGE, MESSAGE_ID, APP_MESSAGE_ID,
	 * IS_READ and RESEND_ID are NOT NULL in the schema, so an insert must supply them.
	 */
	public interface PushesColumns {

		String NOTIFICATION_ID = "notification_id";
		String DATE = "date";
		String APP_MESSAGE_ID = "app_message_id";
		String IS_READ = "is_read";
		String MESSAGE = "message";
		String MESSAGE_ID = "message_id";
		String PUSH_URL = "push_url";
		String RESEND_ID = "resend_id";
		String ROLES = "roles";
	}
	
	/**
	 * Column names of the saved table; DATE is the capitalised "Date" used in the schema, and
	 * NEWS_ID, TITLE, URL, TYPE, PATH and FILENAME are NOT NULL.
	 */
	public interface SavedColumns {
		
		String NEWS_ID = "news_id";
		String TITLE = "title";
		String THUMBNAIL_URL = "thumbnail_url";
		String URL = "url";
		String TYPE = "type";
		String FILENAME = "filename";
		String THUMB_FILENAME = "thumb_filename";
		String PATH = "path";
		String CONTENT = "content";
		String TYPE_CONTENT = "type_content";
		String USER_TYPE = "user_type";
		String ACTIVE = "active";
		String DATE = "Date";
	}
	
	/**
	 * Column names of the channels table; INDEX maps to "indexC" and PUB_DATE to "pubDate", so use
	 * the constants rather than guessing from the field names. PARENT_ID, TITLE, TYPE, IS_ROOT,
	 * IS_SECTION, IS_ACTIVE, IS_LOCKED and IS_EXPAND are NOT NULL with no default.
	 */
	public interface ChannelsColumns {
		
		String PARENT_ID = "parent_id";
		String TITLE = "title";
		String TYPE = "type";
		String IS_ROOT = "is_root";
		String IS_SECTION = "is_section";
		String DATA = "data";
		String ICON_URI = "icon_uri";
		String IS_ACTIVE = "is_active";
		String IS_SHOW_ICON = "is_show_icon";
		String IS_REQUIRED = "is_required";
		String METADATA = "metadata";
		String DESCRIPTION = "description";
		String IS_SAVE = "is_save";
		String PUB_DATE = "pubDate";
		String IMAGE_DEFAULT = "image_default";
		String INDEX = "indexC";
		String SERVER_ID = "server_id";
		String COUNT = "count";
		String ALIAS = "alias";
		String PERMISSIONS = "permissions";
		String IS_LOCKED = "is_locked";
		String IS_EXPAND = "is_expand";
		String SUBTITLE1 = "subtitle1";
		String SUBTITLE2 = "subtitle2";
		String STATUS = "status";
	}
	
	/**
	 * Column names of the table_search table, where only TITLE is NOT NULL.
	 */
	public interface SearchColumns {
		
		String TITLE = "title";
		String ICON_URI = "icon_uri";
		String DATA = "data";
		String PUB_DATE = "pubDate";
	}
	
	/**
	 * Column names of the users table, where USER_ID and USER_TYPE are NOT NULL.
	 */
	public interface UsersColumns {
		
		String USER_TYPE = "user_type";
		String USER_ID = "user_id";
		String USER_FIRSTNAME = "user_firstname";
		String USER_LASTNAME = "user_lastname";
		String JOB_TITLE = "job_title";
		String COMPANY = "company";
		String STREET = "street";
		String STREET2 = "street2";
		String CITY = "city";
		String POSTAL_CODE = "postal_code";
		String STATE = "state";
		String COUNTRY = "country";
		String EMAIL = "email";
		String PHONE = "phone";
		String PRICE_LISTS = "price_lists";
		String PARTNER_PROFILE = "partner_profile";
	}
	
	/**
	 * Column names of the feeds table; SOURCE_ID, URL and IS_ACTIVE are NOT NULL. The public
	 * static final modifiers are implied for interface fields anyway.
	 */
	public interface FeedsColumns {
		
		public static final String SOURCE_ID = "source_id";
		public static final String TITLE = "title";
		public static final String DESCRIPTION = "description";
		public static final String URL = "url";
		public static final String IS_ACTIVE = "is_active";
		
	}
	
	/**
	 * Column names of the global_resource table, which has no NOT NULL column besides _id.
	 */
	public interface GlobalResourceColumns {
		
		public static final String LAST_MODIFIED = "last_modified";
		public static final String APP_SETTINGS = "app_settings";
	}
	
	/**
	 * Channels contract: column names through ChannelsColumns, _ID and _COUNT through BaseColumns,
	 * and the URI and MIME types for the channels path.
	 */
	public static class Channels implements ChannelsColumns, BaseColumns {
		
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CHANNELS).build();
		/**
		 * Directory MIME type for a multi-row result, giving
		 * vnd.android.cursor.dir/vnd.<authority>.channels; CONTENT_ITEM_TYPE is the single-row
		 * form built on vnd.android.cursor.item.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + CONTENT_AUTHORITY + "." + PATH_CHANNELS;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + CONTENT_AUTHORITY + "." + PATH_CHANNELS;
		
		/**
		 * Appends recordID as one encoded path segment, so "42" gives
		 * BASE_CONTENT_URI/channels/42; every nested class has this method for its own path.
		 */
		public static Uri buildNewsUri(String recordID) {
			return CONTENT_URI.buildUpon().appendPath(recordID).build();
		}
	}
	
	/**
	 * Saved-files contract, laid out like Channels but on the saved path.
	 */
	public static class Saved implements SavedColumns, BaseColumns {
		
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SAVED).build();
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + CONTENT_AUTHORITY + "." + PATH_SAVED;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + CONTENT_AUTHORITY + "." + PATH_SAVED;
		
		public static Uri buildNewsUri(String recordID) {
			return CONTENT_URI.buildUpon().appendPath(recordID).build();
		}
	}
	
	/**
	 * Push contract on the pushes path; its table is named push.
	 */
	public static class Pushes implements PushesColumns, BaseColumns {
		
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PUSHES).build();
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + CONTENT_AUTHORITY + "." + PATH_PUSHES;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + CONTENT_AUTHORITY + "." + PATH_PUSHES;
		
		public static Uri buildNewsUri(String recordID) {
			return CONTENT_URI.buildUpon().appendPath(recordID).build();
		}
	}
	
	/**
	 * Feeds contract on the feeds path, whose table has the same name.
	 */
	public static class Feeds implements FeedsColumns, BaseColumns {
		
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FEEDS).build();
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + CONTENT_AUTHORITY + "." + PATH_FEEDS;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + CONTENT_AUTHORITY + "." + PATH_FEEDS;
		
		public static Uri buildNewsUri(String recordID) {
			return CONTENT_URI.buildUpon().appendPath(recordID).build();
		}
	}
	
	/**
	 * Users contract on the users path, whose table has the same name.
	 */
	public static class Users implements UsersColumns, BaseColumns {
		
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USERS).build();
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + CONTENT_AUTHORITY + "." + PATH_USERS;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + CONTENT_AUTHORITY + "." + PATH_USERS;
		
		public static Uri buildNewsUri(String recordID) {
			return CONTENT_URI.buildUpon().appendPath(recordID).build();
		}
	}
	
	/**
	 * Search contract on the search path; its table is table_search, so path and table names
	 * differ here.
	 */
	public static class Search implements SearchColumns, BaseColumns {
		
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SEARCH).build();
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + CONTENT_AUTHORITY + "." + PATH_SEARCH;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + CONTENT_AUTHORITY + "." + PATH_SEARCH;
		
		public static Uri buildNewsUri(String recordID) {
			return CONTENT_URI.buildUpon().appendPath(recordID).build();
		}
	}
	
	/**
	 * Global resource contract on the global_resource path.
	 */
	public static class GlobalResource implements GlobalResourceColumns, BaseColumns {
		
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GLOBAL_RESOURCE).build();
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + CONTENT_AUTHORITY + "." + PATH_GLOBAL_RESOURCE;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + CONTENT_AUTHORITY + "." + PATH_GLOBAL_RESOURCE;
		
		public static Uri buildNewsUri(String recordID) {
			return CONTENT_URI.buildUpon().appendPath(recordID).build();
		}
	}
}
