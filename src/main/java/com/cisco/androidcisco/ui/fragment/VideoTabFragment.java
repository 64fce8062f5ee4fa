/*
 * Shows the child channels of one parent channel in a staggered grid and opens a channel's video
 * list when one is tapped. The parent id comes from the fragment arguments and is used twice: to
 * look up the Channel and as the selection argument of a CursorLoader on the channels content URI.
 * onCreateView must run first, because it sets mList and mPtrFrame, which onActivityCreated and
 * the loader callbacks then use. Loader id 0 is created in onActivityCreated and restarted by
 * pull-to-refresh. Each finished load swaps the cursor into the adapter and closes the refresh
 * header.
 */
package com.cisco.androidcisco.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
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

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.actionbar.ActionBarSettings;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.ui.activity.VideoListTabActivity;
import com.cisco.androidcisco.ui.adapters.ProductTabGroupsListAdapter;
import com.cisco.androidcisco.ui.elements.gridview.StaggeredGridView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class VideoTabFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument keys the caller puts in this fragment's Bundle. PARENT_ID is read as an int,
     * TYPE_CONTENT is passed on to the next activity as a string, and SHOW_ICON is read in
     * onActivityCreated.
     */
    public static final String BUNDLE_OPTIONS_CHANNEL_TITLE = "VideoFragment.CHANNEL_TITLE";
    public static final String BUNDLE_OPTIONS_PARENT_ID = "VideoFragment.PARENT_ID";
    public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "VideoFragment.TYPE_CONTENT";
    public static final String BUNDLE_OPTIONS_SHOW_ICON = "ListFragment.SHOW_ICON";
    private SimpleCursorAdapter mListAdapter;
    private StaggeredGridView mList;
    private PtrClassicFrameLayout mPtrFrame;
    Channel channel;
    /**
     * Set to true in onCreateView before setHasOptionsMenu, and checked in onCreateOptionsMenu.
     */
    Boolean search=false;
    View actionBarCustomView;
    SearchView searchView;
    android.support.v7.app.ActionBar actionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rv = inflater.inflate(R.layout.fragment_products_tab, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        ActionBarSettings.setSettingActionBar(((AppCompatActivity) getActivity()).getSupportActionBar(), null);

        mList = (StaggeredGridView) rv.findViewById(R.id.gv_products);
        channel = new Channel();
        // getArguments() must be non-null. getInt returns 0 when the key is absent, so a missing
        // id queries parent 0.
        channel.setId(getArguments().getInt(BUNDLE_OPTIONS_PARENT_ID));

        // The Channel holding only the id is replaced by whatever getChannelByID returns for that
        // id.
        channel = channel.getChannelByID(getActivity().getContentResolver());
        search=true;
        setHasOptionsMenu(true);

        mPtrFrame = (PtrClassicFrameLayout) rv.findViewById(R.id.pull_to_refresh);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // restartLoader discards any existing loader with this id and starts a fresh
                // query. The pull-to-refresh header is closed in onLoadFinished.
                getLoaderManager().restartLoader(0, null, VideoTabFragment.this);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Uses the library's default check, so a pull only starts a refresh when the grid
                // content is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        return rv;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // create adapter for video channels
        Boolean isShowIcon = getArguments().getBoolean(BUNDLE_OPTIONS_SHOW_ICON, false);
        // The adapter starts with no cursor and empty from/to arrays. Its rows appear once
        // onLoadFinished swaps in a cursor.
        mListAdapter = new ProductTabGroupsListAdapter(getActivity(), R.layout.list_item_product_tab_group, null, new String[]{}, new int[]{});

        // associate loader with list
        getLoaderManager().initLoader(0, null, this);

        // Bind to our new adapter.
        mList.setAdapter(mListAdapter);

        // set click listener for items
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                // extract information about channel
                Cursor item = (Cursor) a.getItemAtPosition(position);

                // create intent to send to target activity
                Intent i = new Intent(getActivity(), VideoListTabActivity.class);
                // Indexes follow the projection in onCreateLoader: 0 is _id, 1 is title, 3 is
                // data. Reordering that projection changes which values go into these extras.
                i.putExtra("VideoListActivity.PARENT_ID", item.getString(0)); // channel's _id
                i.putExtra("VideoListActivity.CHANNEL_TITLE", item.getString(1)); // channel's title
                i.putExtra("VideoListActivity.CHANNEL_DATA", item.getString(3)); // channel's data
                // getString returns null if the caller did not supply a content type.
                i.putExtra("TYPE_CONTENT", getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT)); // content type


                startActivity(i);
            }
        });
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
       // Clearing first drops any items already in the menu, so only R.menu.main remains.
       menu.clear();
        inflater.inflate(R.menu.main, menu);
        if(search){
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Selects the channels whose parent_id equals the argument. For example, PARENT_ID 7 binds
        // "7" to the placeholder. A null sort order leaves the ordering to the provider.
        CursorLoader cursorLoader = new CursorLoader(getActivity(),
                CiscoContract.Channels.CONTENT_URI,
                new String[]{"_id", "title", "type", "data", "icon_uri", "is_show_icon", "pubDate", "image_default"},
                NewsProvider.createFullColumnName("channels", "parent_id") + " = ? ",
                new String[]{String.valueOf(getArguments().getInt(BUNDLE_OPTIONS_PARENT_ID))},
                null
        );
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        // if we had results then we can display those channels
        if (cursor != null) {
            // A null cursor leaves the previously shown rows in place. swapCursor does not close
            // the old cursor; the loader manages that.
            mListAdapter.swapCursor(cursor);
        }

        // Runs on every load, including the first load and a null result, so the pull-to-refresh
        // header always closes.
        mPtrFrame.refreshComplete();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's reference before the loader releases its cursor.
        mListAdapter.swapCursor(null);
    }

}
