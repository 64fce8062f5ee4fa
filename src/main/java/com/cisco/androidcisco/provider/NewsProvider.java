/*
 * Exposes seven SQLite tables (saved, channels, global_resource, users, table_search, feeds and
 * push) to other components through the Android ContentProvider interface. A static UriMatcher
 * sorts each incoming Uri into either a whole-table code or a single-row code. Every CRUD method
 * switches on that code to pick the table and, for single-row codes, narrows the WHERE clause
 * using the trailing path segment. One writable database handle is opened in onCreate and shared
 * by every later call. Writes announce themselves through notifyChange, and cursors from query are
 * registered on the request Uri so that loaders and observers can refresh.
 */
package com.cisco.androidcisco.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.database.CiscoDatabase;

public class NewsProvider extends ContentProvider {

    //uri match codes
    private static final int SAVED = 204;
    /**
     * Codes come in pairs: each table gets an even code for its collection and the next odd code
     * for one row (SAVED 204, SAVED_ID 205 and so on up to 217). All are distinct and none equals
     * UriMatcher.NO_MATCH, which is -1.
     */
    private static final int SAVED_ID = 205;
    private static final int CHANNELS = 206;
    private static final int CHANNELS_ID = 207;
    private static final int GLOBAL_RESOURCE = 208;
    private static final int GLOBAL_RESOURCE_ID = 209;
    private static final int USERS = 210;
    private static final int USERS_ID = 211;
    private static final int SEARCH = 212;
    private static final int SEARCH_ID = 213;
    private static final int FEEDS = 214;
    private static final int FEEDS_ID = 215;
    private static final int PUSHES = 216;
    private static final int PUSHES_ID = 217;

    //uri matcher
    private static final UriMatcher _uriMatcher = buildUriMatcher();

    /**
     * Kept alongside the database it opened; all reads and writes below go through _db rather than
     * asking the helper again.
     */
    private CiscoDatabase _dbHelper;
    /**
     * Opened once in onCreate and reused by every request, so every method below relies on
     * onCreate having run first, which the platform does before dispatching any call.
     */
    private SQLiteDatabase _db;
    
    /**
     * Registers two patterns per table under one authority. "*" matches any single segment of
     * text, so "feeds/abc" also maps to FEEDS_ID. A path with extra segments such as "feeds/3/x"
     * matches neither pattern and falls to NO_MATCH.
     */
    private static UriMatcher buildUriMatcher()  {
        UriMatcher  matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        // Every pattern shares this authority; a Uri with any other authority gets NO_MATCH and is
        // handled by each method's unmatched branch.
        final String providerName = "com.cisco.androidcisco.providers.content";

        //table saved
        matcher.addURI(providerName, "saved", SAVED);
        matcher.addURI(providerName, "saved/*", SAVED_ID);
        
        //table channels
        matcher.addURI(providerName, "channels", CHANNELS);
        matcher.addURI(providerName, "channels/*", CHANNELS_ID);
        
        //table global_resource
        matcher.addURI(providerName, "global_resource", GLOBAL_RESOURCE);
        matcher.addURI(providerName, "global_resource/*", GLOBAL_RESOURCE_ID);
        
        //table users
        matcher.addURI(providerName, "users", USERS);
        matcher.addURI(providerName, "users/*", USERS_ID);
     
        //table search
        matcher.addURI(providerName, "search", SEARCH);
        matcher.addURI(providerName, "search/*", SEARCH_ID);

        //table feeds
        matcher.addURI(providerName, "feeds", FEEDS);
        matcher.addURI(providerName, "feeds/*", FEEDS_ID);

        //table pushes
        matcher.addURI(providerName, "pushes", PUSHES);
        matcher.addURI(providerName, "pushes/*", PUSHES_ID);

        return matcher;
    }
    
    @Override
    public boolean onCreate() {
        // getWritableDatabase opens the file, creating or upgrading the schema through the helper
        // if needed, during provider start-up.
        _dbHelper = new CiscoDatabase(getContext());
        _db = _dbHelper.getWritableDatabase();
        
        // Returning true reports that the provider loaded successfully.
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Stays 0 for an unknown Uri, and that branch returns early without notifying anyone.
        int count = 0;
        long row = 0;
        // For collection codes the caller's selection is passed straight through; a null selection
        // makes SQLiteDatabase.delete remove every row of the table.
        switch (_uriMatcher.match(uri)) {
        case SAVED:
            count = _db.delete(
                    "saved", selection, selectionArgs);
            break;
        case SAVED_ID:
            // parseId reads the last path segment as a long, so "saved/42" gives 42. A non-numeric
            // segment such as "saved/abc" matches SAVED_ID but makes parseId throw
            // NumberFormatException.
            row = ContentUris.parseId(uri);
            // The id is written into the clause, so "saved/42" with no selection gives "_id=42".
            // With selection "title=?" it gives "_id=42 AND (title=?)". The parentheses keep an OR
            // inside the caller's selection from widening past the id filter, and selectionArgs
            // bind only the caller's placeholders.
            count = _db.delete(
                    "saved", 
                    "_id=" + row 
                    + (!TextUtils.isEmpty(selection) ? 
                    " AND ("
                    + selection 
                    + ')' : ""), selectionArgs);
            break;
        case CHANNELS:
            count = _db.delete(
                    "channels", selection, selectionArgs);
            break;
        case CHANNELS_ID:
            row = ContentUris.parseId(uri);
            count = _db.delete(
                    "channels", 
                    "_id=" + row 
                    + (!TextUtils.isEmpty(selection) ? 
                    " AND ("
                    + selection 
                    + ')' : ""), selectionArgs);
            break;
        case GLOBAL_RESOURCE:
            count = _db.delete(
                    "global_resource", selection, selectionArgs);
            break;
        case GLOBAL_RESOURCE_ID:
            row = ContentUris.parseId(uri);
            count = _db.delete(
                    "global_resource", 
                    "_id=" + row 
                    + (!TextUtils.isEmpty(selection) ? 
                    " AND ("
                    + selection 
                    + ')' : ""), selectionArgs);
            break;
        case USERS:
            count = _db.delete(
                    "users", selection, selectionArgs);
            break;
        case USERS_ID:
            row = ContentUris.parseId(uri);
            count = _db.delete(
                    "users", 
                    "_id=" + row 
                    + (!TextUtils.isEmpty(selection) ? 
                    " AND ("
                    + selection 
                    + ')' : ""), selectionArgs);
            break;
        // The "search" path maps to the table named table_search.
        case SEARCH:
            count = _db.delete(
                    "table_search", selection, selectionArgs);
            break;
        case SEARCH_ID:
            row = ContentUris.parseId(uri);
            count = _db.delete(
                    "table_search",
                    "_id=" + row
                            + (!TextUtils.isEmpty(selection) ?
                            " AND ("
                                    + selection
                                    + ')' : ""), selectionArgs);
            break;
        case FEEDS:
            count = _db.delete(
                    "feeds", selection, selectionArgs);
            break;
        case FEEDS_ID:
            row = ContentUris.parseId(uri);
            count = _db.delete(
                    "feeds",
                    "_id=" + row
                            + (!TextUtils.isEmpty(selection) ?
                            " AND ("
                                    + selection
                                    + ')' : ""), selectionArgs);
            break;
        // The "pushes" path maps to the table named push.
        case PUSHES:
            count = _db.delete(
                    "push", selection, selectionArgs);
            break;
        case PUSHES_ID:
            row = ContentUris.parseId(uri);
            count = _db.delete(
                    "push",
                    "_id=" + row
                            + (!TextUtils.isEmpty(selection) ?
                            " AND ("
                                    + selection
                                    + ')' : ""), selectionArgs);
            break;
        default:
            // unknown uri: nothing deleted, nothing to notify
            return count;
        }
        // Fires for every matched Uri, even when count is 0. The notification goes to the request
        // Uri itself, so a collection delete is announced on the collection Uri.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Collection codes get a vnd.android.cursor.dir type and single-row codes a
        // vnd.android.cursor.item type, each with a subtype built from the path name. For example,
        // SEARCH reports a subtype ending in "search" even though its table is table_search.
        switch (_uriMatcher.match(uri)) {
        case SAVED:
            return "vnd.android.cursor.dir/vnd.com.cisco.androidcisco.providers.content.saved";
        case SAVED_ID:
            return "vnd.android.cursor.item/vnd.com.cisco.androidcisco.providers.content.saved";
        case CHANNELS:
            return "vnd.android.cursor.dir/vnd.com.cisco.androidcisco.providers.content.channels";
        case CHANNELS_ID:
            return "vnd.android.cursor.item/vnd.com.cisco.androidcisco.providers.content.channels";
        case GLOBAL_RESOURCE:
            return "vnd.android.cursor.dir/vnd.com.cisco.androidcisco.providers.content.global_resource";
        case GLOBAL_RESOURCE_ID:
            return "vnd.android.cursor.item/vnd.com.cisco.androidcisco.providers.content.global_resource";
        case USERS:
            return "vnd.android.cursor.dir/vnd.com.cisco.androidcisco.providers.content.users";
        case USERS_ID:
            return "vnd.android.cursor.item/vnd.com.cisco.androidcisco.providers.content.users";
        case SEARCH:
            return "vnd.android.cursor.dir/vnd.com.cisco.androidcisco.providers.content.search";
        case SEARCH_ID:
            return "vnd.android.cursor.item/vnd.com.cisco.androidcisco.providers.content.search";
        case FEEDS:
            return "vnd.android.cursor.dir/vnd.com.cisco.androidcisco.providers.content.feeds";
        case FEEDS_ID:
            return "vnd.android.cursor.item/vnd.com.cisco.androidcisco.providers.content.feeds";
        case PUSHES:
            return "vnd.android.cursor.dir/vnd.com.cisco.androidcisco.providers.content.pushes";
        case PUSHES_ID:
            return "vnd.android.cursor.item/vnd.com.cisco.androidcisco.providers.content.pushes";
        default:
            // An unmatched Uri throws, unlike delete, insert and query, which return 0 or null for
            // the same input.
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stays null for single-row codes and unmatched Uris; in those cases nothing is written
        // and nothing is notified.
        Uri insUri = null;
        long ins = 0;

        // Only collection Uris insert; a single-row Uri such as "users/5" reaches an empty case
        // and returns null.
        switch (_uriMatcher.match(uri)) {
        case SAVED:
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
            // value is appended to the result Uri as it is.
            ins = _db.insert("saved", null, values);
            // The result Uri is built from the table's contract CONTENT_URI rather than the
            // request Uri. A new saved row with id 7 is reported as that base Uri followed by
            // "/7", and observers are notified on that row Uri.
            insUri = ContentUris.withAppendedId(CiscoContract.Saved.CONTENT_URI, ins);
            getContext().getContentResolver().notifyChange(insUri, null);
            break;
        case SAVED_ID:
            break;
        case CHANNELS:
            ins = _db.insert("channels", null, values);
            insUri = ContentUris.withAppendedId(CiscoContract.Channels.CONTENT_URI, ins);
            getContext().getContentResolver().notifyChange(insUri, null);
            break;
        case CHANNELS_ID:
            break;
        case GLOBAL_RESOURCE:
            ins = _db.insert("global_resource", null, values);
            insUri = ContentUris.withAppendedId(CiscoContract.GlobalResource.CONTENT_URI, ins);
            getContext().getContentResolver().notifyChange(insUri, null);
            break;
        case GLOBAL_RESOURCE_ID:
            break;
        case USERS:
            ins = _db.insert("users", null, values);
            insUri = ContentUris.withAppendedId(CiscoContract.Users.CONTENT_URI, ins);
            getContext().getContentResolver().notifyChange(insUri, null);
            break;
        case USERS_ID:
            break;
        case SEARCH:
            ins = _db.insert("table_search", null, values);
            insUri = ContentUris.withAppendedId(CiscoContract.Search.CONTENT_URI, ins);
            getContext().getContentResolver().notifyChange(insUri, null);
            break;
        case SEARCH_ID:
            break;
        case FEEDS:
            ins = _db.insert("feeds", null, values);
            insUri = ContentUris.withAppendedId(CiscoContract.Feeds.CONTENT_URI, ins);
            getContext().getContentResolver().notifyChange(insUri, null);
            break;
        case FEEDS_ID:
            break;
        case PUSHES:
            ins = _db.insert("push", null, values);
            insUri = ContentUris.withAppendedId(CiscoContract.Pushes.CONTENT_URI, ins);
            getContext().getContentResolver().notifyChange(insUri, null);
            break;
        case PUSHES_ID:
            break;
        }
        
        return insUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Stays null for an unmatched Uri, and also when a collection query throws inside its try
        // block.
        Cursor cursor = null;
        // Each single-row case parses its own variable the same way, with ContentUris.parseId on
        // the last segment; a non-numeric segment throws NumberFormatException.
        long nID = 0;
        long id = 0;
        long idGl = 0;
        long idUser = 0;
        long idSearch = 0;
        long idF = 0;
        long idP = 0;
        switch (_uriMatcher.match(uri)) {
        case SAVED:
            // Collection queries pass projection, selection, selectionArgs and sortOrder straight
            // through, with no GROUP BY or HAVING.
            cursor = _db.query("saved", projection, selection, selectionArgs, null, null, sortOrder);
            // Ties the cursor to the request Uri, so a later notifyChange on it (from delete,
            // insert or update) lets observers reload.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            // getCount forces the query to run now, so the row count is known at this point and
            // logged under the tag MainTabActivity.
            Log.d("MainTabActivity", "count = " + cursor.getCount());
            break;
        case SAVED_ID:
            // single saved item is looked up by its news id
            nID = ContentUris.parseId(uri);
            // Unlike every other single-row lookup and unlike delete and update, this case matches
            // news_id rather than _id, so "saved/15" finds saved rows whose news_id is 15. The
            // caller's selection and sortOrder are not used for single-row queries.
            cursor = _db.query("saved", projection, "news_id = " + nID, selectionArgs, null, null, null);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            break;
        case CHANNELS:
            // An exception from the query or from registering the cursor is printed and swallowed,
            // so the caller gets null (or an unregistered cursor) instead of an exception. The
            // single-row branches have no such guard.
            try {
                cursor = _db.query("channels", projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case CHANNELS_ID:
            id = ContentUris.parseId(uri);
            // Single-row lookups build "_id = <id>" from the parsed number and pass no sort order,
            // since at most the rows with that id are returned.
            cursor = _db.query("channels", projection, "_id = " + id, selectionArgs, null, null, null);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            break;
        case GLOBAL_RESOURCE:
            try {
                cursor = _db.query("global_resource", projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case GLOBAL_RESOURCE_ID:
            idGl = ContentUris.parseId(uri);
            cursor = _db.query("global_resource", projection, "_id = " + idGl, selectionArgs, null, null, null);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            break;
        case USERS:
            try {
                cursor = _db.query("users", projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case USERS_ID:
            idUser = ContentUris.parseId(uri);
            cursor = _db.query("users", projection, "_id = " + idUser, selectionArgs, null, null, null);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            break;
        case SEARCH:
            try {
                cursor = _db.query("table_search", projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case SEARCH_ID:
            idSearch = ContentUris.parseId(uri);
            cursor = _db.query("table_search", projection, "_id = " + idSearch, selectionArgs, null, null, null);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            break;
        case FEEDS:
            try {
                cursor = _db.query("feeds", projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case FEEDS_ID:
            idF = ContentUris.parseId(uri);
            cursor = _db.query("feeds", projection, "_id = " + idF, selectionArgs, null, null, null);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            break;
        case PUSHES:
            try {
                cursor = _db.query("push", projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case PUSHES_ID:
            idP = ContentUris.parseId(uri);
            cursor = _db.query("push", projection, "_id = " + idP, selectionArgs, null, null, null);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            break;
        }
        // An unmatched Uri falls through the switch with no default branch, so the caller receives
        // null.
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        
        // Observers get a notification here, before the write, and another after the switch, so
        // each update call announces the Uri twice, even when the Uri matches nothing.
        getContext().getContentResolver().notifyChange(uri, null);
        
        // Stays 0 for an unmatched Uri, since the switch has no default branch.
        int count = 0;
        String id = null;
        switch (_uriMatcher.match(uri)) {
        case SAVED:
            // With a null selection, SQLiteDatabase.update changes every row of the table.
            count = _db.update("saved", values, selection, selectionArgs);
            break;
        case SAVED_ID:
            // Takes the second path segment without parsing it, so "saved/42" yields the text 42.
            // It is quoted with sqlEscapeString, giving "_id='42'". A non-numeric segment
            // therefore does not throw here as it does in delete and query; it is simply compared
            // as quoted text.
            id = uri.getPathSegments().get(1);
            // The caller's selection, if any, is appended in parentheses after the id test, for
            // example "_id='42' AND (read=?)", and selectionArgs bind only the caller's
            // placeholders.
            count = _db.update("saved", values, 
                    "_id=" + DatabaseUtils.sqlEscapeString(id) + 
                    (!TextUtils.isEmpty(selection) ? " AND (" + 
                    selection + ")" : ""), selectionArgs);
            break;
        case CHANNELS:
            count = _db.update("channels", values, selection, selectionArgs);
            break;
        case CHANNELS_ID:
            id = uri.getPathSegments().get(1);
            count = _db.update("channels", values, 
                    "_id=" + DatabaseUtils.sqlEscapeString(id) + 
                    (!TextUtils.isEmpty(selection) ? " AND (" + 
                            selection + ")" : ""), selectionArgs);
            break;
        case GLOBAL_RESOURCE:
            count = _db.update("global_resource", values, selection, selectionArgs);
            break;
        case GLOBAL_RESOURCE_ID:
            id = uri.getPathSegments().get(1);
            count = _db.update("global_resource", values, 
                    "_id=" + DatabaseUtils.sqlEscapeString(id) + 
                    (!TextUtils.isEmpty(selection) ? " AND (" + 
                            selection + ")" : ""), selectionArgs);
            break;
        case USERS:
            count = _db.update("users", values, selection, selectionArgs);
            break;
        case USERS_ID:
            id = uri.getPathSegments().get(1);
            count = _db.update("users", values, 
                    "_id=" + DatabaseUtils.sqlEscapeString(id) + 
                    (!TextUtils.isEmpty(selection) ? " AND (" + 
                            selection + ")" : ""), selectionArgs);
            break;
        case SEARCH:
            count = _db.update("table_search", values, selection, selectionArgs);
            break;
        case SEARCH_ID:
            id = uri.getPathSegments().get(1);
            count = _db.update("table_search", values,
                    "_id=" + DatabaseUtils.sqlEscapeString(id) +
                            (!TextUtils.isEmpty(selection) ? " AND (" +
                                    selection + ")" : ""), selectionArgs);
            break;
        case FEEDS:
            count = _db.update("feeds", values, selection, selectionArgs);
            break;
        case FEEDS_ID:
            id = uri.getPathSegments().get(1);
            count = _db.update("feeds", values,
                    "_id=" + DatabaseUtils.sqlEscapeString(id) +
                            (!TextUtils.isEmpty(selection) ? " AND (" +
                                    selection + ")" : ""), selectionArgs);
            break;
        case PUSHES:
            count = _db.update("push", values, selection, selectionArgs);
            break;
        case PUSHES_ID:
            id = uri.getPathSegments().get(1);
            count = _db.update("push", values,
                    "_id=" + DatabaseUtils.sqlEscapeString(id) +
                            (!TextUtils.isEmpty(selection) ? " AND (" +
                                    selection + ")" : ""), selectionArgs);
            break;
        }
        // The second notification goes out after the write, so observers reloading now see the new
        // values.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
    
    /**
     * Joins a table and column into a qualified name, so ("users", "name") gives "users.name".
     * Neither part is quoted or escaped, so both must already be valid SQL identifiers.
     */
    public static String createFullColumnName(String table, String column) {
        return table + "." + column;
    }
}
