/*
 * Shows the child channels of one parent channel in a ListView, either as a flat cursor-backed
 * list or as a grouped list whose header rows come from each child's "group_title" metadata.
 * onCreateView reads the arguments, looks up the parent Channel, copies its active children into
 * listFromDB through getChild, and reads a disable_sharing flag. onActivityCreated then picks the
 * adapter, builds the grouped rows from that copy and starts the CursorLoader with ID 100. Loader
 * results feed the flat adapter's cursor or only redraw the group adapter, and pulling down
 * restarts the same loader. A tap is routed by the row's type string to one of the two
 * startActivityFromList overloads, which launch the matching screen with extras.
 */
package com.cisco.androidcisco.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.actionbar.ActionBarSettings;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.ui.activity.DataSourceActivity;
import com.cisco.androidcisco.ui.activity.HomeVideoActivity;
import com.cisco.androidcisco.ui.activity.HtmlActivity;
import com.cisco.androidcisco.ui.activity.ListActivity;
import com.cisco.androidcisco.ui.activity.ProductsActivity;
import com.cisco.androidcisco.ui.activity.RssTabsActivity;
import com.cisco.androidcisco.ui.activity.SettingsAppActivity;
import com.cisco.androidcisco.ui.activity.VideoListTabsActivity;
import com.cisco.androidcisco.ui.adapters.BrightcoverVideoFragmentAdapter;
import com.cisco.androidcisco.ui.adapters.ListFragmentAdapter;
import com.cisco.androidcisco.ui.adapters.ListFragmentAdapterGroup;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.utils.ui.LayarUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument keys read by this fragment; the same keys are reused as intent extras when a "list"
     * or "brightcove_video" row opens ListActivity, so the nested list gets its parent id, title
     * and icon flag the same way.
     */
    public final static String BUNDLE_OPTIONS_CHANNEL_TITLE = "ListFragment.CHANNEL_TITLE";
    public final static String BUNDLE_OPTIONS_PARENT_ID = "ListFragment.PARENT_ID";
    public final static String BUNDLE_OPTIONS_SHOW_ICON = "ListFragment.SHOW_ICON";
    /**
     * The TYPE_CONTENT argument is never interpreted here; it is copied unchanged onto the intent
     * of every screen this fragment launches.
     */
    public final static String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";
    /**
     * METADATA holds a JSON array of {"name","value"} objects; the only name this fragment acts on
     * is disable_sharing.
     */
    public final static String BUNDLE_OPTIONS_METADATA = "METADATA";

    /**
     * mListAdapter drives flat mode and mListAdapterGroup drives grouped mode; mListAdapterGroup
     * is non-null only when at least one group header was found, and that test decides the
     * adapter, the click listener and how loader results are handled.
     */
    private ListView mList;
    private SimpleCursorAdapter mListAdapter;
    private ListFragmentAdapterGroup mListAdapterGroup;
    SearchView searchView;
    ImageButton imButt;
    View actionBarCustomView;
    Channel channel;
    /**
     * When true, onCreateOptionsMenu also turns on the action bar's custom view.
     */
    Boolean search = false;
    ActionBar actionBar;
    /**
     * Snapshot of the active children sorted by indexC, taken once in onCreateView; grouped mode
     * builds its rows from this snapshot rather than from the loader's cursor.
     */
    ArrayList<GroupListItem> listFromDB;
    /**
     * Set from disable_sharing; when true, launched screens receive IS_SHARE true (HIDE_SHARE for
     * video_category), and when false that extra is left out entirely.
     */
    Boolean hideShare = false;

    /**
     * One loader ID shared by initLoader, the restart in onResume and the pull-down restart, so
     * each restart replaces the same loader.
     */
    private int CURSOR_LOADER_ID = 100;

    /**
     * groupsName holds one header per run of equal group titles in the order found; groupsResult
     * is the flat header-then-children sequence handed to ListFragmentAdapterGroup.
     */
    ArrayList<GroupListItem> groupsName = new ArrayList<GroupListItem>();
    ArrayList<GroupListItem> groupsResult = new ArrayList<GroupListItem>();

    /**
     * Group title of the previous group_title entry seen; a header is added only when the new
     * title differs from it, so only consecutive repeats collapse. Example: titles A, A, B, A
     * across children yield headers A, B, A.
     */
    String previousLetter = "123456789";
    /**
     * Most recently created header; group_description handling writes onto whichever header this
     * points to at that moment.
     */
    GroupListItem headerItem;

    private PtrClassicFrameLayout mPtrFrame;

    @Override
    public void onStart() {
        super.onStart();

        // Reports the channel title through GAManager only when arguments are present.
        if (getArguments() != null) {
            GAManager.SendCurrentView(getActivity(), getArguments().getString(BUNDLE_OPTIONS_CHANNEL_TITLE));
        }
    }

    @Override
    public void onResume() {
        // Both branches restart the loader, so the children are queried again every time the
        // fragment resumes; on first display the loader was already created by initLoader in
        // onActivityCreated, which runs before onResume.
        Loader loader = getActivity().getSupportLoaderManager().getLoader(CURSOR_LOADER_ID);
        if ((loader != null) && loader.isReset()) {
            getActivity().getSupportLoaderManager().restartLoader(CURSOR_LOADER_ID, null, this);
        } else {
            getActivity().getSupportLoaderManager().restartLoader(CURSOR_LOADER_ID, null, this);
        }

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_section, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // Sets up the action bar with the channel title passed in the arguments.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        ActionBarSettings.setSettingActionBar(actionBar, getArguments().getString(BUNDLE_OPTIONS_CHANNEL_TITLE));

        mList = (ListView) view.findViewById(R.id.lv_items);

        //get data from db
        channel = new Channel();
        // A Channel carrying only the id is used to look up the full row; the lookup result
        // replaces it, and onActivityCreated checks it for null before choosing the adapter.
        channel.setId(getArguments().getInt(BUNDLE_OPTIONS_PARENT_ID));
        channel = channel.getChannelByID(getActivity().getContentResolver());

        // Children are read synchronously on the main thread; this list, not the loader, is the
        // source for grouped rows.
        listFromDB = getChild(getActivity(), channel.getId());

        // Null, empty and "[]" metadata are skipped before parsing, so hideShare stays false for
        // them.
        if (getArguments().getString(BUNDLE_OPTIONS_METADATA) != null && !getArguments().getString(BUNDLE_OPTIONS_METADATA).equals("") &&
                !getArguments().getString(BUNDLE_OPTIONS_METADATA).equals("[]")) {
            try {
                JSONArray array = new JSONArray(getArguments().getString(BUNDLE_OPTIONS_METADATA));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // Only entries with both keys are looked at; a disable_sharing value of "1"
                    // sets hideShare and "0" clears it, any other value changes nothing. With
                    // several such entries the last one wins, e.g. values "1" then "0" leave it
                    // false.
                    if (jsonObject.has("name") && jsonObject.has("value")) {
                        if (jsonObject.getString("name").equals("disable_sharing") && !jsonObject.getString("value").equals("")) {
                            if (jsonObject.getString("value").equals("1")) {
                                hideShare = true;
                            } else if (jsonObject.getString("value").equals("0")) {
                                hideShare = false;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed entry stops the loop; entries already processed keep their effect on
                // hideShare.
                e.printStackTrace();
            }
        }
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.pull_to_refresh);
        // Keys the refresh header's last-update time to this fragment instance.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                try {
                    // restartLoader replaces any existing loader with ID 100 and queries again.
                    // When the new data arrives, onLoadFinished is delivered, which
                    // calls refreshComplete. Any exception here, such as when the fragment is
                    // detached, is swallowed and the refresh indicator stays open.
                    getActivity().getSupportLoaderManager().restartLoader(CURSOR_LOADER_ID, null, ListFragment.this);
                } catch (Exception e) {
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows the pull only when the library's default check finds the content can be
                // pulled down, that is when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        return view;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The icon flag defaults to false when the argument is absent.
        Boolean isShowIcon = getArguments().getBoolean(BUNDLE_OPTIONS_SHOW_ICON, false);


        // All three adapters start with a null cursor, which arrives later through onLoadFinished.
        // A brightcove_video parent gets its own row layout, a parent with non-empty metadata
        // passes that metadata string to ListFragmentAdapter, and any other parent passes null. If
        // channel is null, mListAdapter stays null.
        if (channel != null) {
            if (channel.getType().equals("brightcove_video")) {
                mListAdapter = new BrightcoverVideoFragmentAdapter(
                        getActivity(),
                        R.layout.list_item_brightcover_video,
                        null, new String[]{}, new int[]{}, isShowIcon);
            } else if (channel.getMetadata() != null && !channel.getMetadata().equals("") &&
                    !channel.getMetadata().equals("[]")) {
                mListAdapter = new ListFragmentAdapter(
                        getActivity(),
                        R.layout.list_item_list_new,
                        null, new String[]{}, new int[]{}, isShowIcon, channel.getMetadata());
            } else {
                mListAdapter = new ListFragmentAdapter(
                        getActivity(),
                        R.layout.list_item_list_new,
                        null, new String[]{}, new int[]{}, isShowIcon, null);
            }
        }

        // First pass: scans every child's metadata for non-empty group_title entries and builds
        // header items in groupsName.
        for (int i = 0; i < listFromDB.size(); i++) {
            if (listFromDB.get(i).getMetadata() != null && !listFromDB.get(i).getMetadata().equals("") &&
                    !listFromDB.get(i).getMetadata().equals("[]")) {
                try {
                    JSONArray array = new JSONArray(listFromDB.get(i).getMetadata());
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject jsonObject = array.getJSONObject(j);
                        // getString throws JSONException when an entry lacks "name" or "value";
                        // the catch below then drops the rest of that child's array and moves to
                        // the next child.
                        if (jsonObject.getString("name").equals("group_title")
                                && !jsonObject.getString("value").equals("")) {
                            String s = jsonObject.getString("value");

                            headerItem = new GroupListItem();
                            headerItem.setTitle(jsonObject.getString("value"));
                            headerItem.setIsHeader(true);
                            // Every header created once groupsName already has an entry is flagged
                            // lastInGroup; only the very first header keeps it false.
                            if (groupsName.size() != 0) {
                                headerItem.setLastInGroup(true);
                            }

                            if (!s.equals(previousLetter)) {
                                groupsName.add(headerItem);
                            }
                            previousLetter = s;
                        }
                        // Every entry that is not a non-empty group_description resets the current
                        // header's description to "", including the group_title entry itself. So
                        // [group_title X, group_description D] gives X the description D, while
                        // [group_description D, group_title X] gives D to the previous header (if
                        // any) and leaves X with "".
                        if (jsonObject.getString("name").equals("group_description")
                                && !jsonObject.getString("value").equals("") && headerItem != null) {
                            headerItem.setGroupDescription(jsonObject.getString("value"));
                        } else {
                            if (headerItem != null) {
                                headerItem.setGroupDescription("");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // One list is reused for every group; addAll copies its references into groupsResult, so
        // clearing it at the start of the next group leaves earlier rows intact.
        ArrayList<GroupListItem> children = new ArrayList<GroupListItem>();

        if (groupsName.size() != 0) {
            for (int i = 0; i < groupsName.size(); i++) {
                children.clear();
                for (int j = 0; j < listFromDB.size(); j++) {
                    // Only null metadata is skipped here; an empty string fails in the JSONArray
                    // constructor and lands in the catch.
                    if (listFromDB.get(j).getMetadata() == null) {
                        continue;
                    }
                    try {
                        JSONArray array = new JSONArray(listFromDB.get(j).getMetadata());

                        for (int k = 0; k < array.length(); k++) {
                            JSONObject jsonObject = array.getJSONObject(k);

                            // A child matches when any entry's value equals the header title,
                            // whatever that entry's name is, and it is added once per matching
                            // entry. Example: a child whose group_title and another entry are both
                            // "News" appears twice under the "News" header.
                            if (jsonObject.getString("value").equals(groupsName.get(i).getTitle()))
                                children.add(listFromDB.get(j));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Each header is followed directly by its children, e.g. headers A and B give [A,
                // a1, a2, B, b1]; children matching no header are not shown in grouped mode.
                groupsResult.add(groupsName.get(i));
                groupsResult.addAll(children);
            }

            // Created only when at least one header exists, which is what switches the fragment
            // into grouped mode.
            mListAdapterGroup = new ListFragmentAdapterGroup(getActivity(), isShowIcon,
                    groupsResult);


        }

        // The loader is started in both modes; in grouped mode its cursor is used only to trigger
        // a redraw of the snapshot.
        getActivity().getSupportLoaderManager().initLoader(CURSOR_LOADER_ID, null, ListFragment.this);

        // Grouped mode removes the ListView dividers entirely.
        if (mListAdapterGroup != null) {
            mList.setAdapter(mListAdapterGroup);
            mList.setDivider(null);
            mList.setDividerHeight(0);
        } else
            mList.setAdapter(mListAdapter);


        if (mListAdapterGroup != null) {
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Position indexes into groupsResult. Header rows carry no type, so a tap on
                    // one reaches the outer catch in startActivityFromList and opens nothing.
                    GroupListItem groupListItem = mListAdapterGroup.getItem(position);
                    startActivityFromList(groupListItem);
                }
            });
        } else {
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // For a cursor adapter, getItemAtPosition returns the adapter's cursor moved
                    // to the tapped row.
                    Cursor blog = (Cursor) arg0.getItemAtPosition(position);
                    startActivityFromList(blog);
                }
            });
        }
    }

    /**
     * Returns true at the first non-empty group_title found in any child's metadata and false when
     * none has one. Before returning true it also creates headerItem, adds it to groupsName when
     * the title differs from previousLetter and updates previousLetter, so it shares that state
     * with the grouping pass in onActivityCreated.
     */
    public boolean checkIsGroup() {
        for (int i = 0; i < listFromDB.size(); i++) {
            if (listFromDB.get(i).getMetadata() != null && !listFromDB.get(i).getMetadata().equals("") &&
                    !listFromDB.get(i).getMetadata().equals("[]")) {
                try {
                    JSONArray array = new JSONArray(listFromDB.get(i).getMetadata());
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject jsonObject = array.getJSONObject(j);
                        if (jsonObject.getString("name").equals("group_title")
                                && !jsonObject.getString("value").equals("")) {
                            String s = jsonObject.getString("value");

                            headerItem = new GroupListItem();
                            headerItem.setTitle(jsonObject.getString("value"));
                            headerItem.setIsHeader(true);

                            if (!s.equals(previousLetter)) {
                                groupsName.add(headerItem);
                            }
                            previousLetter = s;
                            return true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)

    {
        // Clearing first drops items added earlier by the activity, so only the main menu is
        // shown.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.main, menu);
        if (search) {
            // Enables the custom view only in search mode.
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);

        }

    }

    /**
     * A callback method invoked by the loader when initLoader() is called.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {

        // Projects the same nine columns in the same order as getChild, so the fixed indexes in
        // startActivityFromList(Cursor) line up: 0 _id, 1 title, 2 type, 3 data, 5 is_show_icon.
        // Unlike getChild, it filters only on the table-qualified parent_id and passes no sort
        // order.
        CursorLoader cl = new CursorLoader(getActivity(),
                CiscoContract.Channels.CONTENT_URI,
                new String[]{"_id", "title", "type", "data", "icon_uri", "is_show_icon", "description", "count", "metadata"},
                NewsProvider.createFullColumnName("channels", "parent_id") + " = ? ",
                new String[]{String.valueOf(getArguments().getInt(BUNDLE_OPTIONS_PARENT_ID))},
                null);
        return cl;
    }

    /**
     * A callback method, invoked after the requested content provider returns
     * all the data
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // In grouped mode the new cursor's rows are not read; the adapter only redraws the
        // snapshot built in onActivityCreated.
        if (cursor != null) {
            if (mListAdapterGroup != null) {
                mListAdapterGroup.notifyDataSetChanged();
            } else
                mListAdapter.swapCursor(cursor);
        }
        // Called even for a null cursor, so the pull-down indicator always closes once a load
        // finishes.
        mPtrFrame.refreshComplete();
    }

    /**
     * Invoked when the CursorLoader is being reset. For example, this is
     * called if the data in the provider changes and the Cursor becomes stale.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // swapCursor(null) detaches the old cursor from the flat adapter before the loader closes
        // it.
        if (mListAdapterGroup != null)
            mListAdapterGroup.notifyDataSetChanged();
        else
            mListAdapter.swapCursor(null);
    }

    /**
     * Opens the screen matching the type of the selected channel row.
     *
     * @param cursor cursor positioned on the selected channel
     */
    private void startActivityFromList(Cursor cursor) {
        // Any JSON, parse or null error in the branches below lands in the outer catch and is
        // ignored, so the tap simply opens nothing. Column 2 holds the type string, matched
        // exactly; an unknown type also opens nothing.
        try {
            if (cursor != null) {
                if (cursor.getString(2).equals("list")) {
                    Intent i = new Intent(getActivity(), ListActivity.class);
                    // -2 is kept as the parent id when the _id text cannot be parsed as an int.
                    int id = -2;
                    try {
                        id = Integer.parseInt(cursor.getString(0));
                    } catch (Exception e) {
                    }
                    i.putExtra(BUNDLE_OPTIONS_PARENT_ID, id);
                    i.putExtra(BUNDLE_OPTIONS_CHANNEL_TITLE, cursor.getString(1));
                    i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));

                    Boolean isShowIcon = false;
                    // A null is_show_icon column and any value other than 1 both give false.
                    if (!cursor.isNull(5) && cursor.getInt(5) == 1) {
                        isShowIcon = true;
                    }
                    i.putExtra(BUNDLE_OPTIONS_SHOW_ICON, isShowIcon);

                    startActivity(i);
                } else if (cursor.getString(2).equals("html")) {
                    //get json from db and parsing it

                    JSONObject json = new JSONObject(cursor.getString(3));

                    // mp3 sources are opened in an external audio player
                    if (json.getString("source").endsWith("mp3")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri data = Uri.parse(json.getString("source"));
                        intent.setDataAndType(data, "audio/*");
                        startActivity(intent);
                    } else {

                        // ID is passed as the _id column's text.
                        Intent i = new Intent(getActivity(), HtmlActivity.class);
                        i.putExtra("URL", json.getString("source"));
                        i.putExtra("NAME", cursor.getString(1));
                        i.putExtra("ID", cursor.getString(0));
                        i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));

                        // IS_SHARE is put only when sharing is disabled; otherwise the extra is
                        // absent.
                        if (hideShare) {
                            i.putExtra("IS_SHARE", true);
                        }


                        startActivity(i);
                    }
                } else if (cursor.getString(2).equals("video_page")) {

                    Intent i = new Intent(getActivity(), HomeVideoActivity.class);

                    // The data column is parsed as a JSON object; missing video, thumbnail or
                    // description keys become "", and DATE is always sent empty.
                    JSONObject json = new JSONObject(cursor.getString(3));

                    String url = "";
                    if (json.has("video")) {
                        url = json.getString("video");
                    }

                    i.putExtra("URL", url);
                    i.putExtra("NAME", cursor.getString(1));
                    i.putExtra("ID", cursor.getString(0));
                    i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));


                    String thumbnailUrl = "";
                    if (json.has("thumbnail")) {
                        thumbnailUrl = json.getString("thumbnail");
                    }
                    i.putExtra("THUMBNAIL_URL", thumbnailUrl);

                    String description = "";
                    if (json.has("description")) {
                        description = json.getString("description");
                    }
                    i.putExtra("CONTENT", description);
                    i.putExtra("DATE", "");

                    if (hideShare) {
                        i.putExtra("IS_SHARE", true);
                    }

                    startActivity(i);
                } else if (cursor.getString(2).equals("rss")) {
                    Intent i = new Intent(getActivity(), RssTabsActivity.class);
                    // The raw data column is passed as the RSS source without parsing.
                    i.putExtra("RssFragment.CHANNEL_SOURCE", cursor.getString(3));
                    i.putExtra("RssFragment.CHANNEL_TITLE", cursor.getString(1));
                    i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));

                    int id = -2;
                    try {
                        // Same -2 fallback as the list branch, applied to the RSS parent id.
                        id = Integer.valueOf(cursor.getString(0));
                    } catch (Exception e) {
                    }
                    i.putExtra("RssFragment.PARENT_ID", id);

                    if (hideShare) {
                        i.putExtra("IS_SHARE", true);
                    }

                    startActivity(i);
                } else if (cursor.getString(2).equals("products")) {
                    Intent i = new Intent(getActivity(), ProductsActivity.class);
                    // The channel id is sent as a string here.
                    i.putExtra("ProductsFragment.CHANNEL_ID", cursor.getString(0));
                    i.putExtra("ProductsFragment.CHANNEL_TITLE", cursor.getString(1));
                    i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));
                    startActivity(i);
                } else if (cursor.getString(2).equals("brightcove_video")) {
                    // Brightcove video channels open another ListActivity with the icon flag
                    // always true, whatever the row's is_show_icon says.
                    Intent i = new Intent(getActivity(), ListActivity.class);
                    int id = -2;
                    try {
                        id = Integer.parseInt(cursor.getString(0));
                    } catch (Exception e) {
                    }
                    i.putExtra(BUNDLE_OPTIONS_CHANNEL_TITLE, cursor.getString(1));
                    i.putExtra(BUNDLE_OPTIONS_PARENT_ID, id);
                    i.putExtra(BUNDLE_OPTIONS_SHOW_ICON, true);
                    i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));

                    startActivity(i);
                } else if (cursor.getString(2).equals("settings")) {
                    Intent i = new Intent(getActivity(), SettingsAppActivity.class);
                    i.putExtra("ID", cursor.getString(0));
                    i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));

                    startActivity(i);
                } else if (cursor.getString(2).equals("video_category")) {
                    // This branch uses the extra key HIDE_SHARE instead of IS_SHARE.
                    Intent i = new Intent(getActivity(), VideoListTabsActivity.class);
                    i.putExtra("VideoListActivity.PARENT_ID", cursor.getString(0));
                    i.putExtra("VideoListActivity.CHANNEL_TITLE", cursor.getString(1));
                    i.putExtra("VideoListActivity.CHANNEL_DATA", cursor.getString(3));
                    i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));

                    if (hideShare) {
                        i.putExtra("HIDE_SHARE", true);
                    }

                    startActivity(i);
                } else if (cursor.getString(2).equals("data_source")) {
                    Intent i = new Intent(getActivity(), DataSourceActivity.class);
                    // parseInt has no local fallback here, so a non-numeric _id throws into the
                    // outer catch and nothing opens.
                    i.putExtra("DataSourceFragment.CHANNEL_ID", Integer.parseInt(cursor.getString(0)));
                    i.putExtra("DataSourceFragment.CHANNEL_TITLE", cursor.getString(1));
                    i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));

                    if (hideShare) {
                        i.putExtra("IS_SHARE", true);
                    }

                    startActivity(i);
                } else if (cursor.getString(2).equals("link")) {

                    // Opens the source URL with a generic ACTION_VIEW; a missing source key does
                    // nothing, and a URL no installed app can handle shows the toast instead.
                    JSONObject json = new JSONObject(cursor.getString(3));

                    if (json.has("source")) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(json.getString("source"))));
                        } catch (ActivityNotFoundException error) {
                            Toast.makeText(getActivity(), "Google Play is required and not installed.", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (cursor.getString(2).equals("layar")) {
                    // Hands the data column to LayarUtils.startLayar unparsed.
                    LayarUtils.startLayar(getActivity(), cursor.getString(3));
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Mirrors the cursor overload for grouped rows, taking fields from GroupListItem instead of
     * column indexes. Ids are ints here and are converted with Integer.toString wherever the
     * cursor version passes text; DataSourceActivity gets the int directly. Header rows have a
     * null type, so getType().equals throws into the outer catch and nothing opens.
     */
    private void startActivityFromList(GroupListItem groupListItem) {
        try {
            if (groupListItem != null) {
                if (groupListItem.getType().equals("list")) {
                    Intent i = new Intent(getActivity(), ListActivity.class);
                    int id = -2;
                    try {
                        id = groupListItem.getId();
                    } catch (Exception e) {
                    }
                    i.putExtra(BUNDLE_OPTIONS_PARENT_ID, id);
                    i.putExtra(BUNDLE_OPTIONS_CHANNEL_TITLE, groupListItem.getTitle());
                    i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));

                    Boolean isShowIcon = false;
                    // getIsShowIcon returns an Integer that is unboxed for this comparison;
                    // getChild always fills it from getInt for child rows.
                    if (groupListItem.getIsShowIcon() == 1) {
                        isShowIcon = true;
                    }
                    i.putExtra(BUNDLE_OPTIONS_SHOW_ICON, isShowIcon);

                    startActivity(i);
                } else if (groupListItem.getType().equals("html")) {
                    //get json from db and parsing it
                    JSONObject json = new JSONObject(groupListItem.getData());
                    // mp3 sources are opened in an external audio player
                    if (json.getString("source").endsWith("mp3")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri data = Uri.parse(json.getString("source"));
                        intent.setDataAndType(data, "audio/*");
                        startActivity(intent);
                    } else {
                        Intent i = new Intent(getActivity(), HtmlActivity.class);
                        i.putExtra("URL", json.getString("source"));
                        i.putExtra("NAME", groupListItem.getTitle());
                        i.putExtra("ID", Integer.toString(groupListItem.getId()));
                        i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));

                        if (hideShare) {
                            i.putExtra("IS_SHARE", true);
                        }

                        startActivity(i);
                    }
                } else if (groupListItem.getType().equals("video_page")) {

                    Intent i = new Intent(getActivity(), HomeVideoActivity.class);

                    // Missing keys in the data JSON fall back to "" exactly as in the cursor
                    // overload.
                    JSONObject json = new JSONObject(groupListItem.getData());

                    String url = "";
                    if (json.has("video")) {
                        url = json.getString("video");
                    }

                    i.putExtra("URL", url);
                    i.putExtra("NAME", groupListItem.getTitle());
                    i.putExtra("ID", Integer.toString(groupListItem.getId()));
                    i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));

                    String thumbnailUrl = "";
                    if (json.has("thumbnail")) {
                        thumbnailUrl = json.getString("thumbnail");
                    }
                    i.putExtra("THUMBNAIL_URL", thumbnailUrl);

                    String description = "";
                    if (json.has("description")) {
                        description = json.getString("description");
                    }
                    i.putExtra("CONTENT", description);
                    i.putExtra("DATE", "");


                    if (hideShare) {
                        i.putExtra("IS_SHARE", true);
                    }

                    startActivity(i);
                } else if (groupListItem.getType().equals("rss")) {
                    Intent i = new Intent(getActivity(), RssTabsActivity.class);
                    i.putExtra("RssFragment.CHANNEL_SOURCE", groupListItem.getData());
                    i.putExtra("RssFragment.CHANNEL_TITLE", groupListItem.getTitle());
                    i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));

                    int id = -2;
                    try {
                        id = groupListItem.getId();
                    } catch (Exception e) {
                    }
                    i.putExtra("RssFragment.PARENT_ID", id);

                    if (hideShare) {
                        i.putExtra("IS_SHARE", true);
                    }

                    startActivity(i);
                } else if (groupListItem.getType().equals("products")) {
                    Intent i = new Intent(getActivity(), ProductsActivity.class);
                    // The channel id is converted to a string to match the cursor overload's extra
                    // type.
                    i.putExtra("ProductsFragment.CHANNEL_ID", Integer.toString(groupListItem.getId()));
                    i.putExtra("ProductsFragment.CHANNEL_TITLE", groupListItem.getTitle());
                    i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));

                    startActivity(i);
                } else if (groupListItem.getType().equals("brightcove_video")) {
                    Intent i = new Intent(getActivity(), ListActivity.class);
                    int id = -2;
                    try {
                        id = groupListItem.getId();
                    } catch (Exception e) {
                    }
                    i.putExtra(BUNDLE_OPTIONS_CHANNEL_TITLE, groupListItem.getTitle());
                    i.putExtra(BUNDLE_OPTIONS_PARENT_ID, id);
                    // As in the cursor overload, the icon flag is forced true for Brightcove video
                    // channels.
                    i.putExtra(BUNDLE_OPTIONS_SHOW_ICON, true);
                    i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));

                    startActivity(i);
                } else if (groupListItem.getType().equals("settings")) {
                    Intent i = new Intent(getActivity(), SettingsAppActivity.class);
                    i.putExtra("ID", Integer.toString(groupListItem.getId()));
                    i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));

                    startActivity(i);
                } else if (groupListItem.getType().equals("video_category")) {
                    Intent i = new Intent(getActivity(), VideoListTabsActivity.class);
                    i.putExtra("VideoListActivity.PARENT_ID", Integer.toString(groupListItem.getId()));
                    i.putExtra("VideoListActivity.CHANNEL_TITLE", groupListItem.getTitle());
                    i.putExtra("VideoListActivity.CHANNEL_DATA", groupListItem.getData());
                    i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));

                    if (hideShare) {
                        // video_category uses HIDE_SHARE rather than IS_SHARE here too.
                        i.putExtra("HIDE_SHARE", true);
                    }

                    startActivity(i);
                } else if (groupListItem.getType().equals("data_source")) {
                    Intent i = new Intent(getActivity(), DataSourceActivity.class);
                    // The int id is put as an int extra, the same type the cursor overload
                    // produces with parseInt.
                    i.putExtra("DataSourceFragment.CHANNEL_ID", groupListItem.getId());
                    i.putExtra("DataSourceFragment.CHANNEL_TITLE", groupListItem.getTitle());
                    i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));

                    if (hideShare) {
                        i.putExtra("IS_SHARE", true);
                    }

                    startActivity(i);
                } else if (groupListItem.getType().equals("link")) {

                    // A missing source key does nothing; an unhandled URL shows the toast.
                    JSONObject json = new JSONObject(groupListItem.getData());

                    if (json.has("source")) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(json.getString("source"))));
                        } catch (ActivityNotFoundException error) {
                            Toast.makeText(getActivity(), "Google Play is required and not installed.", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (groupListItem.getType().equals("layar")) {
                    // Passes the item's data string unparsed, as the cursor overload does with
                    // column 3.
                    LayarUtils.startLayar(getActivity(), groupListItem.getData());
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Queries active children (is_active = "1") of parent_id, ordered by indexC ascending, and
     * copies each row into a GroupListItem. Any exception is printed and the rows read so far are
     * returned, so an empty list stands for both no children and a failed query. The cursor is
     * closed in finally on every path.
     */
    private ArrayList<GroupListItem> getChild(Context context, int parent_id) {
        ArrayList<GroupListItem> listItem = new ArrayList<GroupListItem>();
        Cursor cursor = null;

        String sortOrder = "indexC ASC";

        try {
            cursor = getActivity().getContentResolver().query(CiscoContract.Channels.CONTENT_URI, new String[]{
                            "_id", "title", "type", "data", "icon_uri", "is_show_icon",
                            "description", "count", "metadata"
                    }, "parent_id = ? AND is_active = ?",
                    new String[]{String.valueOf(parent_id), "1"}, sortOrder
            );

            // moveToNext starts before the first row, so the loop visits every row once; with zero
            // rows the list stays empty.
            if (cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    GroupListItem group = new GroupListItem();

                    group.setTitle(cursor.getString(1));
                    group.setId(cursor.getInt(0));
                    group.setType(cursor.getString(2));
                    group.setData(cursor.getString(3));
                    group.setIsShowIcon(cursor.getInt(5));
                    group.setDescription(cursor.getString(6));
                    group.setCount(cursor.getInt(7));
                    group.setIconUri(cursor.getString(4));
                    // Metadata is kept as the raw JSON string; onActivityCreated and checkIsGroup
                    // parse it later.
                    group.setMetadata(cursor.getString(8));
                    listItem.add(group);
                }
            }

        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return listItem;
    }

    /**
     * Mutable row holder used for both child channels and synthesized group headers. Child rows
     * get all data fields from getChild; headers get only title, isHeader, lastInGroup and
     * groupDescription, leaving type, data and isShowIcon null. As a non-static inner class, each
     * instance keeps a reference to the enclosing fragment.
     */
    public class GroupListItem {
        private String title;
        private int id;
        private String type;
        private String data;
        /**
         * Boxed so it can stay null on header rows; getChild sets it from column 5 for children.
         */
        private Integer isShowIcon;
        private String description;
        private int count;
        private String iconUri;
        /**
         * Filled only on header rows, from group_description metadata.
         */
        private String groupDescription;
        private String metadata;
        /**
         * True only for headers built from a group_title entry.
         */
        private boolean isHeader;
        /**
         * Set on every header created after the first one.
         */
        private boolean lastInGroup;

        public boolean isHeader() {
            return isHeader;
        }

        public void setIsHeader(boolean isHeader) {
            this.isHeader = isHeader;
        }

        public boolean isLastInGroup() {
            return lastInGroup;
        }

        public void setLastInGroup(boolean lastInGroup) {
            this.lastInGroup = lastInGroup;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getGroupDescription() {
            return groupDescription;
        }

        public void setGroupDescription(String groupDescription) {
            this.groupDescription = groupDescription;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getIconUri() {
            return iconUri;
        }

        public void setIconUri(String iconUri) {
            this.iconUri = iconUri;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public Integer getIsShowIcon() {
            return isShowIcon;
        }

        public void setIsShowIcon(Integer isShowIcon) {
            this.isShowIcon = isShowIcon;
        }

        public String getMetadata() {
            return metadata;
        }

        public void setMetadata(String metadata) {
            this.metadata = metadata;
        }
    }

}
