/*
 * Shows the child channels of one parent channel as a list, loaded from the Channels content
 * provider with a CursorLoader and refreshed by broadcast. The first loader result, and each
 * pull-to-refresh, sends a download request broadcast to AlarmReceiver carrying the channel URI
 * and parent id. When a MESSAGE_PROCESSED broadcast comes back, the inner receiver hides the
 * progress bar, restarts the loader so the adapter gets fresh rows, and closes the pull-to-refresh
 * header. Tapping a row opens HtmlActivity for that row. Create it through newInstance so the
 * arguments hold the id, title, URI, content type and share flag that these steps read.
 */
package com.cisco.androidcisco.ui.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.service.AlarmReceiver;
import com.cisco.androidcisco.ui.activity.HtmlActivity;
import com.cisco.androidcisco.ui.adapters.RssListAdapter;
import com.cisco.androidcisco.utils.AppUtils;
import com.cisco.androidcisco.utils.GAManager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class RssFeedListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String BUNDLE_OPTIONS_CHANNEL_TITLE = "RssFeedListFragment.CHANNEL_TITLE";
    public static final String BUNDLE_OPTIONS_CHANNEL_ID = "RssFeedListFragment.CHANNEL_ID";
    public static final String BUNDLE_OPTIONS_CHANNEL_URI = "RssFeedListFragment.CHANNEL_URI";
    public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";
    public static final String BUNDLE_OPTIONS_HIDE_SHARE = "IS_SHARE";
    /**
     * Request code of the PendingIntent that cancelAlarm builds; AlarmManager.cancel only removes
     * an alarm whose PendingIntent matches this code and an intent for AlarmReceiver.
     * RssTabsFragment cancels with the same literal value.
     */
    private static final int ALARM_REQUEST_CODE = 123456;
    View view;
    private RssListAdapter mRssListAdapter;
    private ListView mRssListView;
    Channel channel;
    Boolean search = false;
    SearchView searchView;
    ImageButton imButt;
    ActionBar actionBar;
    View actionBarCustomView;
    /**
     * Kept across view recreation, so onCreateView registers it at most once per fragment
     * instance; it is unregistered in onDestroy.
     */
    private RssBroadcastReceiver receiver;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * True until the first loader result arrives; that result also triggers the initial download
     * request instead of only showing rows.
     */
    private Boolean firstLoad = true;
    MaterialProgressBar materialProgressBar;

    /**
     * Packs all five options into the arguments bundle. The id must be a decimal integer string,
     * because onCreateView parses it with Integer.parseInt, and a null or non-numeric id throws
     * NumberFormatException there.
     */
    public static RssFeedListFragment newInstance(String id, String title, String uri, String typeContent, boolean isShare) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_OPTIONS_CHANNEL_ID, id);
        bundle.putString(BUNDLE_OPTIONS_CHANNEL_TITLE, title);
        bundle.putString(BUNDLE_OPTIONS_CHANNEL_URI, uri);
        bundle.putString(BUNDLE_OPTIONS_TYPE_CONTENT, typeContent);
        bundle.putBoolean(BUNDLE_OPTIONS_HIDE_SHARE, isShare);
        RssFeedListFragment fragment = new RssFeedListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public RssFeedListFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen under the channel title; skipped when the fragment has no arguments.
        if (getArguments() != null)
            GAManager.SendCurrentView(getActivity(), getArguments().getString(BUNDLE_OPTIONS_CHANNEL_TITLE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (materialProgressBar != null) {
            materialProgressBar.setVisibility(View.GONE);
        }
        // The receiver is only created, and registered on the activity, when arguments exist, so a
        // null receiver means there is nothing to unregister.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }

        // Cancelling a PendingIntent that has no pending alarm does nothing, so this is harmless
        // when no alarm was ever set.
        cancelAlarm();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Hides any custom action bar view left by another screen; onCreateOptionsMenu turns it
        // back on only when search is set.
        actionBar.setDisplayShowCustomEnabled(false);
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.fragment_rssfeed_list, container, false);
        mRssListView = (ListView) view.findViewById(R.id.rss_list);
        materialProgressBar = (MaterialProgressBar) view.findViewById(R.id.material_progress_bar);

        // Without arguments the list stays empty: no adapter, loader, receiver or pull-to-refresh
        // handler is set up.
        if (getArguments() != null) {
            // Starts with a null cursor and empty from/to mappings; rows appear only after
            // onLoadFinished swaps a cursor in.
            mRssListAdapter = new RssListAdapter(getActivity(), R.layout.list_item_rss, null,
                    new String[]{}, new int[]{});
            mRssListView.setAdapter(mRssListAdapter);
            mRssListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long arg3) {
                    // The item is the adapter's cursor moved to this row, so column indexes follow
                    // the projection in onCreateLoader: 0 is _id, 1 is title, and 4 is data, which
                    // is passed on as the URL.
                    Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                    if (cursor != null) {
                        Intent i = new Intent(getActivity(), HtmlActivity.class);
                        i.putExtra("URL", cursor.getString(4));
                        i.putExtra("NAME", cursor.getString(1));
                        i.putExtra("ID", cursor.getString(0));
                        String typeContent = getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT);
                        i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, typeContent);
                        i.putExtra(BUNDLE_OPTIONS_HIDE_SHARE, getArguments().getBoolean(BUNDLE_OPTIONS_HIDE_SHARE));
                        startActivity(i);
                    }
                }
            });

            Bundle bundle = getArguments();
            String title = bundle.getString(BUNDLE_OPTIONS_CHANNEL_TITLE);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);

            // Registered on the activity rather than the view, so it outlives view recreation and
            // must be unregistered in onDestroy.
            if (receiver == null) {
                IntentFilter filter = new IntentFilter("com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED");
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                receiver = new RssBroadcastReceiver();
                getActivity().registerReceiver(receiver, filter);
            }

            // restartLoader discards any earlier loader with id 0, so the query runs again each
            // time the view is created.
            Bundle args = new Bundle();
            args.putInt(BUNDLE_OPTIONS_CHANNEL_ID, Integer.parseInt(bundle.getString(BUNDLE_OPTIONS_CHANNEL_ID)));
            getLoaderManager().restartLoader(0, args, this);

            channel = new Channel();
            channel.setId(Integer.parseInt(bundle.getString(BUNDLE_OPTIONS_CHANNEL_ID)));
            channel = channel.getChannelByID(getActivity().getContentResolver());

            mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.pull_to_refresh);
            mPtrFrame.setLastUpdateTimeRelateObject(this);
            // Pulling is allowed only when the list is scrolled to its top, which is the default
            // check. Releasing sends the same download request as the first load, and the header
            // closes when the receiver calls refreshComplete.
            mPtrFrame.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    Bundle bundle = getArguments();
                    String urlDownload = bundle.getString(BUNDLE_OPTIONS_CHANNEL_URI);
                    String channelParentId = bundle.getString(BUNDLE_OPTIONS_CHANNEL_ID);
                    RssFeedListFragment.this.scheduleAlarm(urlDownload, channelParentId);
                }
            });
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.main, menu);
        if (search) {
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects channels whose parent_id equals this fragment's id, with the column name
        // qualified by NewsProvider; the projection order fixes the column indexes used in the
        // click listener.
        CursorLoader cursorLoader = new CursorLoader(getActivity(), CiscoContract.Channels.CONTENT_URI,
                new String[]{"_id", "title", "icon_uri", "type", "data", "pubDate"},
                NewsProvider.createFullColumnName("channels", "parent_id") + " = ? ",
                new String[]{getArguments().getString(BUNDLE_OPTIONS_CHANNEL_ID)}, null);

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            Log.d("SYNC", "count of rss items = " + data.getCount());
            // On the first result, stored rows are shown at once if there are any, while the
            // progress bar and a download request cover fetching fresh data; an empty first result
            // leaves the adapter without a cursor until the receiver reloads.
            if (firstLoad) {
                materialProgressBar.setVisibility(View.VISIBLE);
                Bundle bundle = getArguments();
                String urlDownload = bundle.getString(BUNDLE_OPTIONS_CHANNEL_URI);
                String channelParentId = bundle.getString(BUNDLE_OPTIONS_CHANNEL_ID);
                scheduleAlarm(urlDownload, channelParentId);

                final int dataCount = data.getCount();
                if (dataCount != 0) {
                    mRssListAdapter.swapCursor(data);
                }

                firstLoad = false;
            } else {
                // Later results, including empty ones, always replace the adapter's cursor.
                mRssListAdapter.swapCursor(data);
            }
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor before the loader closes it, so the list never reads a closed cursor.
        mRssListAdapter.swapCursor(null);
    }


    /**
     * Sends an immediate broadcast to AlarmReceiver instead of setting an alarm; the extras carry
     * request type 2, the channel URI and the parent id.
     */
    public void scheduleAlarm(String urlDownload, String channelParentId) {
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        intent.putExtra("com.cisco.androidcisco.requestType", 2);
        intent.putExtra("URL_DOWNLOAD", urlDownload);
        intent.putExtra("CHANNEL_PARENT_ID", channelParentId);
        getActivity().sendBroadcast(intent);
    }


    /**
     * FLAG_UPDATE_CURRENT returns the existing PendingIntent when one matches; cancel then removes
     * any alarm for this request code and AlarmReceiver target, whatever its extras.
     */
    public void cancelAlarm() {
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(getActivity(), ALARM_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }

    /**
     * Inner class so it can reach the fragment's view, adapter and loader manager; it assumes
     * onCreateView has already run.
     */
    public class RssBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            materialProgressBar.setVisibility(View.GONE);
            // Re-runs the same query; onCreateLoader reads the parent id from the fragment
            // arguments, so null args are enough.
            getLoaderManager().restartLoader(0, null, RssFeedListFragment.this);
            // A missing result code reads as -1 and skips the error branch; only a code of 0 shows
            // the service.error message.
            final int errorCode = intent.getIntExtra("service_receiver_result_code", -1);
            // Loader delivery is asynchronous, so this count reflects the rows shown before the
            // reload.
            int count = mRssListAdapter.getCount();

            if (errorCode == 0) {
                AppUtils.setErrorShow(getActivity(), intent.getStringExtra("service.error"));
                // With nothing shown, the empty layout is made visible and set as the list's empty
                // view, so the list toggles it once rows arrive.
                if (count == 0) {
                    LinearLayout tvEmpty = (LinearLayout) view.findViewById(R.id.empty);
                    tvEmpty.setVisibility(View.VISIBLE);
                    mRssListView.setEmptyView(tvEmpty);
                }
            }
            // Runs for every result, error or not, so the pull-to-refresh header always closes.
            mPtrFrame.refreshComplete();
        }
    }
}
