/*
 * Shows the child channels of one parent channel in a staggered grid and opens the screen that
 * matches each tapped channel's type. The parent id, title, icon flag and content type come from
 * the arguments bundle, which every lifecycle method here assumes is present. onCreateView finds
 * the grid and the pull-to-refresh frame, onActivityCreated builds the adapter and starts the
 * cursor loader, and onResume restarts it. Each load, whether from resume or a pull, ends in
 * onLoadFinished, which swaps the cursor in and closes the pull header. Tapping a row passes the
 * positioned cursor to startActivityFromList, which reads columns by their index in the loader's
 * projection.
 */
package com.cisco.androidcisco.ui.fragment;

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
import android.widget.Toast;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.actionbar.ActionBarSettings;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.ui.activity.DataSourceActivity;
import com.cisco.androidcisco.ui.activity.HomeVideoActivity;
import com.cisco.androidcisco.ui.activity.HtmlActivity;
import com.cisco.androidcisco.ui.activity.ListTabActivity;
import com.cisco.androidcisco.ui.activity.ProductsTabActivity;
import com.cisco.androidcisco.ui.activity.RssTabsActivity;
import com.cisco.androidcisco.ui.activity.SettingsAppActivity;
import com.cisco.androidcisco.ui.activity.VideoListTabsActivity;
import com.cisco.androidcisco.ui.activity.VideoTabActivity;
import com.cisco.androidcisco.ui.adapters.ListTabAdapter;
import com.cisco.androidcisco.ui.elements.gridview.StaggeredGridView;
import com.cisco.androidcisco.utils.GAManager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONObject;

public class ListTabFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

    public static final String BUNDLE_OPTIONS_CHANNEL_TITLE = "ListFragment.CHANNEL_TITLE";
    public static final String BUNDLE_OPTIONS_PARENT_ID = "ListFragment.PARENT_ID";
    public static final String BUNDLE_OPTIONS_SHOW_ICON = "ListFragment.SHOW_ICON";
    public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";
    ActionBar actionBar;
    View actionBarCustomView;
    Channel channel;
    ImageButton imButt;
    private SimpleCursorAdapter mListAdapter;
    private StaggeredGridView mList;
    Boolean search = false;
    SearchView searchView;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * The loader is registered with the host activity's loader manager, not the fragment's, so
     * this id is shared with anything else the activity loads under 100.
     */
    private int CURSOR_LOADER_ID = 100;

    @Override
    public void onStart() {
        super.onStart();

        // The screen view is reported under the channel title from the arguments, and only when
        // arguments exist.
        if(getArguments() != null)
            GAManager.SendCurrentView(getActivity(),getArguments().getString(BUNDLE_OPTIONS_CHANNEL_TITLE));
    }

    @Override
    public void onResume() {

        // Both branches restart the loader, so every resume runs a fresh query against the
        // provider.
        Loader loader = getActivity().getSupportLoaderManager().getLoader(CURSOR_LOADER_ID);

        if(loader != null && loader.isReset()){
            getActivity().getSupportLoaderManager().restartLoader(CURSOR_LOADER_ID,null,this);
        }else{
            getActivity().getSupportLoaderManager().restartLoader(CURSOR_LOADER_ID,null,this);
        }

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_tab, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        android.support.v7.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The action bar title is the channel title passed in the arguments.
        ActionBarSettings.setSettingActionBar(actionBar, getArguments().getString(BUNDLE_OPTIONS_CHANNEL_TITLE));

        mList = (StaggeredGridView) view.findViewById(R.id.gv_products);
        channel = new Channel();
        channel.setId(getArguments().getInt(BUNDLE_OPTIONS_PARENT_ID));
        // The id-only Channel is replaced by whatever getChannelByID returns from the content
        // resolver.
        channel = channel.getChannelByID(getActivity().getContentResolver());
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.pull_to_refresh);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override

            public void onRefreshBegin(PtrFrameLayout frame) {
                // If the fragment has been detached, getActivity() is null and the resulting
                // exception is caught and ignored here.
                try {
                    // restartLoader replaces any existing loader with this id and runs a new
                    // query. The pull header is dismissed in onLoadFinished.
                    getActivity().getSupportLoaderManager().restartLoader(CURSOR_LOADER_ID, null, ListTabFragment.this);
                } catch (Exception lException) {
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The library's default check allows a pull only when the grid cannot scroll
                // further up, so pulling mid-list scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Defaults to false when the caller did not pass the flag.
        Boolean isShowIcon = getArguments().getBoolean(BUNDLE_OPTIONS_SHOW_ICON,false);
        // The adapter starts with no cursor and empty column and view arrays; rows only appear
        // once onLoadFinished swaps a cursor in.
        mListAdapter = new ListTabAdapter(getActivity(), R.layout.list_item_list_tab, null,
                new String[] {}, new int[] {}, isShowIcon);

        // initLoader reuses an existing loader with this id if the activity already has one, and
        // otherwise builds one through onCreateLoader.
        getActivity().getSupportLoaderManager().initLoader(CURSOR_LOADER_ID, null, this);

        mList.setAdapter(mListAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
                // A cursor adapter returns its cursor moved to the tapped row, so the columns read
                // later belong to that row.
                Cursor item = (Cursor) adapterView.getItemAtPosition(pos);
                startActivityFromList(item);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first keeps items already in the menu from appearing twice when the main menu
        // is inflated again.
        menu.clear();
        inflater.inflate(R.menu.main, menu);

        if(search) {

            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri link = CiscoContract.Channels.CONTENT_URI;

        // The order here fixes the indices used in startActivityFromList: 0 is _id, 1 title, 2
        // type, 3 data and 5 is_show_icon.
        String[] projection  = {
                "_id",
                "title",
                "type",
                "data",
                "icon_uri",
                "is_show_icon",
                "description",
                "count"
        };


        // Selects rows whose channels.parent_id equals the argument; for example PARENT_ID 7
        // becomes the selection argument "7". No sort order is passed, so rows come in the
        // provider's default order.
        CursorLoader cursorLoader = new CursorLoader(getActivity(), link
        ,projection
        , NewsProvider.createFullColumnName("channels", "parent_id") + " = ? "
        , new String[] { String.valueOf(getArguments().getInt(BUNDLE_OPTIONS_PARENT_ID)) }
        , null );

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor keeps the current rows, but the pull header is still closed below so it
        // never stays open.
        if(data != null)
            mListAdapter.swapCursor(data);

        mPtrFrame.refreshComplete();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the old cursor.
        mListAdapter.swapCursor(null);
    }

    // Opens the screen matching the channel type stored in column 2 of the row.
    private void startActivityFromList(Cursor item) {
        // Any exception in this body, such as bad JSON in the data column, a null type in column
        // 2, or an unparsable id, is caught at the end and the tap does nothing.
        try{
        if (item != null) {

            // Types are matched exactly and case-sensitively; a type that matches no branch opens
            // nothing.
            if (item.getString(2).equals("list")) {
                Intent i = new Intent(getActivity(), ListTabActivity.class);
                // -2 is passed on when _id is not a valid int; "12" becomes 12.
                int id = -2;
                try{
                    id = Integer.parseInt(item.getString(0));
                }catch(Exception ex){

                }
                i.putExtra(BUNDLE_OPTIONS_PARENT_ID, id);
                i.putExtra(BUNDLE_OPTIONS_CHANNEL_TITLE, item.getString(1));
                // The content type is forwarded unchanged from this fragment's own arguments, as
                // in most branches below.
                i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));

                Boolean isShowIcon = false;
                // Only a stored 1 turns icons on; NULL, 0 or any other number leaves them off.
                if(!item.isNull(5))
                {
                    if(item.getInt(5) == 1)
                        isShowIcon = true;
                }

                i.putExtra(BUNDLE_OPTIONS_SHOW_ICON, isShowIcon);

                startActivity(i);
            } else if (item.getString(2).equals("html")) {
                // The data column holds a JSON object, and a missing "source" key throws here,
                // which drops the tap.
                JSONObject lJsonData = new JSONObject(item.getString(3));

                // The check is case-sensitive, so a source ending "mp3" goes to an audio player
                // while one ending "MP3" opens in HtmlActivity.
                if(lJsonData.getString("source").endsWith("mp3")) {
                    Intent target = new Intent();
                    target.setAction(Intent.ACTION_VIEW);
                    Uri data = Uri.parse(lJsonData.getString("source"));
                    target.setDataAndType(data, "audio/*");
                    startActivity(target);
                }else {
                    Intent i = new Intent(getActivity(), HtmlActivity.class);
                    i.putExtra("URL", lJsonData.getString("source"));
                    i.putExtra("NAME", item.getString(1));
                    i.putExtra("ID", item.getString(0));
                    i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));
                    startActivity(i);
                }
            } else if (item.getString(2).equals("video_page")) {
                Intent i = new Intent(getActivity(), HomeVideoActivity.class);
                JSONObject origin = new JSONObject(item.getString(3));

                // Missing optional fields become empty strings, and DATE is always empty.
                i.putExtra("URL", (origin.has("video")) ? origin.getString("video") : "");
                i.putExtra("NAME", item.getString(1));
                i.putExtra("ID", item.getString(0));
                i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));
                i.putExtra("THUMBNAIL_URL", (origin.has("thumbnail")) ? origin.getString("thumbnail") : "");
                i.putExtra("CONTENT", (origin.has("description")) ? origin.getString("description") : "");
                i.putExtra("DATE","");

                startActivity(i);
            } else if (item.getString(2).equals("rss")) {
                Intent i = new Intent(getActivity(), RssTabsActivity.class);
                // The whole data JSON string is passed on as the source without being parsed here.
                i.putExtra("RssFragment.CHANNEL_SOURCE", item.getString(3));
                i.putExtra("RssFragment.CHANNEL_TITLE", item.getString(1));
                i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));

                int id = -2;
                try{
                    id = Integer.valueOf(item.getString(0));
                }catch(Exception ex){

                }

                // Integer.valueOf is unboxed into id, with the same -2 fallback as the list
                // branch.
                i.putExtra("RssFragment.PARENT_ID", id);


                startActivity(i);
            } else if (item.getString(2).equals("products")) {
                Intent i = new Intent(getActivity(), ProductsTabActivity.class);
                // Unlike the list and rss branches, the products screen receives the id as a
                // string.
                i.putExtra("ProductsFragment.CHANNEL_ID", item.getString(0));
                i.putExtra("ProductsFragment.CHANNEL_TITLE", item.getString(1));
                i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));
                startActivity(i);
            } else if(item.getString(2).equals("brightcove_video")){
                Intent i = new Intent(getActivity(), VideoTabActivity.class);

                int id = -2;
                try{
                    id = Integer.parseInt(item.getString(0));
                }catch(Exception ex){

                }

                i.putExtra("VideoFragment.CHANNEL_TITLE", item.getString(1));
                i.putExtra("VideoFragment.PARENT_ID", id);
                // Icons are always on for this type, whatever column 5 holds, and the content type
                // goes under a VideoFragment key instead of the shared one.
                i.putExtra(BUNDLE_OPTIONS_SHOW_ICON, true);
                i.putExtra("VideoFragment.TYPE_CONTENT", getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));

                startActivity(i);
            } else if(item.getString(2).equals("settings")){
                Intent i = new Intent(getActivity(), SettingsAppActivity.class);
                i.putExtra("ID", item.getString(0));
                i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));
                startActivity(i);
            } else if(item.getString(2).equals("video_category")){
                Intent i = new Intent(getActivity(), VideoListTabsActivity.class);
                // The id is passed as a string and the raw data JSON is handed over unparsed.
                i.putExtra("VideoListActivity.PARENT_ID", item.getString(0));
                i.putExtra("VideoListActivity.CHANNEL_TITLE", item.getString(1));
                i.putExtra("VideoListActivity.CHANNEL_DATA", item.getString(3));
                i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));
                startActivity(i);
            }else if(item.getString(2).equals("data_source")){
                Intent i = new Intent(getActivity(), DataSourceActivity.class);
                // There is no fallback here: a non-numeric _id throws NumberFormatException and
                // the outer catch drops the tap.
                i.putExtra("DataSourceFragment.CHANNEL_ID", Integer.parseInt(item.getString(0)));
                i.putExtra("DataSourceFragment.CHANNEL_TITLE", item.getString(1));
                i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));
                startActivity(i);
            }else if(item.getString(2).equals("link")){
                // Same handling as LinkFragment: a row without "source" does nothing, and a toast
                // appears when no app can open the URI.
                JSONObject origin = new JSONObject(item.getString(3));
                if(origin.has("source")) {

                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(origin.getString("source"))));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        Toast.makeText(getActivity(), "Google Play is required and not installed.", Toast.LENGTH_LONG).show();
                    }

                }

            }
        }
        }catch(Exception ex){

        }
    }

}
