/*
 * Turns active rows of the channels content provider into drawer MenuExpandableItem entries,
 * choosing for each row's type a fragment class name and a Bundle of arguments. getChild collects
 * the children of a parent id into a list, while getChildForSecureContent runs the same type
 * dispatch on rows matching a server id and keeps a single item. Both use one projection and read
 * columns by position, so the projection array and the index numbers must change together.
 * getSavedItemsCount is called from both for my_offline_files rows and runs its own query on the
 * saved items. The methods are static, share no state and close their cursors in finally blocks.
 */
package com.cisco.androidcisco.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.ui.adapters.MenuExpandableAdapter.MenuExpandableItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so every call works from the Context it is given and
 * the provider contents at that moment.
 */
public class DataBaseHelper {

    /**
     * Builds the drawer items for the active children of the given parent, in indexC order. Never
     * returns null: it returns an empty list when nothing matches or the first step fails, and it
     * skips any single row that fails.
     */
    public static ArrayList<MenuExpandableItem> getChild(Context context, String paretItemID) {
        // Items are appended in cursor order, which the indexC ascending sort fixes, so callers
        // receive them in that order.
        ArrayList<MenuExpandableItem> allData = new ArrayList<MenuExpandableItem>();
        Cursor cursor = null;
        final String KEY_ORDER_INDEX = "indexC";
        // Both the drawer order and the point where a section row cuts the list depend on indexC
        // values, because the break happens at the first section in this order.
        final String ORDER_ASK = KEY_ORDER_INDEX + " ASC";
        try {
            // Each getString and getInt below reads by position in this projection: 0 _id, 1
            // title, 2 icon_uri, 3 type, 4 data, 5 is_show_icon, 6 count, 7 status, 8 is_locked, 9
            // metadata, 10 server_id. Inserting or reordering a column here shifts every index.
            // String.valueOf turns a null parent id into the text "null", which is then matched
            // literally against parent_id.
            cursor = context.getContentResolver().query(CiscoContract.Channels.CONTENT_URI, new String[]{"_id", "title", "icon_uri", "type", "data", "is_show_icon", "count", "status", "is_locked", "metadata", "server_id"}, "parent_id = ? AND is_active = ?", new String[]{String.valueOf(paretItemID), "1"}, ORDER_ASK);
            // If the resolver returns a null cursor, getCount throws NullPointerException, which
            // the outer catch logs, and the method returns the still empty list.
            if (cursor.getCount() > 0) {
                // Any exception thrown below, such as from invalid JSON or a null type, skips
                // only that row. A "section" row ends the loop, not just its own branch, so
                // no rows sorted after it are returned.
                while (cursor.moveToNext()) {
                    try {
                    // Login rows are skipped before the type dispatch, compared
                    // case-insensitively, so the "login" branch below is never reached from here.
                    // If the type column comes back null, this call throws, and that row is
                    // skipped.
                    if (!cursor.getString(3).equalsIgnoreCase("login")) {
                        // The dispatch that follows compares type ignoring case, so "HTML" and
                        // "html" pick the same branch.
                        int id = cursor.getInt(0);
                        String title = cursor.getString(1);
                        String type = cursor.getString(3);
                        String icon_uri = cursor.getString(2);
                        String status = cursor.getString(7);
                        String serverId = cursor.getString(10);

                        // isFree is taken from the is_locked column: exactly 1 gives true, and any
                        // other number, for example 0 or 2, gives false.
                        boolean isFree = cursor.getInt(8) == 1 ? true : false;

                        Bundle args = new Bundle();
                        String fragmentName = "";
                        // count stays 0 for every type except data_source, which copies the stored
                        // count column; my_offline_files items get their count from
                        // getSavedItemsCount below instead.
                        int count = 0;
                        if (type.equalsIgnoreCase("html")) {
                            args.putString("ID", String.valueOf(id));
                            args.putString("NAME", title);
                            args.putString("TYPE_CONTENT", title);
                            // Unlike video_page, this parses strictly. Data that is not JSON, or
                            // has no "source" key, throws and this row is skipped.
                            JSONObject json = new JSONObject(cursor.getString(4));
                            String url = json.getString("source");
                            args.putString("URL", url);
                            fragmentName = "com.cisco.androidcisco.ui.fragment.HtmlFragment";
                        } else if (type.equalsIgnoreCase("home_page")) {
                            // Masking screenLayout with SCREENLAYOUT_SIZE_MASK leaves only the
                            // size bucket. Large and xlarge screens get HomeTabFragment with the
                            // title added; small, normal or undefined sizes get HomeFragment
                            // without HomeFragment.BUNDLE_TITLE.
                            int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                            if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                                // The data column is passed as a raw string here, unlike html, so
                                // it is neither parsed nor checked at this point.
                                args.putString("HomeFragment.DATA", cursor.getString(4));
                                args.putInt("HomeFragment.BUNDLE_OPTIONS_PARENT_ID", id);
                                args.putString("HomeFragment.BUNDLE_TITLE", title);
                                fragmentName = "com.cisco.androidcisco.ui.fragment.HomeTabFragment";
                            } else {
                                args.putString("HomeFragment.DATA", cursor.getString(4));
                                args.putInt("HomeFragment.BUNDLE_OPTIONS_PARENT_ID", id);
                                fragmentName = "com.cisco.androidcisco.ui.fragment.HomeFragment";
                            }
                        } else if (type.equalsIgnoreCase("login")) {
                            if (!Login.IsLogin(context)) {
                                title = context.getResources().getString(R.string.title_drawer__menu_item_login);

                                // Create LoginFragment
                                int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                                if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                                    fragmentName = "com.cisco.androidcisco.ui.fragment.LoginTabFragment";
                                } else {
                                    fragmentName = "com.cisco.androidcisco.ui.fragment.LoginFragment";
                                }
                            } else {
                                title = context.getResources().getString(R.string.title_drawer__menu_item_logout);
                            }
                        } else if (type.equalsIgnoreCase("rss")) {
                            args.putInt("RssFragment.PARENT_ID", id);
                            args.putString("RssFragment.CHANNEL_TITLE", title);
                            // The raw data column goes in as the channel source; nothing here
                            // checks that it is a URL or that it is not null.
                            args.putString("RssFragment.CHANNEL_SOURCE", cursor.getString(4));
                            args.putString("TYPE_CONTENT", title);
                            fragmentName = "com.cisco.androidcisco.ui.fragment.RssTabsFragment";
                        } else if (type.equalsIgnoreCase("link")) {
                            args.putString("LinkFragment.SOURCE", cursor.getString(4));
                            fragmentName = "com.cisco.androidcisco.ui.fragment.LinkFragment";
                        } else if (type.equalsIgnoreCase("video_page")) {
                            // The data must still be a valid JSON object or the row is skipped,
                            // but each missing key becomes an empty string: an object like
                            // {"video":"v"} yields URL "v" with empty CONTENT and THUMBNAIL_URL.
                            // DATE is always empty.
                            JSONObject json = new JSONObject(cursor.getString(4));
                            String descr = json.has("description") ? json.getString("description") : "";
                            args.putString("CONTENT", descr);
                            String video = json.has("video") ? json.getString("video") : "";
                            args.putString("URL", video);
                            args.putString("ID", String.valueOf(id));
                            args.putString("NAME", title);
                            String thumbnail = json.has("thumbnail") ? json.getString("thumbnail") : "";
                            args.putString("THUMBNAIL_URL", thumbnail);
                            args.putString("DATE", "");
                            args.putString("TYPE_CONTENT", title);
                            fragmentName = "com.cisco.androidcisco.ui.fragment.HomeVideoFragment";
                        } else if (type.equalsIgnoreCase("data_source")) {
                            args.putInt("DataSourceFragment.CHANNEL_ID", id);
                            args.putString("DataSourceFragment.CHANNEL_TITLE", title);
                            args.putString("TYPE_CONTENT", title);
                            // For a data_source row whose count column holds 5, the item is
                            // created with count 5.
                            count = cursor.getInt(6);
                            fragmentName = "com.cisco.androidcisco.ui.fragment.DataSourceFragment";
                        } else if (type.equalsIgnoreCase("settings")) {
                            // Settings
                            int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                            // Both screen-size branches put the same TYPE_CONTENT and ID
                            // arguments; only the class name differs, with SettingsTabActivity for
                            // large and xlarge screens.
                            if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                                args.putString("TYPE_CONTENT", title);
                                args.putString("ID", String.valueOf(id));
                                fragmentName = "com.cisco.androidcisco.ui.fragment.SettingsTabActivity";
                            } else {
                                args.putString("TYPE_CONTENT", title);
                                args.putString("ID", String.valueOf(id));
                                fragmentName = "com.cisco.androidcisco.ui.fragment.SettingsAppFragment";
                            }
                        } else if (type.equalsIgnoreCase("products")) {
                            // Products
                            args.putInt("ProductsFragment.CHANNEL_ID", id);
                            args.putString("TYPE_CONTENT", title);
                            args.putString("ProductsFragment.CHANNEL_TITLE", title);
                            fragmentName = "com.cisco.androidcisco.ui.fragment.ProductsFragment";
                        } else if (type.equalsIgnoreCase("list")) {
                            args.putInt("ListFragment.PARENT_ID", id);
                            args.putString("TYPE_CONTENT", title);
                            args.putString("ListFragment.CHANNEL_TITLE", title);
                            // METADATA is copied as stored and is null when the column is null.
                            args.putString("METADATA", cursor.getString(9));
                            Boolean show_icon = Boolean.FALSE;
                            // A null is_show_icon column leaves the flag false; otherwise only the
                            // value 1 turns it on, so 0 or 2 both give false.
                            if (!cursor.isNull(5)) {
                                show_icon = (cursor.getInt(5) == 1) ? Boolean.TRUE : Boolean.FALSE;
                            }

                            args.putBoolean("ListFragment.SHOW_ICON", show_icon);
                            fragmentName = "com.cisco.androidcisco.ui.fragment.ListFragment";
                        } else if (type.equalsIgnoreCase("brightcove_video")) {
                            // brightcove_video reuses ListFragment with the same parent id and
                            // title keys as list, but forces SHOW_ICON to true and puts no
                            // METADATA.
                            args.putString("TYPE_CONTENT", title);
                            args.putInt("ListFragment.PARENT_ID", id);
                            args.putString("ListFragment.CHANNEL_TITLE", title);
                            args.putBoolean("ListFragment.SHOW_ICON", true);
                            fragmentName = "com.cisco.androidcisco.ui.fragment.ListFragment";
                        } else if (type.equalsIgnoreCase("section")) {
                            // A section ends the list of children
                            break;
                        } else if (type.equalsIgnoreCase("my_offline_files")) {
                            fragmentName = "com.cisco.androidcisco.ui.fragment.MyOfflineFilesFragment";
                        } else if (type.equalsIgnoreCase("notifications_messages")) {
                            args.putString("TITLE", title);
                            fragmentName = "com.cisco.androidcisco.ui.fragment.PushFragment";
                        } else if (type.equalsIgnoreCase("layar")) {
                            args.putString("LayarFragment.DATA", cursor.getString(4));
                            fragmentName = "com.cisco.androidcisco.ui.fragment.LayarFragment";
                        } else {
                            // Any other type string still yields a drawer item, pointing at
                            // BlankFragment with an empty Bundle.
                            fragmentName = "com.cisco.androidcisco.ui.fragment.BlankFragment";
                        }

                        // my_offline_files items are built with a new empty Bundle, the count from
                        // getSavedItemsCount, the ic_act_news drawable and a null status. Every
                        // other type gets the args and count set by its branch above, the
                        // ic_action_pinterest drawable and the row's status.
                        if (!type.equalsIgnoreCase("my_offline_files")) {
                            MenuExpandableItem menuItem = MenuExpandableItem.createMenuItem(title, fragmentName, args, count, context.getResources().getDrawable(R.drawable.ic_action_pinterest), icon_uri, false, false, status, type, id, isFree, serverId);
                            allData.add(menuItem);
                        } else {
                            // getSavedItemsCount runs a separate query for each such row, so this
                            // count reflects the active saved entries at the moment the list is
                            // built.
                            MenuExpandableItem menuItem = MenuExpandableItem.createMenuItem(title, fragmentName, new Bundle(), getSavedItemsCount(context), context.getResources().getDrawable(R.drawable.ic_act_news), icon_uri, false, false, null,
                                    type, id, isFree, serverId);
                            allData.add(menuItem);
                        }

                    }
                    } catch (Exception rowExc) {
                        // The failing row is logged and the loop moves on to the next row; items
                        // already added stay in the list.
                        rowExc.printStackTrace();
                    }
                }
            }
        } catch (Exception exc) {
            // Failures outside a single row, such as the query itself or moveToNext, land here;
            // the method then returns the items added so far, which is empty if the query failed.
            exc.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on every path, including after the section
            // break and after exceptions.
            if (cursor != null) {
                cursor.close();
            }
        }

        return allData;
    }

    /**
     * Runs the same type dispatch as getChild on active rows whose server_id equals the argument,
     * but keeps one item instead of a list. Each processed row overwrites the result, so with
     * several matches the last one in indexC order before any section row is returned. Returns
     * null when nothing matches, when every match is a login row, when the first non-login match
     * is a section, or when the query fails.
     */
    public static MenuExpandableItem getChildForSecureContent(Context context, String paretItemID) {
        MenuExpandableItem menuItem1 = null;
        Cursor cursor = null;
        final String KEY_ORDER_INDEX = "indexC";
        final String ORDER_ASK = KEY_ORDER_INDEX + " ASC";
        try {
            // Filters on server_id rather than parent_id, with the same projection and indexC
            // order as getChild, so the column positions read below are identical.
            cursor = context.getContentResolver().query(CiscoContract.Channels.CONTENT_URI, new String[]{"_id", "title", "icon_uri", "type", "data", "is_show_icon", "count", "status", "is_locked", "metadata", "server_id"}, "server_id = ? AND is_active = ?", new String[]{String.valueOf(paretItemID), "1"}, ORDER_ASK);
            if (cursor.getCount() > 0) {
                // There is no per-row try here: an exception in any row, such as bad JSON in an
                // html row or a null type, ends the whole loop through the outer catch. Example:
                // if row one is a valid link and row two is html with bad JSON, the link item from
                // row one is returned.
                while (cursor.moveToNext()) {
                    if (!cursor.getString(3).equalsIgnoreCase("login")) {
                        int id = cursor.getInt(0);
                        String title = cursor.getString(1);
                        String type = cursor.getString(3);
                        String icon_uri = cursor.getString(2);
                        String status = cursor.getString(7);
                        String serverId = cursor.getString(10);

                        boolean isFree = cursor.getInt(8) == 1 ? true : false;

                        Bundle args = new Bundle();
                        String fragmentName = "";
                        int count = 0;
                        if (type.equalsIgnoreCase("html")) {
                            args.putString("ID", String.valueOf(id));
                            args.putString("NAME", title);
                            args.putString("TYPE_CONTENT", title);
                            JSONObject json = new JSONObject(cursor.getString(4));
                            String url = json.getString("source");
                            args.putString("URL", url);
                            fragmentName = "com.cisco.androidcisco.ui.fragment.HtmlFragment";
                        } else if (type.equalsIgnoreCase("home_page")) {
                            int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                            if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                                args.putString("HomeFragment.DATA", cursor.getString(4));
                                args.putInt("HomeFragment.BUNDLE_OPTIONS_PARENT_ID", id);
                                args.putString("HomeFragment.BUNDLE_TITLE", title);
                                fragmentName = "com.cisco.androidcisco.ui.fragment.HomeTabFragment";
                            } else {
                                args.putString("HomeFragment.DATA", cursor.getString(4));
                                args.putInt("HomeFragment.BUNDLE_OPTIONS_PARENT_ID", id);
                                fragmentName = "com.cisco.androidcisco.ui.fragment.HomeFragment";
                            }
                        } else if (type.equalsIgnoreCase("login")) {
                            if (!Login.IsLogin(context)) {
                                title = context.getResources().getString(R.string.title_drawer__menu_item_login);

                                // Create LoginFragment
                                int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                                if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                                    fragmentName = "com.cisco.androidcisco.ui.fragment.LoginTabFragment";
                                } else {
                                    fragmentName = "com.cisco.androidcisco.ui.fragment.LoginFragment";
                                }
                            } else {
                                title = context.getResources().getString(R.string.title_drawer__menu_item_logout);
                            }
                        } else if (type.equalsIgnoreCase("rss")) {
                            args.putInt("RssFragment.PARENT_ID", id);
                            args.putString("RssFragment.CHANNEL_TITLE", title);
                            args.putString("RssFragment.CHANNEL_SOURCE", cursor.getString(4));
                            args.putString("TYPE_CONTENT", title);
                            fragmentName = "com.cisco.androidcisco.ui.fragment.RssTabsFragment";
                        } else if (type.equalsIgnoreCase("link")) {
                            args.putString("LinkFragment.SOURCE", cursor.getString(4));
                            fragmentName = "com.cisco.androidcisco.ui.fragment.LinkFragment";
                        } else if (type.equalsIgnoreCase("video_page")) {
                            JSONObject json = new JSONObject(cursor.getString(4));
                            String descr = json.has("description") ? json.getString("description") : "";
                            args.putString("CONTENT", descr);
                            String video = json.has("video") ? json.getString("video") : "";
                            args.putString("URL", video);
                            args.putString("ID", String.valueOf(id));
                            args.putString("NAME", title);
                            String thumbnail = json.has("thumbnail") ? json.getString("thumbnail") : "";
                            args.putString("THUMBNAIL_URL", thumbnail);
                            args.putString("DATE", "");
                            args.putString("TYPE_CONTENT", title);
                            fragmentName = "com.cisco.androidcisco.ui.fragment.HomeVideoFragment";
                        } else if (type.equalsIgnoreCase("data_source")) {
                            args.putInt("DataSourceFragment.CHANNEL_ID", id);
                            args.putString("DataSourceFragment.CHANNEL_TITLE", title);
                            args.putString("TYPE_CONTENT", title);
                            count = cursor.getInt(6);
                            fragmentName = "com.cisco.androidcisco.ui.fragment.DataSourceFragment";
                        } else if (type.equalsIgnoreCase("settings")) {
                            // Settings
                            int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                            if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                                args.putString("TYPE_CONTENT", title);
                                args.putString("ID", String.valueOf(id));
                                fragmentName = "com.cisco.androidcisco.ui.fragment.SettingsTabActivity";
                            } else {
                                args.putString("TYPE_CONTENT", title);
                                args.putString("ID", String.valueOf(id));
                                fragmentName = "com.cisco.androidcisco.ui.fragment.SettingsAppFragment";
                            }
                        } else if (type.equalsIgnoreCase("products")) {
                            // Products
                            args.putInt("ProductsFragment.CHANNEL_ID", id);
                            args.putString("TYPE_CONTENT", title);
                            args.putString("ProductsFragment.CHANNEL_TITLE", title);
                            fragmentName = "com.cisco.androidcisco.ui.fragment.ProductsFragment";
                        } else if (type.equalsIgnoreCase("list")) {
                            args.putInt("ListFragment.PARENT_ID", id);
                            args.putString("TYPE_CONTENT", title);
                            args.putString("ListFragment.CHANNEL_TITLE", title);
                            args.putString("METADATA", cursor.getString(9));
                            Boolean show_icon = Boolean.FALSE;
                            if (!cursor.isNull(5)) {
                                show_icon = (cursor.getInt(5) == 1) ? Boolean.TRUE : Boolean.FALSE;
                            }

                            args.putBoolean("ListFragment.SHOW_ICON", show_icon);
                            fragmentName = "com.cisco.androidcisco.ui.fragment.ListFragment";
                        } else if (type.equalsIgnoreCase("brightcove_video")) {
                            args.putString("TYPE_CONTENT", title);
                            args.putInt("ListFragment.PARENT_ID", id);
                            args.putString("ListFragment.CHANNEL_TITLE", title);
                            args.putBoolean("ListFragment.SHOW_ICON", true);
                            fragmentName = "com.cisco.androidcisco.ui.fragment.ListFragment";
                        } else if (type.equalsIgnoreCase("section")) {
                            // Leaving the loop here keeps whatever item the previous row produced,
                            // or null if the section is the first non-login row.
                            break;
                        } else if (type.equalsIgnoreCase("my_offline_files")) {
                            fragmentName = "com.cisco.androidcisco.ui.fragment.MyOfflineFilesFragment";
                        } else if (type.equalsIgnoreCase("notifications_messages")) {
                            args.putString("TITLE", title);
                            fragmentName = "com.cisco.androidcisco.ui.fragment.PushFragment";
                        } else if (type.equalsIgnoreCase("layar")) {
                            args.putString("LayarFragment.DATA", cursor.getString(4));
                            fragmentName = "com.cisco.androidcisco.ui.fragment.LayarFragment";
                        } else {
                            fragmentName = "com.cisco.androidcisco.ui.fragment.BlankFragment";
                        }

                        if (!type.equalsIgnoreCase("my_offline_files")) {
                            // Assigning rather than adding means an earlier row's item is
                            // replaced, not kept.
                            menuItem1 = MenuExpandableItem.createMenuItem(title, fragmentName, args, count, context.getResources().getDrawable(R.drawable.ic_action_pinterest), icon_uri, false, false, status, type, id, isFree, serverId);
                        } else {
                            menuItem1 = MenuExpandableItem.createMenuItem(title, fragmentName, new Bundle(), getSavedItemsCount(context), context.getResources().getDrawable(R.drawable.ic_act_news), icon_uri, false, false, null,
                                    type, id, isFree, serverId);
                        }

                    }
                }
            }
        } catch (Exception exc) {
            // After a failure the method returns the last item fully built before it, or null if
            // there was none.
            exc.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Callers must handle null, since every path that builds no item leaves menuItem1 at its
        // initial null.
        return menuItem1;
    }

    /**
     * Get count of saved items.
     *
     * @param context the context
     * @return count of saved items
     */
    public static int getSavedItemsCount(Context context) {
        // Starts at 0 and stays 0 when the cursor is null or the query throws, so callers always
        // get a number and never an exception.
        int count = 0;

        Cursor cursor = null;
        // Only rows whose active column equals 1 are counted; the column name comes from
        // NewsProvider.createFullColumnName with "saved" and "active", and the value 1 is bound as
        // a selection argument rather than written into the clause.
        final String WHERE_CLAUSE =
                "(" + NewsProvider.createFullColumnName("saved", "active") + " = ? " + ")";
        final String[] SELECTION_ARGS = {String.valueOf(1)};
        try {
            // Only _id is projected and no sort order is given, since the result is used for its
            // row count alone.
            cursor = context.getContentResolver().query(CiscoContract.Saved.CONTENT_URI,
                    new String[]{"_id"},
                    WHERE_CLAUSE,
                    SELECTION_ARGS,
                    null);
            if (cursor != null) {
                // getCount gives the number of matching rows; with three active saved entries and
                // one inactive entry this yields 3.
                count = cursor.getCount();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            // The cursor is closed in every case, after the count has already been read.
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

}
