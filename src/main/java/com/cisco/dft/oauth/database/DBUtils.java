/*
 * Holds the schema of the single-table auth database that DataHelper creates and upgrades: table
 * and column names, the create statement, and a name-to-type map with a matching column count. In
 * DataHelper's onUpgrade, a live column count that differs from TOTAL_COUNT_COULMNS leads to each
 * map entry missing from the table being added by appending "name type" to ALTER_COLUMNS.
 */
package com.cisco.dft.oauth.database;

import com.cisco.dft.oauth.utils.AuthConstants;

import java.util.HashMap;

/**
 * This class contains all the constants used by the DataHelper class.
 *
 */
class DBUtils {
	
	static final String DATABASE_NAME 			= 	"auth.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which is where new columns get added to
	 * an existing table.
	 */
	static final int DATABASE_VERSION 			= 	2;
	
	static final String TABLE_NAME 				= 	"auth_info";
	static final String COLUMN_ACCESS_TOKEN 	= 	"access_token";
	static final String COLUMN_EXPIRETIME 		= 	"token_expiration_time";
	static final String COLUMN_TIMESTAMP 		= 	"token_create_time";
	static final String COLUMN_REFRESH_TOKEN 	= 	"refresh_token";
	static final String COLUMN_USER_NAME 		= 	"user_name";
	static final String COLUMN_GRANT_TYPE 		= 	"grant_type";
	
	/**
	 * DataHelper also uses this as the JSON key for the cookie in the shared file.
	 */
	static final String COLUMN_KEY_COOKIE            = "Cookie";
	private static final String COLUMN_ID			 =	"id";
	static final String COLUMN_PACKAGE_NAME 	= 	"package_name";
	
	public static final String COLUMN_KEY_ACCESS_LEVEL = "access_level";
	/**
	 * Despite the name, DataHelper stores the last user status validation time here, in epoch
	 * seconds.
	 */
	static final String COLUMN_KEY_PWD_RESET_TIME = "pwd_reset_time";
	public static final String COLUMN_KEY_ACCESS_TOKEN_PWDLASTSET = "access_token_pwdlastset";
	static final String COLUMN_UPDATETIME = "token_update_time";
	static final String COLUMN_KEY_COOKIE_EXPIRES = "Cookie_expires";
	
	/**
	 * Must equal both the 14 entries of columnNameAndTypeMap and the 14 columns of
	 * CREATE_TABLE_INFO; otherwise isAlterTableRequired reports that columns need adding.
	 */
	static final int TOTAL_COUNT_COULMNS = 14;
    static final HashMap<String,String> columnNameAndTypeMap = new HashMap<String, String>(){
    	{
	    	put(COLUMN_USER_NAME,"text");
			put(COLUMN_ACCESS_TOKEN,"text");
			put(COLUMN_REFRESH_TOKEN,"text");
			put(COLUMN_KEY_ACCESS_LEVEL,"text");
			put(COLUMN_KEY_ACCESS_TOKEN_PWDLASTSET,"text");	
			put(COLUMN_KEY_PWD_RESET_TIME,"long");
			put(COLUMN_ID,"INTEGER");
			put(COLUMN_PACKAGE_NAME,"text");
			put(COLUMN_KEY_COOKIE,"text");
			put(COLUMN_GRANT_TYPE,"text");
			put(COLUMN_TIMESTAMP,"long");	
			put(COLUMN_EXPIRETIME,"long");
			put(COLUMN_UPDATETIME,"long");
			put(COLUMN_KEY_COOKIE_EXPIRES,"long");
	    }
	};
    
	/**
	 * The Cookie_expires default is computed once, when this class loads, so a row inserted
	 * without that column gets a fixed epoch-second value rather than one based on its own insert
	 * time.
	 */
	static final String CREATE_TABLE_INFO = 
			"create table If not exists "
			+ TABLE_NAME 
			+ "( " 
			+ COLUMN_ID 				+ 	" INTEGER PRIMARY KEY AUTOINCREMENT "
			+ " ," 
			+ COLUMN_USER_NAME 			+ 	" text "
			+ " ," 
			+ COLUMN_ACCESS_TOKEN 		+ 	" text "
			+ " ," 
			+ COLUMN_REFRESH_TOKEN 		+ 	" text "
			+ " ," 
			+ COLUMN_PACKAGE_NAME 		+ 	" text "
			+ " ," 
			+ COLUMN_KEY_COOKIE 		+ 	" text "
			+ " ," 
			+ COLUMN_KEY_ACCESS_LEVEL 		+ 	" text "
			+ " ," 
			+ COLUMN_KEY_ACCESS_TOKEN_PWDLASTSET 		+ 	" text "
			+ " ," 
			+ COLUMN_GRANT_TYPE 		+ 	" long "
			+ " ," 
			+ COLUMN_TIMESTAMP 			+ 	" long "
			+ " ," 
			+ COLUMN_EXPIRETIME 		+ 	" long "
			+ " ," 
			+ COLUMN_KEY_PWD_RESET_TIME +	" long "
			+ " ," 
			+ COLUMN_UPDATETIME 		+ 	" long "
			+ " ," 
			+ COLUMN_KEY_COOKIE_EXPIRES + " long DEFAULT "+( (System.currentTimeMillis()/1000) +AuthConstants.COOKIE_EXPIRATIONTIME ) +

			");";
	static final String ALTER_COLUMNS = "ALTER TABLE "+TABLE_NAME +" ADD COLUMN ";
}
