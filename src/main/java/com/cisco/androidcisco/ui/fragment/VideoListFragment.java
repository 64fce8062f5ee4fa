/*
 * Shows a paged list of the child items of one channel, read from the channels content provider
 * through a cursor loader, and opens the video player when a video row is tapped. onCreateView
 * parses the channel JSON arguments, restarts loader 0 and registers a receiver for page
 * responses. The first cursor triggers a page request broadcast to AlarmReceiver. The response
 * broadcast enables paging, and each later scroll to the end requests the next page. The fields
 * isUpdate, isUpdateRequest, pager, coutList and count carry this paging state between the loader
 * callbacks, the paging listener and the receiver.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.service.AlarmReceiver;
import com.cisco.androidcisco.ui.activity.BrightcovePlayerActivity;
import com.cisco.androidcisco.ui.adapters.VideoListAdapter;
import com.cisco.androidcisco.utils.AppUtils;
import com.paging.listview.PagingListView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    ActionBar actionBar;
    public static final String BUNDLE_OPTIONS_PARENT_ID   = "VideoListActivity.PARENT_ID";
    public static final String BUNDLE_OPTIONS_CHANNEL_TITLE   = "VideoListActivity.CHANNEL_TITLE";
    public static final String BUNDLE_OPTIONS_CHANNEL_DATA   = "VideoListActivity.CHANNEL_DATA";
    public static final String BUNDLE_OPTIONS_SORT   = "VideoListActivity.SORT";
    public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";
    public static final String BUNDLE_OPTIONS_HIDE_SHARE = "HIDE_SHARE";
    /**
     * The four request parameters start empty and are overwritten from the channel JSON in
     * onCreateView; searchOptions becomes null, not empty, when the JSON has no such key.
     */
    private String tags = "";
    private String token = "";
    private String searchOptions = "";
    private String id = "";
    private PagingListView mList;
    private SimpleCursorAdapter mListAdapter;
    private VideoBroadcastReceiver receiver;
    /**
     * False until the first cursor after onCreateView has been handled; after that, delivered
     * cursors are only swapped into the adapter.
     */
    Boolean isUpdate = false;
    /**
     * Set by the first response broadcast; until then the paging listener ignores scroll-to-end
     * events.
     */
    Boolean isUpdateRequest = false;
    Channel channel;
    /**
     * Zero-based page index sent with each request.
     */
    int pager = 0;
    /**
     * -1 means the total item count has not been read yet; it is read once, lazily, in the paging
     * listener.
     */
    int count = -1;
    /**
     * Row count of the last delivered cursor, compared with count to decide whether more pages
     * exist.
     */
    int coutList = 0;
    AlertDialog.Builder builder;
    View view;
    MaterialProgressBar materialProgressBar;

    /**
     * The sort argument must be non-null, because onCreateLoader and the receiver call equals on
     * it. The id must parse as an integer, because onCreateView passes it to Integer.valueOf.
     */
    public static VideoListFragment newInstance(String id, String channelTitle, String jsonChannelData, String sort, String typeContent, boolean hideShare) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_OPTIONS_PARENT_ID, id);
        bundle.putString(BUNDLE_OPTIONS_CHANNEL_TITLE, channelTitle);
        bundle.putString(BUNDLE_OPTIONS_CHANNEL_DATA, jsonChannelData);
        bundle.putString(BUNDLE_OPTIONS_SORT, sort);
        bundle.putString(BUNDLE_OPTIONS_TYPE_CONTENT, typeContent);
        bundle.putBoolean(BUNDLE_OPTIONS_HIDE_SHARE, hideShare);
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    //region Cycle Live
    @Override
    public void onDestroy() {
        // Undoes what onCreateView set up: it hides the progress bar, unregisters the receiver and
        // cancels any pending alarm.
        super.onDestroy();
        if (materialProgressBar!=null)
            materialProgressBar.setVisibility(View.GONE);
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
        cancelAlarm();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.activity_video_list,container,false);
        materialProgressBar =(MaterialProgressBar)view.findViewById(R.id.material_progress_bar);
        Bundle bundle = this.getArguments();
        id = bundle.getString(BUNDLE_OPTIONS_PARENT_ID);
        try {
            // Keys are read in order, so a missing "tags" key throws before token is set, and both
            // keep their empty defaults; the error is only printed.
            JSONObject jsonDadosChannel = new JSONObject(bundle.getString(BUNDLE_OPTIONS_CHANNEL_DATA));
            tags = jsonDadosChannel.getString("tags");
            token = jsonDadosChannel.getString("serviceToken");
            searchOptions = jsonDadosChannel.has("searchOptions") ? jsonDadosChannel.getString("searchOptions"):null;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mList = (PagingListView)view.findViewById(R.id.list_group_video);
        // The adapter starts with no cursor; rows appear once onLoadFinished swaps one in.
        mListAdapter = new VideoListAdapter(getActivity(), R.layout.list_item_video, null, new String[]{}, new int[]{});
        mList.setAdapter(mListAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
                // Column indexes follow the projection in onCreateLoader: 0 _id, 1 title, 2 type,
                // 3 data, 4 icon_uri. Only rows of type "video_item" open the player; taps on
                // other rows do nothing.
                if (cursor != null && cursor.getString(2).equals("video_item")) {
                    Intent intent = new Intent(getActivity(), BrightcovePlayerActivity.class);
                    intent.putExtra("VideoBCActivity.ID",cursor.getString(0));
                    intent.putExtra("VideoBCActivity.NAME",cursor.getString(1));
                    intent.putExtra("VideoBCActivity.TOKEN", token);
                    intent.putExtra("VideoBCActivity.THUMBNAIL_URL", cursor.getString(4));
                    intent.putExtra("VideoBCActivity.CONTENT", cursor.getString(3));
                    intent.putExtra(VideoListFragment.BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(VideoListFragment.BUNDLE_OPTIONS_TYPE_CONTENT));
                    intent.putExtra(VideoListFragment.BUNDLE_OPTIONS_HIDE_SHARE, getArguments().getBoolean(VideoListFragment.BUNDLE_OPTIONS_HIDE_SHARE));
                    startActivity(intent);
                }
            }
        });
        // Reset so that the next cursor takes the first-load path and sends a fresh page request
        // for this view.
        isUpdate = false;
        Bundle data = new Bundle();
        data.putString(BUNDLE_OPTIONS_PARENT_ID, id);
        // onCreateLoader reads the parent id and sort from the fragment arguments, not from this
        // bundle.
        getLoaderManager().restartLoader(0, data, this);

        channel = new Channel();
        // Throws NumberFormatException if the parent id is not numeric. The channel found here
        // supplies the id used for the total count in the paging listener.
        channel.setId(Integer.valueOf(bundle.getString(BUNDLE_OPTIONS_PARENT_ID)));
        channel = channel.getChannelByID(getActivity().getContentResolver());
        // Registered at most once per fragment instance, so a recreated view reuses the existing
        // receiver.
        if (receiver == null) {
            IntentFilter intentFilter = new IntentFilter(VideoBroadcastReceiver.ACTION_RESP);
            receiver = new VideoBroadcastReceiver();
            getActivity().registerReceiver(receiver, intentFilter);
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops items that the activity or other fragments added before this fragment inflates its
        // own menu.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Bundle bundleIntent = getArguments();
        String sortOrder = "";
        // "date" sorts newest first; any other value sorts by count, highest first.
        if (bundleIntent.getString(BUNDLE_OPTIONS_SORT).equals("date")) {
            sortOrder = "pubDate DESC";
        }else{
            sortOrder = "count DESC";
        }
        String selection ="";
        String[] selectionArgs;
        // Selects only rows whose parent_id equals this fragment's channel id.
        selection  = NewsProvider.createFullColumnName("channels","parent_id") + " = ? ";
        selectionArgs = new String[]{bundleIntent.getString(BUNDLE_OPTIONS_PARENT_ID)};

        CursorLoader loaderReturn = new CursorLoader(getActivity(),
                CiscoContract.Channels.CONTENT_URI,
                new String[]{
                        "_id",
                        "title",
                        "type",
                        "data",
                        "icon_uri",
                        "count",
                },
                selection,
                selectionArgs,
                sortOrder);

        return  loaderReturn;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if(cursor != null) {
            // When the table shrinks, as when a stale first page is fetched anew, the page is
            // rebuilt from the new row count. For example, 20 rows gives 20/20=1, minus 1, so page 0.
            if(cursor.getCount() < coutList ){
                int temp = cursor.getCount() / 20;
                if( temp > 0){
                    temp -= 1;
                }
                pager = temp;
            }
            coutList = cursor.getCount();
            // First cursor for this view: paging stays off until the first response arrives. The
            // page to request is derived from rows already stored; for example, 45 rows gives
            // 45/20=2, minus 1, so page 1, and 10 rows gives page 0.
            if(!isUpdate){
                mList.setHasMoreItems(false);
                mList.setPagingableListener(new PagingListView.Pagingable() {
                    @Override
                    public void onLoadMoreItems() {
                        // For example, with count 50 and coutList 40, pager goes from 1 to 2 and a
                        // load-more request is sent. When coutList reaches count, the list is told
                        // that loading is finished with no more items.
                        if(isUpdateRequest) {
                            if(count == -1) {
                                count = Channel.getCount(getActivity(), channel.getId());
                            }
                            if (coutList < count) {
                                mList.setHasMoreItems(true);
                                if(isUpdate) {
                                    pager++;
                                    scheduleAlarm(tags,id, token,searchOptions, pager, true);
                                }
                            } else {
                                mList.onFinishLoading(false, null);
                            }
                        }
                    }
                });
                materialProgressBar.setVisibility(View.VISIBLE);
                if(coutList > 0) {
                    int temp = coutList / 20;
                    if( temp > 0){
                        temp -= 1;
                    }
                    pager = temp;
                }
                // Sent as a first-page request, not as a load-more request, even when pager is
                // above 0.
                scheduleAlarm(tags,id, token,searchOptions, pager, false);
                // An empty first cursor is not shown, so the list keeps its previous contents
                // while the request runs.
                if(cursor.getCount()!=0){
                    mListAdapter.swapCursor(cursor);
                }
                isUpdate =true;
            }else{
                // Later cursors, as the stored rows change, replace the list contents directly.
                mListAdapter.swapCursor(cursor);
            }

        }
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the cursor the loader is about to close, so the adapter does not read a closed
        // cursor.
        mListAdapter.swapCursor(null);
    }
    //endregion

    //region Dialog Error
    public void showEmtyListDialog() {
        // Assigning builder here is what stops the receiver from showing this dialog a second time
        // for the same fragment.
        builder = new AlertDialog.Builder(getActivity());

        if(builder != null) {
            builder.setTitle(getString(R.string.alert_message_title_empty_video_list));
            builder.setMessage(getString(R.string.alert_message_empty_video_list))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }
    //endregion

    //region Service and BroadCastReceiver
    public class VideoBroadcastReceiver extends BroadcastReceiver
    {
        public static final String ACTION_RESP = "com.cisco.androidcisco.intent.action.VideoBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Each response hides the progress bar and unlocks paging by setting isUpdateRequest.
            materialProgressBar.setVisibility(View.GONE);
            isUpdateRequest = true;
            // The empty-list dialog is only shown for non-date sorts, and only when the adapter is
            // empty, no dialog has been built yet and the response reports a count of 0; a missing
            // count extra also reads as 0.
            if (!getArguments().getString(BUNDLE_OPTIONS_SORT).equals("date")) {
                int li = intent.getIntExtra("com.cisco.androidcisco.intent.action.param_count", 0);
                if (mListAdapter.getCount() == 0 && builder == null && li == 0) {
                    showEmtyListDialog();
                }
            }
            mList.onFinishLoading(true, null);
            // Result code 0 marks a failed service call, whose name is passed to the error
            // display; a missing code defaults to -1 and shows nothing.
            int resultCode = intent.getIntExtra("service_receiver_result_code", -1);
            if (resultCode == 0) {
                String nomeServico = intent.getStringExtra("service.error");
                AppUtils.setErrorShow(getActivity(), nomeServico);
            }
        }
    }

    /**
     * Sends the request right away as an explicit broadcast to AlarmReceiver with request type 3,
     * without going through AlarmManager.
     */
    public void scheduleAlarm(String filter, String customID, String token, String searchOptions, int pager, boolean isLoadingMore) {
        Intent alarmIntent = new Intent(getActivity(), AlarmReceiver.class);
        alarmIntent.putExtra("com.cisco.androidcisco.requestType", 3);
        alarmIntent.putExtra("TAGS", filter);
        alarmIntent.putExtra("TOKEN",token);
        alarmIntent.putExtra("CHANNEL_PARENT_ID", customID);
        alarmIntent.putExtra("PAGE_NUMBER", pager);
        alarmIntent.putExtra("IS_LOAD_MORE", isLoadingMore);
        alarmIntent.putExtra("search_options",searchOptions);
        getActivity().sendBroadcast(alarmIntent);
    }

    public void cancelAlarm() {
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        // PendingIntents match on the intent's component and request code, not on extras, so this
        // cancels any alarm set for AlarmReceiver with code 123456. FLAG_UPDATE_CURRENT creates
        // the PendingIntent if none exists, so the cancel call always gets a non-null intent.
        PendingIntent pIntent = PendingIntent.getBroadcast(getActivity(), 123456, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }
    //endregion
}
