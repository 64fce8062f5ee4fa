/*
 * Creates and migrates the app's SQLite file through SQLiteOpenHelper: onCreate builds the saved,
 * core and push tables, and onUpgrade walks a chain of cumulative version checks. The core tables
 * (channels, global_resource, users, table_search, feeds) are rebuilt empty by most upgrade steps,
 * while the saved table is altered or copied so its rows are kept. open caches the writable handle
 * in a field that close later closes, so open must run before close. Column text here must match
 * the constants in the contract class.
 */
package com.cisco.androidcisco.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cisco.androidcisco.database.CiscoContract.Tables;

public class CiscoDatabase extends SQLiteOpenHelper {
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, with the stored
	 * version as oldVersion; a new step then needs its own if block at the end of onUpgrade.
	 */
	private static final int DATABASE_VERSION = 19;
	private static final String DATABASE_NAME = "CISCODEMODB";
	private static final String LOG_TAG = "CiscoDatabase";

	/**
	 * Handle set only by open; it stays null until open runs.
	 */
	private SQLiteDatabase db;
	
	public CiscoDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Runs only when the file does not exist yet and builds the latest schema directly, so it must
	 * stay equal to what the upgrade chain produces.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		onCreateSavedTable(db);
		onCreateTables(db);
		onCreatePushTable(db);
	}

	public void onCreateTables(SQLiteDatabase db) {

		// is_locked and is_expand are NOT NULL without a default, so every insert into channels
		// must provide them.
		db.execSQL("CREATE TABLE " + Tables.CHANNELS
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "parent_id INTEGER NOT NULL,"
				+ "title TEXT NOT NULL," + "type TEXT NOT NULL," + "is_root INTEGER NOT NULL,"
				+ "is_section INTEGER NOT NULL," + "icon_uri" + " TEXT," + "data TEXT,"
				+ "is_active INTEGER NOT NULL," + "is_show_icon INTEGER," + "is_required INTEGER,"
				+ "metadata TEXT," + "description TEXT," + "is_save INTEGER," + "pubDate DATETIME,"
				+ "image_default TEXT," + "indexC INTEGER," + "server_id INTEGER," + "count INTEGER,"
				+ "alias TEXT," + "permissions TEXT," + "is_locked INTEGER NOT NULL,"
				+ "is_expand INTEGER NOT NULL," + "subtitle1 TEXT," + "subtitle2 TEXT,"
				+ "status TEXT" + ")");

		db.execSQL("CREATE TABLE " + Tables.GLOBAL_RESOURCE + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "last_modified DATETIME,"
				+ "app_settings TEXT" + ")");

		db.execSQL("CREATE TABLE " + Tables.USERS + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "job_title TEXT," + "company TEXT," + "street2 TEXT," + "user_lastname TEXT,"
				+ "user_firstname TEXT," + "state TEXT," + "email TEXT," + "postal_code TEXT,"
				+ "city TEXT," + "country TEXT," + "price_lists TEXT," + "user_id TEXT NOT NULL,"
				+ "partner_profile TEXT," + "street TEXT," + "phone TEXT," + "user_type TEXT NOT NULL"
				+ ")");

		db.execSQL("CREATE TABLE " + Tables.SEARCH + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "title TEXT NOT NULL," + "icon_uri TEXT," + "data TEXT," + "pubDate DATETIME" + ")");

		db.execSQL("CREATE TABLE " + Tables.FEEDS + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "source_id INTEGER NOT NULL," + "title TEXT," + "description TEXT,"
				+ "url TEXT NOT NULL," + "is_active INTEGER NOT NULL" + ")");
	}

	/**
	 * Kept apart from onCreateTables so upgrades can drop and rebuild the core tables without
	 * touching saved rows.
	 */
	public void onCreateSavedTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + Tables.SAVED + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "news_id TEXT NOT NULL," + "title TEXT NOT NULL," + "thumbnail_url TEXT,"
				+ "url TEXT NOT NULL," + "type TEXT NOT NULL," + "path TEXT NOT NULL,"
				+ "filename TEXT NOT NULL," + "thumb_filename TEXT," + "content TEXT," + "type_content TEXT,"
				+ "user_type TEXT," + "active INTEGER," + "Date DATETIME" + ")");
	}

	/**
	 * Plain CREATE TABLE with no IF NOT EXISTS, so calling it while push exists throws; the steps
	 * for 17 and 18 drop it first.
	 */
	public void onCreatePushTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + Tables.PUSHES + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "notification_id INTEGER NOT NULL," + "message TEXT NOT NULL," + "push_url TEXT,"
				+ "message_id TEXT NOT NULL," + "app_message_id TEXT NOT NULL," + "is_read INTEGER NOT NULL,"
				+ "date DATETIME," + "roles TEXT," + "resend_id TEXT NOT NULL" + ")");
	}

	public void onDeleteSavedTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + Tables.SAVED);
	}

	public void onDeletePushTable(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS " + Tables.PUSHES);
	}

	/**
	 * Drops the five core tables; IF EXISTS turns each statement into a no-op when that table is
	 * absent, so it works on any older schema.
	 */
	public void onDeleteTables(SQLiteDatabase db) {

		db.execSQL("DROP TABLE IF EXISTS " + Tables.CHANNELS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.GLOBAL_RESOURCE);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.USERS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.SEARCH);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.FEEDS);
	}
	
	/**
	 * The if blocks are not exclusive: each runs when oldVersion is at or below its number, so an
	 * upgrade applies every later step in order. For example, from 16 to 19 the blocks for 16, 17
	 * and 18 run, creating push, then dropping and recreating it twice, and rebuilding the core
	 * tables three times.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		System.out.println("upgrading database from version " + oldVersion + " to " + newVersion);
		Log.w(LOG_TAG, "upgrading database from version " + oldVersion + " to " + newVersion);

		// From 10 or below this creates feeds and adds channel columns, though the next block then
		// drops and recreates all core tables anyway.
		if (oldVersion <= 10) {
			System.out.println("oldVersion<=10 update to 11");
	        db.execSQL("CREATE TABLE " + Tables.FEEDS + " ("
	                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
	                + "source_id INTEGER NOT NULL,"
	                + "title TEXT,"
	                + "description TEXT,"
	                + "url TEXT NOT NULL,"
	                + "is_active INTEGER NOT NULL"
	                + ")");
	        
	        db.execSQL("ALTER TABLE " + Tables.CHANNELS 
		        	+ " ADD COLUMN is_required INTEGER");
	        db.execSQL("ALTER TABLE " + Tables.CHANNELS 
		        	+ " ADD COLUMN is_save INTEGER");
	        db.execSQL("ALTER TABLE " + Tables.CHANNELS 
		        	+ " ADD COLUMN indexC INTEGER");
	        db.execSQL("ALTER TABLE " + Tables.CHANNELS 
		        	+ " ADD COLUMN server_id INTEGER");
	        db.execSQL("ALTER TABLE " + Tables.CHANNELS 
		        	+ " ADD COLUMN count INTEGER");
	        
	        db.execSQL("ALTER TABLE " + Tables.CHANNELS 
		        	+ " ADD COLUMN description TEXT");
	        db.execSQL("ALTER TABLE " + Tables.CHANNELS 
		        	+ " ADD COLUMN image_default TEXT");
	        db.execSQL("ALTER TABLE " + Tables.CHANNELS 
		        	+ " ADD COLUMN alias TEXT");
	        db.execSQL("ALTER TABLE " + Tables.CHANNELS 
		        	+ " ADD COLUMN status TEXT");

		}
		
		if (oldVersion <= 11){
			System.out.println("oldVersion<=11 update to 12");
	        onDeleteTables(db);
	        onCreateTables(db);
		}
		
		// The ALTER runs on its own because saved is not among the tables onDeleteTables drops, so
		// its new column has to be added in place.
		if (oldVersion <= 12){
			System.out.println("oldVersion<=12 update to 13");
	        db.execSQL("ALTER TABLE " + Tables.SAVED
		        	+ " ADD COLUMN user_type TEXT");
	        onDeleteTables(db);
	        onCreateTables(db);
		}
		
		if (oldVersion <= 13){
			System.out.println("oldVersion<=13 update to 14");
	        onDeleteTables(db);
	        onCreateTables(db);
		}
		
		if (oldVersion <= 14){
			System.out.println("oldVersion<=14 update to 15");
	        db.execSQL("ALTER TABLE " + Tables.SAVED
		        	+ " ADD COLUMN active INTEGER");
	        onDeleteTables(db);
	        onCreateTables(db);
		}
		
		// Rebuilds saved through a temporary copy inside a transaction; if any statement throws,
		// endTransaction runs without setTransactionSuccessful and rolls back, leaving the old
		// saved table in place. The copy names thirteen columns, so the rebuilt table has no
		// active column until the ALTER after the transaction adds it, and rows come back with
		// active NULL.
		if (oldVersion <= 15){
			System.out.println("oldVersion<=15 update to 16");
			db.beginTransaction();
		    try {
		    	db.execSQL("CREATE TEMPORARY TABLE savedbackup ("
		    		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		    		+ "news_id TEXT NOT NULL,"
		    		+ "title TEXT NOT NULL,"
		    		+ "thumbnail_url TEXT,"
		    		+ "url TEXT NOT NULL,"
		    		+ "type TEXT NOT NULL,"
		    		+ "path TEXT NOT NULL,"
		    		+ "filename TEXT NOT NULL,"
		    		+ "thumb_filename TEXT,"
		    		+ "content TEXT,"
		    		+ "type_content TEXT,"
		    		+ "user_type TEXT,"
		    		+ "Date DATETIME"
		    		+ ")"
		        );
		    	// The named column list keeps the copy independent of the old table's column order
		    	// and of any extra columns it holds.
		    	db.execSQL("INSERT INTO savedbackup SELECT _id,news_id,title,thumbnail_url,url,type,path,filename,thumb_filename,content,type_content,user_type,Date FROM " + Tables.SAVED);
		    	db.execSQL("DROP TABLE " +  Tables.SAVED);
		    	db.execSQL("CREATE TABLE " + Tables.SAVED + " ("
			        	+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			        	+ "news_id TEXT NOT NULL,"
			        	+ "title TEXT NOT NULL,"
			        	+ "thumbnail_url TEXT,"
			        	+ "url TEXT NOT NULL,"
			        	+ "type TEXT NOT NULL,"
			        	+ "path TEXT NOT NULL,"
			        	+ "filename TEXT NOT NULL,"
			        	+ "thumb_filename TEXT,"
			        	+ "content TEXT,"
			        	+ "type_content TEXT,"
			        	+ "user_type TEXT,"
			        	+ "Date DATETIME"
			        	+ ")");

		    	db.execSQL("INSERT INTO " + Tables.SAVED + " SELECT _id,news_id,title,thumbnail_url,url,type,path,filename,thumb_filename,content,type_content,user_type,Date FROM savedbackup");
		    	db.execSQL("DROP TABLE savedbackup");

		        db.setTransactionSuccessful();
		        System.out.println("copy table saved successful");
		    } finally {
		    	
		        // Runs on success and failure alike, so the transaction is closed before the ALTER
		        // below.
		        db.endTransaction();
		        System.out.println("copy table saved finally");
		    }

	        db.execSQL("ALTER TABLE " + Tables.SAVED
	        	+ " ADD COLUMN active INTEGER");
	        
	        onDeleteTables(db);
	        onCreateTables(db);
		}
		
		// Creates push for schemas older than 17, then rebuilds the core tables.
		if (oldVersion <= 16){
			System.out.println("oldVersion<=16 update to 17");
			onCreatePushTable(db);
	        onDeleteTables(db);
	        onCreateTables(db);
		}
		
		// Drops and recreates push, so any stored push rows are discarded; the block for 18
		// repeats this.
		if (oldVersion <= 17){
			System.out.println("oldVersion<=17 update to 18");
			onDeletePushTable(db);
			onCreatePushTable(db);
	        onDeleteTables(db);
	        onCreateTables(db);
		}
		
		if (oldVersion <= 18){
			System.out.println("oldVersion<=18 update to 19");
			onDeletePushTable(db);
			onCreatePushTable(db);
	        onDeleteTables(db);
	        onCreateTables(db);
		}

	}
	
	/**
	 * getWritableDatabase opens or creates the file, running onCreate or onUpgrade first when
	 * needed, and the handle is kept for close.
	 */
	public SQLiteDatabase open() {
		db = getWritableDatabase();
		return db;
	}
	
	/**
	 * Closes only the handle stored by open, and db is null until open has run.
	 */
	@Override
	public void close() {
		db.close();
	}
}
