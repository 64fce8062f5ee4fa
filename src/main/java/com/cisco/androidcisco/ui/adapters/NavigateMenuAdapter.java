/*
 * Builds and renders the entries of a navigation drawer list. initialize() refills the entry list
 * from the login state and from the channel table of a content provider: a login entry when logged
 * out, then each active section as a header followed by its active children, then a logout entry
 * when logged in. Each child's type picks a fragment class name and an argument Bundle, with tab
 * variants chosen on large or extra-large screens. getView turns each entry into one of three row
 * layouts (header, item with icon and counter, search box), keeping holders in view tags so
 * recycled rows are rebound rather than re-inflated.
 */
package com.cisco.androidcisco.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.ui.activity.SearchResultsActivity;
import com.cisco.androidcisco.utils.Login;
import com.dalrolio.android.webimageview.WebImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A ListView adapter whose rows are NavigateMenuItem objects. Nothing is shown until initialize()
 * is called, because the constructor leaves the entry list empty and getCount therefore returns 0.
 */
public final class NavigateMenuAdapter extends BaseAdapter {

    /**
     * Supplies resources, the content resolver, the login state and the context for starting the
     * search results screen, so the adapter must not outlive this activity.
     */
    private Activity activity;
    private LayoutInflater mLayoutInflater;
    /**
     * Ordered entries backing every adapter call; positions passed to getItem and getView index
     * straight into this list.
     */
    private List<NavigateMenuItem> mMenuList;
    /**
     * Set each time a search row is bound. The search button and keyboard listeners read this
     * field when they fire, not a value captured at bind time.
     */
    ViewSearchHolder viewSeachHolder = null;

    public NavigateMenuAdapter(Activity activity) {
        this.activity = activity;
        mMenuList = new ArrayList();
        mLayoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Rebuilds the list from scratch, so calling it again after a login or logout yields the other
     * login or logout entry. The order is fixed: the login entry comes first, then the sections
     * read from the provider, then the logout entry. Login.IsLogin is evaluated twice, so exactly
     * one of the two entries appears as long as the login state does not change between the calls.
     */
    public void initialize() {
        mMenuList.clear();
        if (!Login.IsLogin(activity)) {
            // screenLayout packs several flags, and masking with SCREENLAYOUT_SIZE_MASK leaves
            // only the size class. For example 0x13 masks to 3, which is SCREENLAYOUT_SIZE_LARGE,
            // so a tablet-sized screen takes the tab fragment here.
            if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_LARGE || (activity.getResources()
                    .getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                // Counter 0, no icon URI, no status or type and id -1, so getView shows only the
                // title and drawable for this entry and no counter.
                mMenuList.add(NavigateMenuItem.createMenuItem(
                        activity.getResources().getString(R.string.title_drawer__menu_item_login),
                        "com.cisco.androidcisco.ui.fragment.LoginTabFragment", new Bundle(), 0,
                        activity.getResources().getDrawable(R.drawable.ic_user_dark), null, false, false, null, null,
                        -1));
            } else {
                mMenuList.add(NavigateMenuItem.createMenuItem(
                        activity.getResources().getString(R.string.title_drawer__menu_item_login),
                        "com.cisco.androidcisco.ui.fragment.LoginFragment", new Bundle(), 0,
                        activity.getResources().getDrawable(R.drawable.ic_user_dark), null, false, false, null, null,
                        -1));
            }
        }

        // Sections are read synchronously through the content resolver on the calling thread; if
        // the query fails partway, the headers and items read so far are still appended.
        List<NavigateMenuItem> ciscoItems = queryCiscoMenu();
        mMenuList.addAll(ciscoItems);

        if (Login.IsLogin(activity)) {
            // The logout entry carries an empty fragment class name and passes true for
            // requareLogin; what a click on it does is decided by whoever reads these fields.
            mMenuList.add(NavigateMenuItem.createMenuItem(
                    activity.getResources().getString(R.string.title_drawer__menu_item_logout), "", new Bundle(),
                    0, activity.getResources().getDrawable(R.drawable.ic_logout_dark), null,
                    true, false, null,null,-1
            ));
        }

    }


    @Override
    public int getCount() {
        return mMenuList.size();
    }

    @Override
    public Object getItem(final int position) {
        return mMenuList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is just the position, so it is not stable across initialize() calls that insert
        // or remove the login entry.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return (0, 1 and 2);
        // ListView keeps one recycle pool per type.
        return 3;
    }

    @Override
    public int getItemViewType(final int position) {
        NavigateMenuItem currentMenuItem = (NavigateMenuItem) getItem(position);
        // Headers map to 0, an entry whose title is exactly "search" (a case-sensitive match) maps
        // to 2, and everything else maps to 1. Because the choice depends on the title, a channel
        // row titled "search" in the provider would be drawn as the search box.
        return currentMenuItem.isHeader() ? 0 : (currentMenuItem.getTitle().equals("search") ? 2 : 1);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        HeaderViewHolder headerViewHolder;
        // The view type is computed before reuse so that convertView, which ListView takes from
        // the pool for this same type, always carries the matching holder class in its tag.
        final int viewType = getItemViewType(position);


        NavigateMenuItem currentMenuItem = (NavigateMenuItem) getItem(position);

        switch (viewType) {
            case 0:
                if (convertView == null) {

                    // Inflating with a null parent means the root's layout_* attributes from XML
                    // are not applied; the list assigns default layout params when it adds the
                    // row.
                    convertView = mLayoutInflater.inflate(R.layout.drawer_list_item_header, null);
                    convertView.setClickable(false);
                    convertView.setSelected(false);

                    headerViewHolder = new HeaderViewHolder();

                    headerViewHolder.headerTitle = (TextView) convertView.findViewById(R.id.txtHeaderText);

                    convertView.setTag(headerViewHolder);
                } else {
                    headerViewHolder = (HeaderViewHolder) convertView.getTag();
                }

                headerViewHolder.headerTitle.setText(currentMenuItem.getTitle());
                break;

            case 1:
                if (convertView == null) {

                    convertView = mLayoutInflater.inflate(R.layout.drawer_list_item_counter, null);

                    viewHolder = new ViewHolder();

                    viewHolder.menuTitle = (TextView) convertView.findViewById(R.id.txtMenuItemTitle);
                    viewHolder.menuIcon = (WebImageView) convertView.findViewById(R.id.imgMenuItemIcon);
                    viewHolder.menuLoginIcon = (WebImageView) convertView.findViewById(R.id.imgMenuLgItemIcon);
                    viewHolder.menuProfileIcon = (ImageView) convertView.findViewById(R.id.imgMenuProfile);
                    viewHolder.menuCounter = (TextView) convertView.findViewById(R.id.txtMenuCounterTitle);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // Every field is rewritten on each bind, because a recycled row still shows the
                // icon, counter and visibility left by the item it displayed before.
                viewHolder.menuTitle.setText(currentMenuItem.getTitle());

                // The icon and profile views are hidden and the image URL is cleared first, so a
                // recycled row cannot keep the previous item's picture while the branches below
                // decide what to show.
                viewHolder.menuIcon.setVisibility(View.GONE);
                viewHolder.menuProfileIcon.setVisibility(View.GONE);
                viewHolder.menuIcon.setImageUrl("");

                // A non-null icon URI takes precedence over the local drawable: the image is
                // loaded from the URI and the drawable is ignored. Items read from the provider
                // carry both, so a channel with an icon_uri shows the remote image.
                if (currentMenuItem.getIconUri() == null) {
                    if (currentMenuItem.getIcon() != null) {
                        viewHolder.menuLoginIcon.setVisibility(View.GONE);
                        viewHolder.menuIcon.setImageDrawable(currentMenuItem.getIcon());
                        viewHolder.menuIcon.setVisibility(View.VISIBLE);
                        // The profile badge appears only for entries built as login items, which
                        // in this class only createMenuItemLogin produces.
                        if (currentMenuItem.isLogin()) {
                            viewHolder.menuProfileIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (currentMenuItem.isLogin()) {
                        }
                    }
                } else {
                    viewHolder.menuLoginIcon.setVisibility(View.GONE);
                    viewHolder.menuIcon.setImageUrl(currentMenuItem.getIconUri());
                    viewHolder.menuIcon.setVisibility(View.VISIBLE);
                }

                // The counter text is chosen in priority order: a non-null status string, then a
                // positive stored counter, then for "list" entries with a positive id the sum of
                // their children's counts. For example, a list item with no status, counter 0 and
                // children whose counts are 2 and 5 shows "7"; with no status and counter 3 it
                // shows "3" without querying.
                if (currentMenuItem.getStatus() != null) {
                    viewHolder.menuCounter.setVisibility(View.VISIBLE);
                    viewHolder.menuCounter.setText(currentMenuItem.getStatus());

                } else if (currentMenuItem.getCounter() > 0) {
                    viewHolder.menuCounter.setVisibility(View.VISIBLE);
                    viewHolder.menuCounter.setText(currentMenuItem.getCounter() + "");
                } else if (currentMenuItem.getType() != null && currentMenuItem.getType().equals("list")
                        && currentMenuItem.getId() > 0) {
                    // This runs a provider query on the UI thread every time the row is bound,
                    // including on each scroll back into view.
                    final int count = getListCount(currentMenuItem.getId());
                    if (count > 0) {
                        viewHolder.menuCounter.setVisibility(View.VISIBLE);
                        viewHolder.menuCounter.setText(count + "");
                    } else {
                        viewHolder.menuCounter.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.menuCounter.setVisibility(View.GONE);
                }

                break;
            case 2:
                if (convertView == null) {

                    convertView = mLayoutInflater.inflate(R.layout.drawer_list_search_n, null);

                    viewSeachHolder = new ViewSearchHolder();

                    viewSeachHolder.searchView = (EditText) convertView.findViewById(R.id.editMenuItemSearch);
                    viewSeachHolder.searchButton = (ImageButton) convertView.findViewById(R.id.imgMenuItemSearch);
                    convertView.setTag(viewSeachHolder);
                } else {
                    viewSeachHolder = (ViewSearchHolder) convertView.getTag();
                }

                // A new listener is attached on every bind, replacing the previous one, so reused
                // search rows do not stack handlers.
                viewSeachHolder.searchButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // An empty box does nothing. Otherwise the text is sent as the "query"
                        // extra along with the current activity title as "name", and the box is
                        // cleared after the results screen is started.
                        if (!viewSeachHolder.searchView.getText().toString().equals("")) {
                            Intent i = new Intent(activity, SearchResultsActivity.class);
                            i.putExtra("query", viewSeachHolder.searchView.getText().toString());
                            i.putExtra("name", activity.getTitle().toString());
                            activity.startActivity(i);
                            viewSeachHolder.searchView.setText("");
                        }
                    }
                });

                viewSeachHolder.searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        // Only the keyboard's search action is consumed; returning false for other
                        // actions lets the EditText apply its default handling such as moving
                        // focus.
                        boolean handled = false;

                        // Unlike the button path, this path does not check for empty text, so a
                        // search action on an empty box still opens SearchResultsActivity with an
                        // empty query.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            Intent i = new Intent(activity, SearchResultsActivity.class);
                            i.putExtra("query", viewSeachHolder.searchView.getText().toString());
                            i.putExtra("name", activity.getTitle().toString());

                            activity.startActivity(i);
                            viewSeachHolder.searchView.setText("");

                            handled = true;
                        }
                        return handled;
                    }
                });

                break;
        }
        return convertView;
    }

    /**
     * Returns a flat list of headers, each followed by its children. Sections with ids 3 and 7 in
     * indexC order give [header 3, children of 3..., header 7, children of 7...]. The child query
     * for a section runs while this cursor is still open.
     */
    private List<NavigateMenuItem> queryCiscoMenu() {
        List<NavigateMenuItem> items = new ArrayList<>();
        // Sections appear in ascending indexC order; rows with equal indexC keep whatever order
        // the provider returns.
        String sortOrder = "indexC ASC";
        Cursor cursor = activity.getContentResolver().query(
                CiscoContract.Channels.CONTENT_URI,
                new String[]{
                        "_id",
                        "title",
                        "icon_uri",
                        "type",
                }, // PROJECTION
                "is_section = ? AND is_active = ?",
                new String[]{
                        "1",
                        "1"
                },
                sortOrder
        );
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Column 0 is _id and column 1 is title, following the projection above;
                        // the id becomes the parent_id filter for that section's children.
                        final int parentId = cursor.getInt(0);

                        // Headers carry no login requirement and no id, type or fragment, so
                        // getView draws them with the header layout only.
                        final NavigateMenuItem navigateMenuItem = NavigateMenuItem.createHeaderMenuItem(
                                cursor.getString(1), false, false);
                        items.add(navigateMenuItem);

                        List<NavigateMenuItem> menuItems = queryCiscoMenuItems(parentId);
                        items.addAll(menuItems);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception err) {
            // the items read so far are returned
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Reads the active children of one parent, in indexC order, and turns each row's type into a
     * fragment class name and argument Bundle. Unknown types get BlankFragment, "my_offline_files"
     * gets the saved item count as its counter, and any exception, for example from malformed JSON
     * in the data column, ends the read with the items built so far.
     */
    private List<NavigateMenuItem> queryCiscoMenuItems(final int parent) {
        List<NavigateMenuItem> items = new ArrayList<>();
        String sortOrder = "indexC ASC";
        Cursor cursor = activity.getContentResolver().query(
                CiscoContract.Channels.CONTENT_URI,
                new String[]{"_id", "title", "icon_uri",
                        "type", "data", "is_show_icon",
                        "count", "status"}, // PROJECTION
                "parent_id = ? AND is_active = ?", new String[]{String.valueOf(parent), "1"},
                sortOrder);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String fragmentClassName = null;
                        Bundle fragmentBundle = null;
                        // Only the "data_source" branch changes this from 0, so other items show a
                        // counter only through a status string or, for lists, the sum of their
                        // children's counts.
                        int menuCounter = 0;

                        // Indexes follow the projection: 0 _id, 1 title, 2 icon_uri, 3 type, 4
                        // data, 5 is_show_icon, 6 count, 7 status.
                        final int id = cursor.getInt(0);
                        final String title = cursor.getString(1);
                        final String type = cursor.getString(3);
                        final String iconUri = cursor.getString(2);
                        final String status = cursor.getString(7);

                        fragmentBundle = new Bundle();
                        // Type names are matched case-insensitively, so "HTML" and "html" both
                        // select this branch.
                        if (type.equalsIgnoreCase("html")) {
                            fragmentBundle.putString("ID", id + "");
                            fragmentBundle.putString("NAME", title);
                            fragmentBundle.putString("TYPE_CONTENT", title);

                            // For "html" the data column must hold a JSON object with a "source"
                            // key; getString throws if the key is missing, unlike the has() checks
                            // in the "video_page" branch.
                            JSONObject data = new JSONObject(cursor.getString(4));
                            fragmentBundle.putString("URL", data.getString("source"));

                            fragmentClassName = "com.cisco.androidcisco.ui.fragment.HtmlFragment";
                        } else if (type.equalsIgnoreCase("home_page")) {
                            // The same size test as in initialize, inverted: phones and normal
                            // screens get HomeFragment, while large and extra-large screens get
                            // HomeTabFragment with the title added to its arguments.
                            if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                                    != Configuration.SCREENLAYOUT_SIZE_LARGE && (activity.getResources()
                                    .getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                                    != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                                fragmentBundle.putString("HomeFragment.DATA", cursor.getString(4));
                                fragmentBundle.putInt("HomeFragment.BUNDLE_OPTIONS_PARENT_ID", id);

                                fragmentClassName = "com.cisco.androidcisco.ui.fragment.HomeFragment";
                            } else {
                                fragmentBundle.putString("HomeFragment.DATA", cursor.getString(4));
                                fragmentBundle.putInt("HomeFragment.BUNDLE_OPTIONS_PARENT_ID", id);
                                fragmentBundle.putString("HomeFragment.BUNDLE_TITLE", title);

                                fragmentClassName = "com.cisco.androidcisco.ui.fragment.HomeTabFragment";
                            }
                        } else if (type.equalsIgnoreCase("rss")) {
                            // The data column is passed on unparsed as the channel source,
                            // together with the row id and title.
                            fragmentBundle.putInt("RssFragment.PARENT_ID", id);
                            fragmentBundle.putString("RssFragment.CHANNEL_TITLE", title);
                            fragmentBundle.putString("RssFragment.CHANNEL_SOURCE", cursor.getString(4));
                            fragmentBundle.putString("TYPE_CONTENT", title);

                            fragmentClassName = "com.cisco.androidcisco.ui.fragment.RssTabsFragment";
                        } else if (type.equalsIgnoreCase("link")) {
                            fragmentBundle.putString("LinkFragment.SOURCE", cursor.getString(4));

                            fragmentClassName = "com.cisco.androidcisco.ui.fragment.LinkFragment";
                        } else if (type.equalsIgnoreCase("video_page")) {
                            // Each field is read only if present and defaults to "" otherwise, so
                            // a video page whose JSON has only "video" still opens with empty
                            // description and thumbnail.
                            JSONObject data = new JSONObject(cursor.getString(4));
                            fragmentBundle.putString("CONTENT",
                                    data.has("description") ? data.getString("description") : "");
                            fragmentBundle.putString("URL",
                                    data.has("video") ? data.getString("video") : "");
                            fragmentBundle.putString("ID", id + "");
                            fragmentBundle.putString("NAME", title);
                            fragmentBundle.putString("THUMBNAIL_URL",
                                    data.has("thumbnail") ? data.getString("thumbnail") : "");
                            fragmentBundle.putString("DATE", "");
                            fragmentBundle.putString("TYPE_CONTENT", title);

                            fragmentClassName = "com.cisco.androidcisco.ui.fragment.HomeVideoFragment";
                        } else if (type.equalsIgnoreCase("data_source")) {
                            fragmentBundle.putInt("DataSourceFragment.CHANNEL_ID", id);
                            fragmentBundle.putString("DataSourceFragment.CHANNEL_TITLE", title);
                            fragmentBundle.putString("TYPE_CONTENT", title);

                            // Column 6 holds the stored count. A NULL there does not raise an
                            // exception, and SQLite cursors return 0 for it, so no counter is
                            // shown.
                            menuCounter = cursor.getInt(6);

                            fragmentClassName = "com.cisco.androidcisco.ui.fragment.DataSourceFragment";
                        } else if (type.equalsIgnoreCase("settings")) {
                            // Small screens get SettingsAppFragment and larger ones
                            // SettingsTabActivity; both receive the same title and id arguments.
                            if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                                    != Configuration.SCREENLAYOUT_SIZE_LARGE && (activity.getResources()
                                    .getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                                    != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                                fragmentBundle.putString("TYPE_CONTENT", title);
                                fragmentBundle.putString("ID", id + "");

                                fragmentClassName = "com.cisco.androidcisco.ui.fragment.SettingsAppFragment";
                            } else {
                                fragmentBundle.putString("TYPE_CONTENT", title);
                                fragmentBundle.putString("ID", id + "");

                                fragmentClassName = "com.cisco.androidcisco.ui.fragment.SettingsTabActivity";
                            }
                        } else if (type.equalsIgnoreCase("products")) {
                            // The arguments are identical for both screen sizes; only the fragment
                            // class differs.
                            fragmentBundle.putInt("ProductsFragment.CHANNEL_ID", id);
                            fragmentBundle.putString("TYPE_CONTENT", title);
                            fragmentBundle.putString("ProductsFragment.CHANNEL_TITLE", title);

                            if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                                    != Configuration.SCREENLAYOUT_SIZE_LARGE && (activity.getResources()
                                    .getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                                    != Configuration.SCREENLAYOUT_SIZE_XLARGE) {

                                fragmentClassName = "com.cisco.androidcisco.ui.fragment.ProductsFragment";
                            } else {

                                fragmentClassName = "com.cisco.androidcisco.ui.fragment.ProductsTabFragment";
                            }
                        } else if (type.equalsIgnoreCase("list")) {
                            fragmentBundle.putInt("ListFragment.PARENT_ID", id);
                            fragmentBundle.putString("TYPE_CONTENT", title);
                            fragmentBundle.putString("ListFragment.CHANNEL_TITLE", title);
                            // The icon flag is true only when is_show_icon is present and equal to
                            // 1; NULL, 0 or any other value gives false.
                            Boolean showIcon = false;
                            if (!cursor.isNull(5) && cursor.getInt(5) == 1) {
                                showIcon = true;
                            }
                            fragmentBundle.putBoolean("ListFragment.SHOW_ICON", showIcon);

                            if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                                    != Configuration.SCREENLAYOUT_SIZE_LARGE && (activity.getResources()
                                    .getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                                    != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                                fragmentClassName = "com.cisco.androidcisco.ui.fragment.ListFragment";

                            } else {

                                fragmentClassName = "com.cisco.androidcisco.ui.fragment.ListTabFragment";
                            }
                        } else if (type.equalsIgnoreCase("brightcove_video")) {
                            // On small screens this type reuses ListFragment with icons forced on.
                            // On larger screens it uses VideoTabFragment with keys under the
                            // VideoFragment prefix, keeping only the icon flag under the
                            // ListFragment key.
                            if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                                    != Configuration.SCREENLAYOUT_SIZE_LARGE && (activity.getResources()
                                    .getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                                    != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                                fragmentBundle.putString("TYPE_CONTENT", title);
                                fragmentBundle.putInt("ListFragment.PARENT_ID", id);
                                fragmentBundle.putString("ListFragment.CHANNEL_TITLE", title);
                                fragmentBundle.putBoolean("ListFragment.SHOW_ICON", true);

                                fragmentClassName = "com.cisco.androidcisco.ui.fragment.ListFragment";
                            } else {
                                fragmentBundle.putString("VideoFragment.TYPE_CONTENT", title);
                                fragmentBundle.putInt("VideoFragment.PARENT_ID", id);
                                fragmentBundle.putString("VideoFragment.CHANNEL_TITLE", title);
                                fragmentBundle.putBoolean("ListFragment.SHOW_ICON", true);

                                fragmentClassName = "com.cisco.androidcisco.ui.fragment.VideoTabFragment";
                            }
                        } else if (type.equalsIgnoreCase("section")) {
                            // a section entry ends the list of items
                            break;
                        } else if (type.equalsIgnoreCase("my_offline_files")) {

                            fragmentClassName = "com.cisco.androidcisco.ui.fragment.MyOfflineFilesFragment";
                        } else if (type.equalsIgnoreCase("layar")) {

                            // The data column is forwarded unparsed for the fragment to interpret.
                            fragmentBundle.putString("LayarFragment.DATA", cursor.getString(4));

                            fragmentClassName = "com.cisco.androidcisco.ui.fragment.LayarFragment";
                        } else {
                            // Any type not matched above still becomes a menu entry, opening
                            // BlankFragment with an empty Bundle.
                            fragmentClassName = "com.cisco.androidcisco.ui.fragment.BlankFragment";
                        }

                        // Every item except offline files gets the generic drawable, the row's
                        // status and the counter chosen above. The offline files item instead
                        // takes a fresh count of saved items each time the menu is rebuilt, a
                        // fixed icon and no status.
                        if (!type.equalsIgnoreCase("my_offline_files")) {
                            final NavigateMenuItem navigateMenuItem = NavigateMenuItem.createMenuItem(title,
                                    fragmentClassName, fragmentBundle, menuCounter,
                                    activity.getResources().getDrawable(R.drawable.ic_action_pinterest), iconUri, false,
                                    false, status, type, id);
                            items.add(navigateMenuItem);
                        } else {

                            final NavigateMenuItem navigateMenuItem = NavigateMenuItem.createMenuItem(title,
                                    fragmentClassName, new Bundle(), getSavedItemsCount(),
                                    activity.getResources().getDrawable(R.drawable.ic_act_news), iconUri, false, false,
                                    null, type, id);
                            items.add(navigateMenuItem);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception err) {
            // the items read so far are returned
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Counts saved rows visible to the current user type: rows whose user_type is NULL, or whose
     * user_type contains the type as a substring. For example, if the type is "A", rows with NULL
     * or "A,B" are counted. Returns 0 if the query fails or yields no cursor.
     */
    private int getSavedItemsCount() {
        Cursor cursor = null;
        int counter = 0;
        try {

            // createFullColumnName qualifies the column with the "saved" table name, and the LIKE
            // pattern is passed as a bound argument rather than concatenated into the SQL.
            final String where = "(" + NewsProvider.createFullColumnName("saved",
                    "user_type") + " IS NULL OR " + NewsProvider.createFullColumnName(
                    "saved", "user_type") + " LIKE ? ) ";
            final String whereArgs[] = new String[]{"%" + Login.getUserType(activity) + "%"};

            cursor = activity.getContentResolver().query(CiscoContract.Saved.CONTENT_URI, new String[]{"_id",}, where,
                    whereArgs, null);

            if (cursor != null) {
                counter = cursor.getCount();
            }
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return counter;
    }

    /**
     * Sums the count column over all rows whose parent_id is the given id, regardless of
     * is_active, and returns 0 if the query fails or returns no cursor.
     */
    private int getListCount(final int id) {
        Cursor cursor = null;
        int counter = 0;
        try {

            // The projection is an SQL aggregate, so the provider yields a single row holding the
            // total for this parent.
            cursor = activity.getContentResolver().query(CiscoContract.Channels.CONTENT_URI,
                    new String[]{"sum(count)"}, "parent_id = ? ",
                    new String[]{String.valueOf(id)}, null);

            if (cursor != null) {
                cursor.moveToFirst();
                counter = cursor.getInt(0);

            }
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return counter;
    }

    /**
     * Immutable description of one drawer entry: what to display (title, icon, icon URI, counter,
     * status) and what to open (fragment class name and Bundle). Headers have a null fragment
     * class and id -1.
     */
    public static class NavigateMenuItem {
        private final String mTitle;
        private final String mFragmentClassName;
        private final Bundle mFragmentBundle;
        private final Drawable mIcon;
        private final String mIconUri;
        private final int mCounter;
        private final boolean mHeaderItem;
        private final boolean mLoginItem;
        private final boolean mLoginHeader;
        /**
         * This flag and the next are stored and exposed for callers but are not read by the
         * adapter's own rendering.
         */
        private final boolean mRequareLogin;
        private final boolean mRequarePartner;
        private final String mStatus;
        private final String mType;
        private final int mId;

        /**
         * The argument order here differs from the factory methods (icon before counter); the
         * factories fix the header and login flags, so new entries should normally go through
         * them.
         */
        public NavigateMenuItem(String title, String fragmentClassName, Bundle fragmentBundle, Drawable icon,
                String iconUri, int counter, boolean header, boolean login, boolean loginHeader, boolean requareLogin,
                boolean requarePartner, String status, String type, int id) {
            mTitle = title;
            mFragmentClassName = fragmentClassName;
            mIcon = icon;
            mHeaderItem = header;
            mIconUri = iconUri;
            mCounter = counter;
            mFragmentBundle = fragmentBundle;
            mLoginItem = login;
            mLoginHeader = loginHeader;
            mRequareLogin = requareLogin;
            mRequarePartner = requarePartner;
            mStatus = status;
            mType = type;
            mId = id;
        }

        public int getId() {
            return mId;
        }

        public String getType() {
            return mType;
        }

        public String getStatus() {
            return mStatus;
        }

        public String getTitle() {
            return mTitle;
        }

        public Boolean isRequareLogin() {
            return mRequareLogin;
        }

        public Boolean isRequarePartner() {
            return mRequarePartner;
        }

        public String getMenuFragmentClassName() {
            return mFragmentClassName;
        }

        public Bundle getMenuFragmentBundle() {
            return mFragmentBundle;
        }

        public Drawable getIcon() {
            return mIcon;
        }

        public String getIconUri() {
            return mIconUri;
        }

        public boolean isHeader() {
            return mHeaderItem;
        }

        public boolean isLogin() {
            return mLoginItem;
        }

        public boolean isLoginHeader() {
            return mLoginHeader;
        }

        public int getCounter() {
            return mCounter;
        }

        /**
         * Regular entry with header, login and loginHeader all false; getView renders it with the
         * counter layout.
         */
        public static NavigateMenuItem createMenuItem(String title, String fragmentClassName, Bundle fragmentBundle,
                int counter, Drawable icon, String iconUri, boolean requareLogin, boolean requarePartner,
                String status, String type, int id) {
            return new NavigateMenuItem(title, fragmentClassName, fragmentBundle, icon, iconUri, counter, false, false,
                    false, requareLogin, requarePartner, status, type, id);
        }

        /**
         * Same as createMenuItem but with no drawable and counter 0, so only a remote icon, if
         * given, is shown.
         */
        public static NavigateMenuItem createMenuItemWithIconUri(final String title, String fragmentClassName,
                Bundle fragmentBundle, String iconUri, boolean requareLogin, boolean requarePartner, String status,
                String type, int id) {
            return new NavigateMenuItem(title, fragmentClassName, fragmentBundle, null, iconUri, 0, false, false, false,
                    requareLogin, requarePartner, status, type, id);
        }

        /**
         * Header entry with no fragment, icon, status or type and id -1; getItemViewType sends it
         * to the header layout.
         */
        public static NavigateMenuItem createHeaderMenuItem(final String title, boolean requareLogin,
                boolean requarePartner) {
            return new NavigateMenuItem(title, null, null, null, null, 0, true, false, false, requareLogin,
                    requarePartner, null, null, -1);
        }

        /**
         * Only factory that sets the login flag, which makes getView show the profile badge when a
         * drawable icon is present; the header argument is stored as loginHeader, not as the
         * header flag.
         */
        public static NavigateMenuItem createMenuItemLogin(final String title, final String fragmentClassName,
                final Bundle fragmentBundle, final Drawable icon, boolean header, boolean requareLogin,
                boolean requarePartner) {
            return new NavigateMenuItem(title, fragmentClassName, fragmentBundle, icon, null, 0, false, true, header,
                    requareLogin, requarePartner, null, null, -1);
        }
    }

    /**
     * Caches the child views of a drawer_list_item_counter row so rebinding a recycled row skips
     * findViewById.
     */
    public static class ViewHolder {
        public EditText menuEditSearch;
        public TextView menuTitle;
        public SearchView searchView;
        public WebImageView menuIcon;
        public WebImageView menuLoginIcon;
        public ImageView menuProfileIcon;
        public TextView menuCounter;
        public ImageButton searchButton;
    }

    /**
     * Caches the text box and button of the search row; stored in the row's tag and copied into
     * viewSeachHolder on each bind.
     */
    public static class ViewSearchHolder {
        public EditText searchView;
        public TextView textView;
        public ImageButton searchButton;
    }

    public static class LoginViewHolder {
        public ImageView menuIcon;
        public TextView menuTitle;
    }

    /**
     * Caches the title view of a header row.
     */
    public static class HeaderViewHolder {
        public TextView headerTitle;
    }

}
