/*
 * Shows the sibling channels of one channel in a horizontal strip and the rows stored under the
 * selected channel in a staggered grid. The selected channel's id, and the tags, serviceToken and
 * optional searchOptions parsed from its JSON data, are the shared state. A CursorLoader queries
 * rows whose parent_id is that id, and onLoadFinished swaps each result into the grid. The first
 * result after a selection also sends a page request broadcast to AlarmReceiver. After
 * VideoBroadcastReceiver gets a response, scrolling to the end of the grid requests the next page,
 * and a click on a strip item resets all paging fields.
 */
package com.cisco.androidcisco.ui.fragment;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.service.AlarmReceiver;
import com.cisco.androidcisco.ui.activity.BrightcovePlayerActivity;
import com.cisco.androidcisco.ui.adapters.ProductGroupsGaleryAdapter;
import com.cisco.androidcisco.ui.adapters.VideoListTabAdapter;
import com.cisco.androidcisco.ui.elements.gridview.StaggeredGridView;
import com.cisco.androidcisco.utils.AppUtils;
import com.devsmart.android.ui.HorizontalListView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListTabFragment  extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument keys written by newInstance and read in onCreateView and the receiver; the SORT
     * value only decides whether the receiver may show the empty-list dialog.
     */
    public static final String BUNDLE_OPTIONS_PARENT_ID = "VideoListActivity.PARENT_ID";
    public static final String BUNDLE_OPTIONS_CHANNEL_TITLE = "VideoListActivity.CHANNEL_TITLE";
    public static final String BUNDLE_OPTIONS_CHANNEL_DATA = "VideoListActivity.CHANNEL_DATA";
    public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";
    public static final String BUNDLE_OPTIONS_SORT = "VideoListActivity.SORT";
    /**
     * Loader id used with the activity's support LoaderManager; onCreateLoader and onLoadFinished
     * act only on this id.
     */
    public static final int LOADER_ID = 222;
    HorizontalListView mHorizontalList;
    private StaggeredGridView mList;
    private SimpleCursorAdapter mListAdapter;
    private ProductGroupsGaleryAdapter mHorizontalListAdapter;
    /**
     * Cursor of sibling channels behind the horizontal strip; no loader owns it, so onDestroyView
     * closes it.
     */
    private Cursor mVideoGroupsCursor;
    /**
     * Set once a scroll reaches the end, so later scroll events send nothing; cleared when the
     * loader delivers more rows than before, or when the channel changes.
     */
    private boolean mHasRequestedMore;
    private VideoBroadcastReceiver receiver;
    LinearLayout progressBar;
    /**
     * Non-null once the empty-list dialog has been shown, which keeps the receiver from showing it
     * again in this instance.
     */
    AlertDialog.Builder builder;
    private View mOverscrollLeft;
    private View mOverscrollRight;

    View view;
    ImageButton imButt;
    SearchView searchView;
    MaterialProgressBar materialProgressBar;
    /**
     * Current channel's request parameters, passed to scheduleAlarm; token is also handed to the
     * player activity.
     */
    private String tags = "";
    private String searchOptions = "";
    View actionBarCustomView;
    private String token="";
    private String id = "";
    public VideoListTabFragment() {
    }
    int mTotalItemCount;
    ActionBar actionBar;
    Channel channel;
    /**
     * False until the first load after a channel selection; that load sends the initial page
     * request, and later loads only swap cursors.
     */
    Boolean isUpdate = false;
    /**
     * pager is the page number sent with requests; count is the channel total from
     * Channel.getCount (-1 = not fetched yet); coutList is the row count of the last delivered
     * cursor.
     */
    int pager = 0;
    int count = -1;
    int coutList = 0;
    /**
     * Set by the receiver after a response arrives; onScroll requests more pages only after that.
     */
    Boolean isUpdateRequest = false;
    /**
     * totalItemCount when the last load-more was sent, so the same item count does not trigger a
     * second request.
     */
    int saveLastInScreen;
    /**
     * The data string must be a JSON object; onCreateView reads its tags, serviceToken and
     * optional searchOptions keys.
     */
    public static VideoListTabFragment newInstance(String id, String name, String data, String sort,String typeContent) {

        Bundle b = new Bundle();
        b.putString(BUNDLE_OPTIONS_PARENT_ID, id);
        b.putString(BUNDLE_OPTIONS_CHANNEL_TITLE, name);
        b.putString(BUNDLE_OPTIONS_CHANNEL_DATA, data);
        b.putString(BUNDLE_OPTIONS_SORT, sort);
        b.putString(BUNDLE_OPTIONS_TYPE_CONTENT, typeContent);
        VideoListTabFragment fragment = new VideoListTabFragment();
        fragment.setArguments(b);
        return fragment;
    }
    @Override
    public void onDestroy () {
        super.onDestroy();
        if(materialProgressBar!= null)
            materialProgressBar.setVisibility(View.GONE);
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        cancelAlarm();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Check avoids closing a cursor twice when the view is destroyed again.
        if (mVideoGroupsCursor != null && !mVideoGroupsCursor.isClosed())
            mVideoGroupsCursor.close();
    }
    /**
     * Builds the strip and the grid, selects the channel named in the arguments, starts the loader
     * and registers the response receiver.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.activity_product_tab_category, container, false);
        materialProgressBar = (MaterialProgressBar) view.findViewById(R.id.material_progress_bar);
        progressBar = (LinearLayout) view.findViewById(R.id.ll_progress_bar);
        Bundle b = getArguments();
        id = b.getString(BUNDLE_OPTIONS_PARENT_ID);
        try {
            // A missing tags or serviceToken key throws, leaving the later fields at their
            // previous values; an absent searchOptions becomes null, not "".
            JSONObject json = new JSONObject(b.getString(BUNDLE_OPTIONS_CHANNEL_DATA));
            tags = json.getString("tags");
            token = json.getString("serviceToken");
            searchOptions = json.has("searchOptions")?json.getString("searchOptions"):null;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        channel = new Channel();
        // id must be a decimal integer string, or Integer.valueOf throws; the lookup result
        // replaces channel, and its parent id drives getVideoGroups below.
        channel.setId(Integer.valueOf(id));
        channel = channel.getChannelByID(getActivity().getContentResolver());
        mHorizontalList = (HorizontalListView) view.findViewById(R.id.hv_pdoducts_group);
        mOverscrollLeft = (View) view.findViewById(R.id.overscroll_left);
        mOverscrollRight = (View) view.findViewById(R.id.overscroll_right);

        mVideoGroupsCursor = getVideoGroups();
        mHorizontalListAdapter = new ProductGroupsGaleryAdapter(getActivity(), R.layout.list_item_product_group_gallery,
                mVideoGroupsCursor, new String[]{}, new int[]{});
        mHorizontalList.setAdapter(mHorizontalListAdapter);

        // Finds the strip row whose _id equals the current id, then selects and highlights it and
        // sets the overscroll arrows; any exception is ignored, leaving nothing selected.
        try {
            for (int i = 0; i < mHorizontalListAdapter.getCount(); i++) {
                Cursor value = (Cursor) mHorizontalList.getItemAtPosition(i);
                if (value!= null) {
                    int idV = value.getInt(value.getColumnIndex("_id"));
                    if (idV == Integer.valueOf(id)) {
                        mHorizontalList.setSelection(i);
                        mHorizontalListAdapter.setmSelectedItem(idV);
                        setOverScroll(i);

                    }
                }
            }
        }catch (Exception e){}
        mHorizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                // Switches the grid to the clicked channel: reparses its data, restarts the loader
                // with the new parent id, empties the grid and resets paging, so the next load
                // counts as a first load.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                if (cursor != null) {
                    mHorizontalList.setSelection(position);
                    int idC = cursor.getInt(0);
                    id = String.valueOf(idC);
                    mHorizontalListAdapter.setmSelectedItem(idC);
                    Bundle bundle = new Bundle();
                    bundle.putString(BUNDLE_OPTIONS_PARENT_ID, String.valueOf(id));
                    isUpdate = false;
                    channel = new Channel();
                    channel.setId(idC);
                    channel = channel.getChannelByID(getActivity().getContentResolver());
                    try {
                        JSONObject json = new JSONObject(channel.getData());
                        tags = json.getString("tags");
                        token = json.getString("serviceToken");
                        searchOptions = json.has("searchOptions")? json.getString("searchOptions") : null;
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    ((AppCompatActivity)getActivity()).getSupportLoaderManager().restartLoader(LOADER_ID, bundle, VideoListTabFragment.this);
                    // changeCursor closes the old cursor; the grid stays empty until the restarted
                    // loader delivers.
                    mListAdapter.changeCursor(null);
                    setOverScroll(position);
                    // Paging state returns to its initial values so the new channel starts at page
                    // 0 with a fresh count.
                    pager = 0;
                    count = -1;
                    coutList = 0;
                    isUpdateRequest = false;
                    mHasRequestedMore = false;
                    saveLastInScreen =0;
                    getActivity().setTitle(channel.getTitle());

                }

            }
        });


        mList = (StaggeredGridView) view.findViewById(R.id.gv_products_category);
        mListAdapter = new VideoListTabAdapter(getActivity(), R.layout.list_item_video_tab,null,
                new String[]{},new int[]{});

        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_OPTIONS_PARENT_ID, id);
        ((AppCompatActivity)getActivity()).getSupportLoaderManager().restartLoader(LOADER_ID, bundle, this);
        mList.setAdapter(mListAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                if (cursor != null) {
                    // Column indexes follow the loader projection: 0 _id, 1 title, 2 type, 3 data,
                    // 4 icon_uri; only rows of type "video_item" open the player.
                    if(cursor.getString(2).equals("video_item")) {
                        Intent i = new Intent(getActivity(), BrightcovePlayerActivity.class);
                        i.putExtra("VideoBCActivity.ID", cursor.getString(0));
                        i.putExtra("VideoBCActivity.NAME", cursor.getString(1));
                        i.putExtra("VideoBCActivity.TOKEN", token);
                        i.putExtra("VideoBCActivity.THUMBNAIL_URL", cursor.getString(4));
                        i.putExtra("VideoBCActivity.CONTENT", cursor.getString(3));
                        i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));
                        startActivity(i);
                    }
                }

            }
        });

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // End of list is reached when lastItem covers every item, e.g. first 15 + visible
                // 5 = 20 with 20 total; lastItem 0 means an empty grid and is skipped.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (!mHasRequestedMore && lastItem >= totalItemCount && lastItem !=0 && saveLastInScreen != lastItem) {
                    if(isUpdateRequest) {
                        // The total is fetched once per channel selection, since the click handler
                        // resets count to -1.
                        if (count == -1)
                            count = Channel.getCount(getActivity(), channel.getId());
                        // Asks for the next page only while fewer rows than the total are stored
                        // and after the first load; mHasRequestedMore is set even when no request
                        // goes out, so scrolling stays quiet until the loader brings more rows.
                        if (coutList < count && isUpdate) {
                            mTotalItemCount = totalItemCount;
                            pager++;
                            scheduleAlarm(tags, id,token, searchOptions, pager, true);
                            progressBar.setVisibility(View.VISIBLE);

                            saveLastInScreen = totalItemCount;
                        }
                        mHasRequestedMore = true;
                    }
                }
            }
        });

        // Registered once per instance; onDestroy unregisters it.
        if (receiver == null) {
            IntentFilter filter = new IntentFilter(VideoBroadcastReceiver.ACTION_RESP);

            receiver = new VideoBroadcastReceiver();
            getActivity().registerReceiver(receiver, filter);

        }
        return view;
    }
    /**
     * Left arrow hides at the first item and right arrow at the last; with 5 items, position 4
     * shows only left; with 1 item, position 0 hides both.
     */
    private void setOverScroll(int position) {
        try {
            if (position == 0) {
                mOverscrollLeft.setVisibility(View.GONE);
                mOverscrollRight.setVisibility(mHorizontalListAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
            } else if (position == mHorizontalListAdapter.getCount() - 1) {
                mOverscrollRight.setVisibility(View.GONE);
                mOverscrollLeft.setVisibility(View.VISIBLE);
            } else {
                mOverscrollLeft.setVisibility(View.VISIBLE);
                mOverscrollRight.setVisibility(View.VISIBLE);
             }
        }catch (Exception e){

        }
    }
    /**
     * Queries channels that share the current channel's parent, which needs channel set first;
     * returns null if the query throws.
     */
    public Cursor getVideoGroups(){
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(CiscoContract.Channels.CONTENT_URI,
                    new String[]{
                            "_id",
                            "title",
                            "type",
                            "data",
                            "icon_uri",
                            "is_show_icon",
                            "pubDate",
                            "image_default"},
                    NewsProvider.createFullColumnName("channels",
                            "parent_id") + " = ? ",
                    new String[]{String.valueOf(channel.getParentId())}, null);
        }catch (Exception err){
            err.printStackTrace();
        }
        return cursor;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only the items from R.menu.main, whatever the activity added.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        CursorLoader loader = null;
        Bundle b = getArguments();
        String sortBy = null;
        switch (id) {
            case LOADER_ID:
                loader = new CursorLoader(getActivity(),
                        CiscoContract.Channels.CONTENT_URI,
                        new String[]{
                                "_id",
                                "title",
                                "type",
                                "data",
                                "icon_uri",
                                "pubDate",
                        },
                        NewsProvider.createFullColumnName("channels",
                                "parent_id") + " = ? ",
                        new String[]{data.getString(BUNDLE_OPTIONS_PARENT_ID)}, sortBy);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_ID:
            		if (cursor != null){
                        // A smaller result than before recomputes pager from the new row count,
                        // assuming 20 rows per page. With 20 rows: 20/20 = 1, minus 1 = page 0.
                        if(cursor.getCount()<coutList){
                            int temp = cursor.getCount() / 20;
                            if (temp > 0)
                                temp -= 1;
                            pager=temp;
                        }else if (cursor.getCount() > coutList)
                        	mHasRequestedMore=false;


                    	coutList=cursor.getCount();
                        // First load after a selection: shows the spinner, derives the starting
                        // page from rows already stored (45 rows gives 45/20 = 2, minus 1 = page
                        // 1; 0 rows keeps the current pager), then requests it with isLoadMore
                        // false.
                        if(!isUpdate) {
                            materialProgressBar.setVisibility(View.VISIBLE);
                            if(coutList >0) {

                                int temp = coutList / 20;
                                if (temp > 0)
                                    temp -= 1;
                                pager = temp;
                            }
                            scheduleAlarm(tags,id,token,searchOptions,pager,false);
                            // swapCursor leaves the old cursor open, since the loader owns it.
                            if(!cursor.isClosed())
                                mListAdapter.swapCursor(cursor);
                            isUpdate = true;
                        }
                        else {
                            if(!cursor.isClosed())
                                mListAdapter.swapCursor(cursor);
                        }

                    }
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader releases its cursor.
        mListAdapter.swapCursor(null);
    }
    /**
     * Handles ACTION_RESP broadcasts: hides both progress views and enables load-more scrolling.
     */
    public class VideoBroadcastReceiver extends BroadcastReceiver {
        public static final String ACTION_RESP =
                "com.cisco.androidcisco.intent.action.VideoBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            materialProgressBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            isUpdateRequest = true;
            // The empty dialog appears only for a tab whose sort is not "date", when the grid is
            // empty, no dialog was shown before, and the param_count extra is 0, which is also its
            // default.
            if(!getArguments().getString(BUNDLE_OPTIONS_SORT,"").equals("date")){
                int count=intent.getIntExtra("com.cisco.androidcisco.intent.action.param_count",0);
                if(mListAdapter.getCount()==0 && builder==null&&count==0){
                    showEmtyListDialog();
                }
            }
            // Result code 0 shows the service.error message; a missing extra reads as -1 and shows
            // nothing.
            int resultCode = intent.getIntExtra("service_receiver_result_code", -1);
            if (resultCode == 0) {
                AppUtils.setErrorShow(getActivity(), intent.getStringExtra("service.error"));
            }
        }
    }
    public void showEmtyListDialog() {
        // Assigning builder marks the dialog as shown for the receiver's check.
        builder = new AlertDialog.Builder(getActivity());
        if (builder != null) {
            builder.setTitle(getString(R.string.alert_message_title_empty_video_list));
            builder.setMessage(getString(R.string.alert_message_empty_video_list))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).show();
        }
    }
    /**
     * Sends an explicit broadcast straight to AlarmReceiver instead of scheduling with
     * AlarmManager; isLoadMore is true from scrolling and false for a selection's first request.
     */
    public void scheduleAlarm(String tags,String id,String token,String searchOptions,int page,boolean isLoadMore) {
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        intent.putExtra("com.cisco.androidcisco.requestType", 3);
        intent.putExtra("TAGS", tags);
        intent.putExtra("TOKEN", token);
        intent.putExtra("CHANNEL_PARENT_ID", id);

        intent.putExtra("PAGE_NUMBER", page);
        intent.putExtra("IS_LOAD_MORE", isLoadMore);
        intent.putExtra("search_options", searchOptions);
        getActivity().sendBroadcast(intent);
    }
    /**
     * Builds a pending intent for AlarmReceiver with request code 123456 and cancels any alarm set
     * with a matching one; extras play no part in the match.
     */
    public void cancelAlarm() {
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        final PendingIntent pIntent = PendingIntent.getBroadcast(getActivity(), 123456, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }
}
