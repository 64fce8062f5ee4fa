/*
 * Shows the child channels of one channel, read from the Channels content provider through a
 * CursorLoader, in a list with a header row and pull-to-refresh. Tapping the header opens
 * ProductAlphabetActivity, and tapping a row opens ProductCategoryActivity for that row. When the
 * arguments carry no title, the launch is treated as external: queryID finds the channel of type
 * "products" and writes its id and title into the arguments before anything reads them. The first
 * loaded cursor and each pull-to-refresh send a download request to AlarmReceiver. A registered
 * ProductBroadcastReceiver then ends the progress indicators, shows errors or the empty view, and
 * on external launches either opens a matching products group or relaunches the activity through
 * finishExternal.
 */
package com.cisco.androidcisco.ui.fragment;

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
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.actionbar.ActionBarSettings;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.service.AlarmReceiver;
import com.cisco.androidcisco.ui.activity.ProductAlphabetActivity;
import com.cisco.androidcisco.ui.activity.ProductCategoryActivity;
import com.cisco.androidcisco.ui.adapters.ProductGroupsListAdapter;
import com.cisco.androidcisco.utils.AppUtils;
import com.cisco.androidcisco.utils.ExternalData;
import com.cisco.androidcisco.utils.GAManager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Serves as its own loader callbacks, so loader 0 is restarted from onCreateView and its cursors
 * go straight into mListAdapter.
 */
public class ProductsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    ActionBar actionBar;
    /**
     * Argument key holding the parent channel id as an int, which is also written by queryID on
     * external launches.
     */
    public final static String BUNDLE_OPTIONS_CHANNEL_ID = "ProductsFragment.CHANNEL_ID";

    /**
     * Argument key for the screen title; onCreateView treats its absence as an external launch,
     * and onStart reads it through the same literal string.
     */
    public final static String BUNDLE_OPTIONS_CHANNEL_TITLE =
            "ProductsFragment.CHANNEL_TITLE";

    /**
     * Optional key for the content type passed on to ProductCategoryActivity; when it is absent,
     * the channel title is sent in its place.
     */
    public final static String BUNDLE_OPTIONS_TYPE_CONTENT =
            "TYPE_CONTENT";

    private SimpleCursorAdapter mListAdapter;
    private ListView mList;
    private PtrClassicFrameLayout mPtrFrame;

    //this is necessary to notify about error messages in our bar.
    private ProductBroadcastReceiver receiver;

    View view;
    MaterialProgressBar materialProgressBar;

    Channel channel;
    View header;
    /**
     * Channel id as a string, sent as CHANNEL_PARENT_ID by startService; it is set in onCreateView
     * before the loader is restarted.
     */
    private String id = "";

    /**
     * Row count of the latest loaded cursor; the receiver shows the empty view on error only when
     * this is 0.
     */
    int count;
    /**
     * Stays false until the first non-null cursor arrives, so the progress bar and the automatic
     * download happen once per fragment instance.
     */
    Boolean isUpdate = false;
    /**
     * Set when the arguments lack a title, and cleared by the receiver once the external request
     * has been acted on.
     */
    private Boolean isExternal = false;

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so on external launches the title sent here is the one queryID
        // copied into the arguments.
        if (this.getArguments() != null) {
            GAManager.SendCurrentView(getActivity(), this.getArguments().getString("ProductsFragment.CHANNEL_TITLE"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (materialProgressBar != null) {
            materialProgressBar.setVisibility(View.GONE);
        }
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {

        //Retrieve our arguments
        Bundle args = getArguments();
        // "-10" means queryID was not called, and queryID returns "-3" when it finds no products
        // channel; the branch below tells these cases apart.
        String idExternal = "-10";

        // queryID mutates the arguments Bundle, so every later read of the id and title, including
        // in the click handlers and the loader, sees the found channel.
        if (args.getString("ProductsFragment.CHANNEL_TITLE") == null) {
            idExternal = queryID();
            isExternal = true;
        }
        if (!isExternal){
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            ActionBarSettings.setSettingActionBar(actionBar, null);
        }

        setHasOptionsMenu(true);

        view = inflater.inflate(R.layout.fragment_section, root, false);
        materialProgressBar = (MaterialProgressBar) view
                .findViewById(R.id.material_progress_bar);
        mList = (ListView) view.findViewById(R.id.lv_items);

        if (getArguments() != null) {

            // Built without a cursor and with empty column mappings; rows appear only after
            // onLoadFinished swaps a cursor in.
            mListAdapter = new ProductGroupsListAdapter(getActivity(), R.layout.list_item_product_fragment, null,
                    new String[]{}, new int[]{});
            header = inflater.inflate(R.layout.header_product_list, null);
            mList.addHeaderView(header);
            mList.setHeaderDividersEnabled(false);
            header.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProductAlphabetActivity.class);
                    intent.putExtra("ProductAlphabetActivity.CHANNEL_ID", "-123456789");
                    startActivity(intent);
                }
            });
            mList.setAdapter(mListAdapter);

            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                    // Get the Cursor
                    Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                    if (cursor != null) {
                        String typeContent;
                        Bundle args = getArguments();
                        if ((typeContent = args.getString(BUNDLE_OPTIONS_TYPE_CONTENT)) == null)
                            typeContent = args.getString(BUNDLE_OPTIONS_CHANNEL_TITLE);

                        id = String.valueOf(args.getInt(BUNDLE_OPTIONS_CHANNEL_ID));
                        Intent i = new Intent(getActivity(), ProductCategoryActivity.class);
                        i.putExtra("ProductCategoryActivity.CHANNEL_TITLE", cursor.getString(1));
                        i.putExtra("ProductCategoryActivity.PARENT_ID", cursor.getString(0));
                        i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, typeContent);
                        startActivity(i);
                    }
                }
            });

            // Equivalent to idExternal not being "-3", so this branch is skipped only when queryID
            // found no products channel. That external launch has nothing to show, so it ends as
            // finishExternal does.
            if (idExternal.equals("-10") || !idExternal.equals("-3")) {
                String title = args.getString(BUNDLE_OPTIONS_CHANNEL_TITLE);
                id = String.valueOf(args.getInt(BUNDLE_OPTIONS_CHANNEL_ID));
                // Wrapped so that an action bar that is null or fails here does not stop the
                // loader and receiver setup that follows.
                try {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
                } catch (Exception e) {
                }
                Bundle loaderArgs = new Bundle();
                loaderArgs.putInt(BUNDLE_OPTIONS_CHANNEL_ID, args.getInt(BUNDLE_OPTIONS_CHANNEL_ID));

                // The temporary Channel only carries the id, and the field is replaced by whatever
                // getChannelByID returns for it.
                channel = new Channel();
                channel.setId(getArguments().getInt(BUNDLE_OPTIONS_CHANNEL_ID));
                channel = channel.getChannelByID(getActivity().getContentResolver());

                // Listen for broadcasts
                if (receiver == null) {
                    IntentFilter filter = new IntentFilter(
                            "com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED");
                    receiver = new ProductBroadcastReceiver();
                    getActivity().registerReceiver(receiver, filter);
                }

                // Prepare the loader
                getLoaderManager().restartLoader(0, loaderArgs, this);

                mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.pull_to_refresh);
                mPtrFrame.setLastUpdateTimeRelateObject(this);
                mPtrFrame.setPtrHandler(new PtrHandler() {
                    @Override
                    public void onRefreshBegin(final PtrFrameLayout frame) {
                        // The refresh spinner is stopped by refreshComplete in the receiver once
                        // the download broadcast comes back.
                        startService();
                    }

                    @Override
                    public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                        // Lets the pull start only when the list content cannot scroll further up.
                        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                    }
                });
            } else {
                finishExternal();
            }
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first means this fragment's menu replaces any items already in it rather than
        // adding to them.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle savedInstanceState) {

        // Create new CursorLoader
        CursorLoader cursorLoader = new CursorLoader(getActivity(),
                CiscoContract.Channels.CONTENT_URI,
                new String[]{
                        "_id",
                        "title",
                        "type",
                        "data",
                        "icon_uri",
                        "is_show_icon",
                        "pubDate",
                        "image_default",
                },
                NewsProvider.createFullColumnName("channels",
                        "parent_id") + " = ? ",
                new String[]{String.valueOf(
                        getArguments().getInt(BUNDLE_OPTIONS_CHANNEL_ID))},
                null);

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cur) {

        // Example: a first delivery of 5 rows sets count to 5, shows the bar, starts the download,
        // swaps the cursor and sets isUpdate; a later delivery of 7 rows only sets count and
        // swaps.
        if (cur != null) {
            count = cur.getCount();
            if (!isUpdate) {
                //the first time
                materialProgressBar.setVisibility(View.VISIBLE);
                startService();
                // An empty first cursor is not shown, so the adapter stays without a cursor until
                // a later delivery after the download arrives.
                if (cur.getCount() != 0)
                    mListAdapter.swapCursor(cur);
                isUpdate = true;
            } else {
                mListAdapter.swapCursor(cur);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        mListAdapter.swapCursor(null);
    }

    /**
     * Sends an explicit broadcast to AlarmReceiver with request type 6, the download URL and the
     * current id; called on the first load and on every pull-to-refresh.
     */
    private void startService() {
        // Start our download service.
        Intent intent = new Intent(getActivity(),
                AlarmReceiver.class);
        /* Send extras to the alarm receiver */
        intent.putExtra("com.cisco.androidcisco.requestType", 6);
        intent.putExtra("URL_DOWNLOAD", "http://search.example/search?appID=APP_ID_PLACEHOLDER&start=0&rows=2147483647&fq=cid:176&fl=thumbnail&fl=iaCategory_meta&fl=iaSubCategory_meta&sort=iaCategory_meta%20asc" + "&q=*" + "&group=true&group.field=iaCategory_meta&group.sort=thumbnail%20desc");
        intent.putExtra("CHANNEL_PARENT_ID", id);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Reacts to the MESSAGE_PROCESSED broadcast that follows a download request, updating the
     * progress bar, the error and empty state, and external navigation.
     */
    public class ProductBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            materialProgressBar.setVisibility(View.GONE);
            // A code of 0 takes the error path; a missing extra defaults to -1 and skips it.
            int resultCode = intent.getIntExtra("service_receiver_result_code", -1);
            if (resultCode == 0) {
                AppUtils.setErrorShow(getActivity(), intent.getStringExtra("service.error"));
                // An error with earlier rows already on screen leaves the list visible and only
                // shows the error message.
                if (count == 0)
                    try {
                        LinearLayout llEmpty = (LinearLayout) view.findViewById(R.id.empty);
                        llEmpty.setVisibility(View.VISIBLE);
                        mList.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
            }
            // Runs only while the external flag is still set and ExternalData reports a pending
            // products request; clearing isExternal stops a later broadcast from repeating the
            // navigation.
            if (isExternal)
                if (ExternalData.isExternalProducts(getActivity())) {
                    isExternal = false;
                    if (!ExternalData.getProductsGroup(getActivity()).equals("")) {
                        // The stored group name may contain "%20", which is turned into spaces so
                        // it can match a channel title exactly.
                        Channel chanel = getProductsGroup(ExternalData.getProductsGroup(getActivity()).replace("%20", " "));
                        if (chanel != null) {
                            String typeContent;
                            Bundle args = getArguments();
                            if ((typeContent = args.getString(BUNDLE_OPTIONS_TYPE_CONTENT)) == null)
                                typeContent = args.getString(BUNDLE_OPTIONS_CHANNEL_TITLE);

                            id = String.valueOf(args.getInt(BUNDLE_OPTIONS_CHANNEL_ID));
                            Intent i = new Intent(getActivity(), ProductCategoryActivity.class);
                            i.putExtra("ProductCategoryActivity.CHANNEL_TITLE", chanel.getTitle());
                            i.putExtra("ProductCategoryActivity.PARENT_ID", String.valueOf(chanel.getId()));
                            i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, typeContent);
                            i.putExtra("external", true);
                            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            // Opens the matched group's category screen without animation, marked
                            // external, and finishes the host activity so the list is not left
                            // behind it.
                            startActivityForResult(i, 10);
                            getActivity().finish();
                        } else
                            finishExternal();
                    } else
                        finishExternal();
                }
            // Called for every broadcast, including ones caused by the automatic first-load
            // download, not only for user pulls.
            mPtrFrame.refreshComplete();
        }
    }

    /**
     * Clears the external products flag and restarts the host activity with its own intent, marked
     * main_external true and external false, then finishes the current instance.
     */
    private void finishExternal() {
        ExternalData.setExternalProducts(getActivity(), false);
        Bundle b = getActivity().getIntent().getExtras();
        Intent intent = getActivity().getIntent();
        b.putBoolean("main_external", true);
        b.putBoolean("external", false);
        intent.putExtras(b);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Returns the id of the first channel of type "products" and copies its id and title into the
     * arguments; returns "-3" if none is found or reading the cursor throws.
     */
    private String queryID() {
        String id = "-3";
        Cursor cursor = getActivity().getContentResolver().query(
                CiscoContract.Channels.CONTENT_URI,
                new String[]{
                        "_id",
                        "title",
                },
                NewsProvider.createFullColumnName("channels",
                        "type") + " = ?",
                new String[]{"products"},
                null);
        try {
            if (cursor != null)
                if (cursor.moveToFirst()) {
                    id = String.valueOf(cursor.getInt(0));
                    getArguments().putInt(BUNDLE_OPTIONS_CHANNEL_ID, cursor.getInt(0));
                    getArguments().putString(BUNDLE_OPTIONS_CHANNEL_TITLE, cursor.getString(1));
                }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Returns the first channel whose title equals name and whose type is "products_group",
     * holding only its id and title, or null if none matches or reading fails.
     */
    private Channel getProductsGroup(String name) {
        Channel chanel = null;
        Cursor cursor = getActivity().getContentResolver().query(
                CiscoContract.Channels.CONTENT_URI,
                new String[]{
                        "_id",
                        "title",
                },
                NewsProvider.createFullColumnName("channels",
                        "title") + " = ? AND "
                        + NewsProvider.createFullColumnName("channels",
                        "type") + " = ?",
                new String[]{name, "products_group"},
                null);
        try {
            if (cursor != null)
                if (cursor.moveToFirst()) {
                    chanel = new Channel();
                    chanel.setId(cursor.getInt(0));
                    chanel.setTitle(cursor.getString(1));
                }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chanel;
    }
}
