package com.cisco.dft.oauth.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cisco.dft.oauth.entities.EntityAuth;
import com.cisco.dft.oauth.utils.AuthConstants;
import com.cisco.dft.oauth.utils.AuthUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class is used to create Database and persist authentication information into a local Database
 * It also used for getting authentication information from local Database
 */
public class DataHelper extends SQLiteOpenHelper {

	private Context mCtx;
	private SQLiteDatabase mDb = null;

	/**
	 * Initializes the local DB if its not already initialized
	 * @param context
	 */
	public DataHelper(Context context) {
		super(context, DBUtils.DATABASE_NAME, null, DBUtils.DATABASE_VERSION);
		mDb = getWritableDatabase();
		mCtx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBUtils.CREATE_TABLE_INFO);
	}

	
	/**
	 * Persist the authentication details in to local  DB
	 * @param response - authentication details to store
	 * @return row id of the inserted row, or -1 if the cookie marks a logged out session
	 */
	public long persistAuthDataIntoDB(EntityAuth response) {
		long rowID = -1;
		if( !response.cookie.contains("loggedoutcontinue") )
		{
			cleanup();
			ContentValues cv = new ContentValues();
			cv.put(DBUtils.COLUMN_ACCESS_TOKEN, response.accessToken);
			cv.put(DBUtils.COLUMN_REFRESH_TOKEN, response.refreshToken);
			
			cv.put(DBUtils.COLUMN_KEY_ACCESS_LEVEL, response.accesslevel);
			cv.put(DBUtils.COLUMN_KEY_ACCESS_TOKEN_PWDLASTSET, response.passwordLastReset);
			cv.put(DBUtils.COLUMN_KEY_PWD_RESET_TIME, response.lastUserStatusValidationTime);
			cv.put(DBUtils.COLUMN_USER_NAME, response.username);
			if( AuthConstants.ACCESS_TOKEN_EXPIRATIONTIME == 0 )
			{
				AuthConstants.ACCESS_TOKEN_EXPIRATIONTIME=3300;
			}
			response.expiresIn = AuthConstants.ACCESS_TOKEN_EXPIRATIONTIME;
			cv.put(DBUtils.COLUMN_EXPIRETIME, response.expiresIn);
			cv.put(DBUtils.COLUMN_USER_NAME, response.username);
			cv.put(DBUtils.COLUMN_GRANT_TYPE, response.granttype);
			cv.put(DBUtils.COLUMN_PACKAGE_NAME, mCtx.getPackageName());
			cv.put(DBUtils.COLUMN_TIMESTAMP, System.currentTimeMillis()/1000);
			cv.put(DBUtils.COLUMN_UPDATETIME, (System.currentTimeMillis()/1000)+response.expiresIn);
			cv.put(DBUtils.COLUMN_KEY_COOKIE,response.cookie );
			
			cv.put(DBUtils.COLUMN_KEY_COOKIE_EXPIRES,response.cookieExpiresIn );
			rowID = insert(DBUtils.TABLE_NAME, cv, null);
		}
		
		return rowID;
	}

	/*
	 * This function will clean the Local DB
	 */
	public void cleanup(){
		try{
			mDb.delete(DBUtils.TABLE_NAME, null, null);
		}catch(IllegalStateException exception){
			System.out.println("Error is"+exception.toString());
		}
	}
	public int getCount(){
		String QUERY_COUNT = "SELECT * FROM "+DBUtils.TABLE_NAME;
		Cursor cur = mDb.rawQuery(QUERY_COUNT, null);
		int count = -1;
		if( cur != null && cur.getCount()>0)
		{
			count = cur.getCount();
		}
		if( cur != null )
			cur.close();
		return count;
	}
	
	public boolean isCookieAvailable(){
		return (getToken().cookie.length()>0);
	}
	/**
	 * Fetch the athentication information for the current user from local Authentication DB
	 * @return - Entity class object contains authentication information(Grant type, Access Token, Timestamp, Refresh Token, Cookie)
	 */

	public EntityAuth getToken(){

		String QUERY_TOKEN  = " SELECT "+
				DBUtils.COLUMN_ACCESS_TOKEN 		+ ","
				+ DBUtils.COLUMN_TIMESTAMP 			+ ","
				+ DBUtils.COLUMN_UPDATETIME 		+ ","
				+ DBUtils.COLUMN_REFRESH_TOKEN 		+ ","
				+ DBUtils.COLUMN_USER_NAME 			+ ","
				+ DBUtils.COLUMN_GRANT_TYPE 		+ ","
				+ DBUtils.COLUMN_KEY_COOKIE 		+ ","
				+ DBUtils.COLUMN_KEY_ACCESS_LEVEL 		+ ","
				+ DBUtils.COLUMN_KEY_ACCESS_TOKEN_PWDLASTSET        + ","
				+ DBUtils.COLUMN_KEY_COOKIE_EXPIRES        + ","
				+ DBUtils.COLUMN_KEY_PWD_RESET_TIME        
				+ " FROM  "+DBUtils.TABLE_NAME;

		EntityAuth entity = new EntityAuth();
		Cursor cursor = null;
		try{
			cursor = mDb.rawQuery(QUERY_TOKEN, null);
			if(cursor != null && cursor.moveToFirst()){
				String token 			= cursor.getString(cursor.getColumnIndex(DBUtils.COLUMN_ACCESS_TOKEN));
				long timeStamp 			= cursor.getLong(cursor.getColumnIndex(DBUtils.COLUMN_TIMESTAMP));
				long updatetime 		= cursor.getLong(cursor.getColumnIndex(DBUtils.COLUMN_UPDATETIME));
				String refreshtoken 	= cursor.getString(cursor.getColumnIndex(DBUtils.COLUMN_REFRESH_TOKEN));
				String username 		= cursor.getString(cursor.getColumnIndex(DBUtils.COLUMN_USER_NAME));
				String cookie 			= cursor.getString(cursor.getColumnIndex(DBUtils.COLUMN_KEY_COOKIE));
				long granttype 			= cursor.getLong(cursor.getColumnIndex(DBUtils.COLUMN_GRANT_TYPE));
				long cookieExpires 		= cursor.getLong(cursor.getColumnIndex(DBUtils.COLUMN_KEY_COOKIE_EXPIRES));
				
				entity.accesslevel 				= cursor.getString(cursor.getColumnIndex(DBUtils.COLUMN_KEY_ACCESS_LEVEL));
				entity.passwordLastReset 		= cursor.getLong(cursor.getColumnIndex(DBUtils.COLUMN_KEY_ACCESS_TOKEN_PWDLASTSET));
				entity.lastUserStatusValidationTime 		= cursor.getLong(cursor.getColumnIndex(DBUtils.COLUMN_KEY_PWD_RESET_TIME));
				entity.accessToken 				= token;
				entity.timeStamp 				= timeStamp;
				entity.expirationTime 			= updatetime;
				entity.refreshToken 			= refreshtoken;
				entity.username 				= username;
				entity.granttype 				= granttype;
				entity.cookie                   = cookie;
				entity.cookieExpiresIn	        = cookieExpires;
				getCookieFromFile(entity);
			}
			else
			{
				getCookieFromFile(entity);
			}
		}catch(Exception e){
			 entity.errorDescription = e.toString();
			 entity.error = e.getMessage();
			System.out.println(e.toString()+" Error is ");
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return entity;
	}
	/**
	 * Overrides the cookie of the entity with the one stored in the shared file when single sign-on is enabled.
	 * @param entity
	 * @return the given entity
	 */
	private EntityAuth getCookieFromFile(EntityAuth entity)
	{
		if( AuthUtils.isSingleSignOnEnabled() )
		{
			try {
				FileUtils fUtils = new FileUtils(mCtx); 
				String response = fUtils.readCookie();
				JSONObject obj = new JSONObject(response);
				if( obj.has(DBUtils.COLUMN_KEY_COOKIE) )
				{
					entity.cookie = obj.getString(DBUtils.COLUMN_KEY_COOKIE);
					entity.cookieExpiresIn = obj.getInt(DBUtils.COLUMN_KEY_COOKIE_EXPIRES);
				}
			}catch(JSONException ex)
			{
				System.out.println("Error is"+ex.toString());
			}
		}
		return entity;
	}
	/**
	 * @param tableName
	 * @param cv
	 * @param colName
	 * @return
	 *         Stores the cookie in the shared file when single sign-on is enabled, then inserts the row.
	 */
	private long insert(String tableName, ContentValues cv, String colName)
	{
		try {
			JSONObject obj = new JSONObject();
			obj.put(DBUtils.COLUMN_KEY_COOKIE, cv.get(DBUtils.COLUMN_KEY_COOKIE) );
			obj.put(DBUtils.COLUMN_KEY_COOKIE_EXPIRES, cv.get(DBUtils.COLUMN_KEY_COOKIE_EXPIRES) );
			
			if(AuthUtils.isSingleSignOnEnabled())
			{
				FileUtils fUtils = new FileUtils(mCtx);
				fUtils.storeCookie(obj.toString());
			}
		} catch (JSONException e) 
		{
			Log.w(" EROROR ", e.toString());
		}
		return mDb.insert(tableName, colName, cv);
	}

	/**
	 * Replaces the stored data with a single row holding the given cookie
	 * 
	 * @param cookie
	 * @return row id of the inserted row, or -1 on failure
	 */
	public long setCookie(String cookie) {
		ContentValues values = new ContentValues();
		long rowID = -1;
		cleanup();
		values.put(DBUtils.COLUMN_KEY_COOKIE, cookie);
		values.put(DBUtils.COLUMN_TIMESTAMP,
				System.currentTimeMillis() / 1000);
		values.put(DBUtils.COLUMN_UPDATETIME,
				10800000);
		values.put(DBUtils.COLUMN_KEY_COOKIE_EXPIRES,
				System.currentTimeMillis() / 1000 + AuthConstants.COOKIE_EXPIRATIONTIME);

		try {
			rowID = mDb.insert(DBUtils.TABLE_NAME, null, values);
			mDb.close();
		} catch (Exception ex) {
			Log.e(ex.toString(), "Exception in inserting row");
			if (mDb != null)
				mDb.close();
		}
		mDb = getWritableDatabase();
		return rowID;
	}
	
	
	/**
	 * checks whether there are any columns to be added, if there are none then returns false
	 * <br>
	 * Else return true
	 * @param db
	 * @return booelan
	 * <br> True - if there are any columns to be added
	 * else <br>
	 * False Only if there are no new columns to be added
	 */
	
	private boolean isAlterTableRequired(SQLiteDatabase db){
	
	Cursor cur = db.rawQuery("Select * from "+ DBUtils.TABLE_NAME, null);
	boolean addNewColumns;

	if (cur.getColumnCount() == DBUtils.TOTAL_COUNT_COULMNS)
	addNewColumns = false;
	else {
	addNewColumns = true;
	}
	cur.close();
	return addNewColumns;
	}
	
	/**
	 * Returns a list of String which has the columns' names and the 
	 * datatypes 
	 * @param db
	 * @return List<String>
	 */
	private List<String> getNewlyAddedColumns(SQLiteDatabase db) {
		List<String> columnsToAdd = new ArrayList<String>();
		Cursor cur = db.rawQuery("Select * from " + DBUtils.TABLE_NAME,
				null);
		List<String> dbColumns = Arrays.asList(cur.getColumnNames());
		cur.close();
		List<String> totalColumns = new ArrayList<String>();

		for (Map.Entry<String, String> entry : DBUtils.columnNameAndTypeMap
				.entrySet()) {
			totalColumns.add(entry.getKey());
		}
		for (String column : totalColumns) {
			if (!dbColumns.contains(column))
				columnsToAdd.add(column + " "
						+ DBUtils.columnNameAndTypeMap.get(column));
		}
		return columnsToAdd;
	}
	
	
	/**
	 * Updates the older version of DB with new columns.
	 * 
	 */
	@Override 
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion && isAlterTableRequired(db)) {
			List<String> list = getNewlyAddedColumns(db);
			for (int i = 0; i < list.size(); i++) {
				db.execSQL(DBUtils.ALTER_COLUMNS + list.get(i));
			}
		} else
			return;
	}
	
}
