/*
 * Shows a home tab with a carousel of hero images and a staggered grid of news rows. onCreateView
 * reads the channel's JSON data, either from the arguments or from the first home_page row. It
 * parses that data into the carousel images, the feed links and the carousel interval, starts the
 * cursor loader and registers a broadcast receiver. onActivityCreated then builds the adapter from
 * the channel that onCreateView looked up. On the first load for a channel that has a parent, the
 * feed links are broadcast to AlarmReceiver for download. The MESSAGE_PROCESSED broadcast then
 * restarts the loader, and in external mode it may open HtmlActivity instead. The static isUpdate
 * and searchActionBar are shared by every instance of the fragment.
 */
package com.cisco.androidcisco.ui.fragment;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.imageswitcher.ImageCarousel;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.model.Image;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.service.AlarmReceiver;
import com.cisco.androidcisco.ui.activity.HtmlActivity;
import com.cisco.androidcisco.ui.adapters.HomeListTabAdapterRecycle;
import com.cisco.androidcisco.ui.elements.gridview.StaggeredGridView;
import com.cisco.androidcisco.ui.search.SearchHomeTabActionBar;
import com.cisco.androidcisco.utils.AppUtils;
import com.cisco.androidcisco.utils.ExternalData;
import com.cisco.androidcisco.utils.GAManager;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTabFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument key for the channel's JSON data; when it is absent, the first home_page row
     * supplies both the data and parentId.
     */
    public static final String BUNDLE_OPTIONS_DATA = "HomeFragment.DATA";
    /**
     * Argument key for the channel id; Bundle.getInt yields 0 when arguments exist but this key
     * does not.
     */
    public static final String BUNDLE_OPTIONS_PARENT_ID = "HomeFragment.BUNDLE_OPTIONS_PARENT_ID";
    public static final String BUNDLE_TITLE = "HomeFragment.BUNDLE_TITLE";
    /**
     * JSON text of the data's "feeds" array, passed as URL_DOWNLOAD to AlarmReceiver; it stays
     * empty when the data has no feeds.
     */
    public String newsLink = "";
    /**
     * Seconds between carousel images; parseData may overwrite it, and it must do so before the
     * carousel is built, where it is multiplied by 1000.
     */
    int imagePeriod = 5;
    /**
     * Stays -2 until set from the arguments or from the home_page row's _id; onCreateLoader and
     * the download broadcast both use it.
     */
    int parentId = -2;

    int fl = 0;

    View view;
    RelativeLayout fix_header;
    View header;

    RelativeLayout homeFragment;
    ScrollView homeFragmentScroll;
    private StaggeredGridView mHomeList;

    private HomeListTabAdapterRecycle mHomeListAdapter;

    private RecyclerView recyclerView;

    ImageCarousel carousel;
    ArrayList<Image> images;

    ActionBar actionBar;

    private HomeBroadcastReceiver receiver;
    /**
     * Taken from the "external" argument; when true, the action bar and search bar are left alone,
     * and the receiver clears it after handling it once.
     */
    private boolean isExternal = false;
    MaterialProgressBar materialProgressBar;
    public static SearchHomeTabActionBar searchActionBar;
    /**
     * Static, so it is shared across instances; reset on creation and set once the first load has
     * requested a download, so later loads only swap the cursor.
     */
    public static Boolean isUpdate = false;

    /**
     * Stops the carousel, hides the progress bar, unregisters the receiver registered in
     * onCreateView and cancels the pending alarm.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (carousel != null) {
            carousel.stop();
        }
        if (materialProgressBar != null) {
            materialProgressBar.setVisibility(View.GONE);
        }
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        cancelAlarm();


    }

    /**
     * Completes the save flow started by the adapter's save click; only a grant of request 200
     * passes the stored view holder back to the adapter.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 200: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mHomeListAdapter != null && viewHolder != null)
                        mHomeListAdapter.savePermissionGranted(viewHolder);
                }

            }
            break;

        }
    }

    /**
     * Looked up by id in onCreateView; its title and permissions feed the adapter, carousel,
     * search bar, analytics and HtmlActivity.
     */
    Channel channel;

    /**
     * Relies on channel, recyclerView, carousel and images, which are all set in onCreateView; the
     * adapter starts without a cursor until onLoadFinished swaps one in.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isUpdate = false;

        mHomeListAdapter = new HomeListTabAdapterRecycle(getActivity(), R.layout.list_item_home_tab, null,
                new String[]{}, new int[]{}, channel.getTitle(), channel.getPermissions());


        recyclerView.setAdapter(mHomeListAdapter);
        carousel.setImages(images);

        // Remembers which item asked to save, so that onRequestPermissionsResult can finish that
        // item once storage write permission is granted.
        mHomeListAdapter.setOnSaveClickListener(new HomeListTabAdapterRecycle.SaveButtonClickListener() {
            @Override
            public void onSaveClick(HomeListTabAdapterRecycle.ViewHolder v) {
                viewHolder = v;
                String[] permsExternal = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                int permsRequestCode = 200;
                requestPermissions(permsExternal, permsRequestCode);
            }
        });

    }

    /**
     * Item whose save is waiting on the permission answer; each new save click replaces it.
     */
    HomeListTabAdapterRecycle.ViewHolder viewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final Bundle args = getArguments();
        if (args != null) {
            isExternal = getArguments().getBoolean("external", false);
        }
        if (!isExternal) {
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        }

        isUpdate = false;
        String data = null;

        if (args != null) {
            data = getArguments().getString(BUNDLE_OPTIONS_DATA);
            parentId = getArguments().getInt(BUNDLE_OPTIONS_PARENT_ID);
        }
        // The fallback query also sets parentId to the home_page row's _id, so the lookup and
        // loader below use that row.
        if (data == null) {
            data = queryHomeData();
        }

        channel = new Channel();
        channel.setId(parentId);
        channel = channel.getChannelByID(getActivity().getContentResolver());

        images = new ArrayList<>();

        // Fills images, newsLink and imagePeriod; it must run before the carousel is constructed,
        // which reads imagePeriod.
        parseData(data);
        // onCreateLoader reads parentId, so the loader can only start after parentId is final.
        getLoaderManager().initLoader(0, null, this);

        view = inflater.inflate(R.layout.fragment_home_tab_land, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.gv_home_news);

        fix_header = (RelativeLayout) view.findViewById(R.id.homelayout);
        StaggeredGridLayoutManager gaggeredGridLayoutManager = new StaggeredGridLayoutManager(getColCount(), StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gaggeredGridLayoutManager);

        materialProgressBar = (MaterialProgressBar) view.findViewById(R.id.material_progress_bar);

        if (!isExternal) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }

        // With the default period of 5, the carousel gets 5 * 1000 = 5000 ms.
        carousel = new ImageCarousel(getActivity(), view, imagePeriod * 1000, channel.getTitle());
        if (!isExternal) {
            searchActionBar = new SearchHomeTabActionBar(getActivity(), String.valueOf(parentId), channel.getTitle());
            searchActionBar.setMenuSearchView(inflater);
        }
        setHasOptionsMenu(true);
        // Registers the receiver only once per instance; onDestroy unregisters it.
        if (receiver == null) {
            IntentFilter filter = new IntentFilter("com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED");
            receiver = new HomeBroadcastReceiver();
            getActivity().registerReceiver(receiver, filter);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (homeFragment != null && homeFragmentScroll != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //portrait
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            }
        }
        if (channel != null) {
            GAManager.SendCurrentView(getActivity(), channel.getTitle());
        }
    }



    /**
     * Portrait gives 2 columns and landscape 3; any other orientation value falls back to 2.
     */
    public int getColCount() {


        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return 2;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return 3;
        }
        return 2;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // searchActionBar is only created when not external, so it is only touched in that case,
        // and only once created: a broadcast can clear the external flag later.
        if (!isExternal && searchActionBar != null) {
            searchActionBar.setLogoParams();
        }
        // Portrait passes true to the carousel's scale setting and every other orientation passes
        // false.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            carousel.setImageScaleType(true);
        } else {
            carousel.setImageScaleType(false);
        }
    }

    /**
     * Selects the channel rows whose parent_id matches an active home_category_feed child of
     * parentId. For example, children 11, 12 and 13 give "channels.parent_id IN (?,?,?)" with
     * those three ids as arguments. With no children, the " = ? " form is used with "-5" as its
     * only argument.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        String[] idG = queryID(String.valueOf(parentId));
        String params = " = ? ";

        if (idG != null) {
            params = " IN (" + makePlaceholders(idG.length) + ")";
        } else {
            idG = new String[]{"-5"};
        }

        CursorLoader cursorLoader = new CursorLoader(getActivity(), CiscoContract.Channels.CONTENT_URI,
                new String[]{"_id", "parent_id", "title",
                        "type", "data",
                        "icon_uri", "pubDate", "metadata", "is_save"},
                NewsProvider.createFullColumnName("channels", "parent_id") + params, idG, null);
        return cursorLoader;
    }

    /**
     * Builds len comma-separated placeholders: len 3 gives "?,?,?", which is 2*3-1 = 5 characters,
     * exactly the builder's capacity. A len below 1 throws.
     */
    String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        if (cursor != null) {
            // Logs the title column, index 2 of the projection, for every row; the loop leaves the
            // cursor positioned after its last row.
            while (cursor.moveToNext()) {
                String feed = cursor.getString(2);

                Log.i("feed", feed);
            }

            // On the first load, the channel is re-read. If it has a non-zero parent, the progress
            // bar is shown and a download is requested. The cursor is swapped in only if it has
            // rows, and isUpdate is set, so later reloads go straight to the swap. A top-level
            // channel, whose parent is 0, swaps immediately and leaves isUpdate false, so this
            // check repeats on every load.
            if (!isUpdate) {
                Channel channelNew = new Channel();
                channelNew.setId(parentId);
                channelNew = channelNew.getChannelByID(getActivity().getContentResolver());

                if (channelNew.getParentId() != 0) {
                    materialProgressBar.setVisibility(View.VISIBLE);
                    scheduleAlarm(newsLink, String.valueOf(parentId));
                    if (cursor.getCount() != 0) {

                        mHomeListAdapter.swapCursor(cursor);
                    }
                    isUpdate = true;
                } else {
                    mHomeListAdapter.swapCursor(cursor);
                }
            } else {

                mHomeListAdapter.swapCursor(cursor);
            }

        }

    }

    /**
     * Drops the adapter's reference to the cursor the loader is about to close.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        mHomeListAdapter.swapCursor(null);
    }

    /**
     * Clears the stored external flag and relaunches the current activity's intent with
     * main_external true and external false, then finishes. When the intent has no extras, it does
     * nothing beyond clearing the flag.
     */
    private void finishExternal() {
        ExternalData.setExternalProducts(getActivity(), false);
        Bundle b = getActivity().getIntent().getExtras();

        Intent intent = getActivity().getIntent();

        if (b != null) {
            b.putBoolean("main_external", true);
            b.putBoolean("external", false);

            intent.putExtras(b);

            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Handles MESSAGE_PROCESSED, which the fragment waits for after requesting a download.
     */
    public class HomeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            materialProgressBar.setVisibility(View.GONE);
            // Reloads the rows; because isUpdate was already set, the resulting onLoadFinished
            // just swaps the cursor.
            getLoaderManager().restartLoader(0, null, HomeTabFragment.this);
            // A missing result code reads as -1; only 0 shows the error text from "service.error".
            int resultCode = intent.getIntExtra("service_receiver_result_code", -1);
            if (resultCode == 0) {
                AppUtils.setErrorShow(getActivity(), intent.getStringExtra("service.error"));
            }
            // Runs only in external mode with the stored external flag set; clearing isExternal
            // first keeps later broadcasts from repeating it.
            if (isExternal && ExternalData.isExternalProducts(getActivity())) {

                isExternal = false;

                // An empty stored group or URL relaunches the activity in normal mode instead of
                // opening HtmlActivity.
                if (ExternalData.getExternalGroup(getActivity()).equals("") || ExternalData.getExternalUrl(getActivity()).equals("")) {
                    finishExternal();
                } else {
                    try {
                        String title = ExternalData.getExternalTitle(getActivity());
                        Intent i = new Intent(getActivity(), HtmlActivity.class);
                        if (title.equals("")) {
                            i.putExtra("external", true);
                            String url = ExternalData.getExternalUrl(getActivity());
                            // Without a title, the host part of the URL is shown instead
                            if (url.startsWith("http:")) {
                                String domen = url.substring(7);
                                int indexEnd = domen.indexOf("/");

                                if (indexEnd == -1) {
                                    title = url.substring(7);
                                } else {
                                    title = url.substring(7, 7 + domen.indexOf("/"));
                                }
                            } else if (url.startsWith("https:")) {
                                String domen = url.substring(8);
                                int indexEnd = domen.indexOf("/");

                                if (indexEnd == -1) {
                                    title = url.substring(8);
                                } else {
                                    title = url.substring(8, 8 + domen.indexOf("/"));
                                }
                            }
                        }
                        // URL and ID both carry the external URL; TYPE_CONTENT carries the channel
                        // title.
                        i.putExtra("URL", ExternalData.getExternalUrl(getActivity()));
                        i.putExtra("NAME", title);
                        i.putExtra("ID", ExternalData.getExternalUrl(getActivity()));
                        i.putExtra("TYPE_CONTENT", channel.getTitle());
                        // Opens the page and finishes the host activity straight away, so any
                        // result for request 10 has nowhere to return.
                        startActivityForResult(i, 10);
                        getActivity().finish();
                    } catch (Exception e) {
                        finishExternal();
                    }
                }
            }
        }
    }

    /**
     * Sends an immediate broadcast to AlarmReceiver with request type 9, the feeds JSON and the
     * parent id as a string; AlarmManager is not involved here.
     */
    public void scheduleAlarm(String link, String channelId) {
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        intent.putExtra("com.cisco.androidcisco.requestType", 9);
        intent.putExtra("URL_DOWNLOAD", link);
        intent.putExtra("CHANNEL_PARENT_ID", channelId);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Cancels any alarm whose PendingIntent matches an AlarmReceiver intent with request code
     * 123456. FLAG_UPDATE_CURRENT creates that PendingIntent if none exists, so the cancel call
     * always has a target.
     */
    public void cancelAlarm() {
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        final PendingIntent pIntent = PendingIntent.getBroadcast(getActivity(), 123456,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Clearing first replaces any items already in the menu with R.menu.main.
        menu.clear();
        inflater.inflate(R.menu.main, menu);

        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        if (searchActionBar != null) {
            searchActionBar.clearSearch();
        }

    }

    /**
     * Skips null data and the literal text "null". A hero image missing a field gets an empty
     * string for it. A JSON error stops parsing but keeps the images added so far, so a bad
     * "feeds" value leaves newsLink and imagePeriod unchanged.
     */
    private void parseData(String data) {
        try {
            if (data != null && !data.equals("null")) {
                JSONObject json = new JSONObject(data);

                // isNull is true both for a missing key and for a JSON null, so either case skips
                // the images.
                if (!json.isNull("heroImages")) {
                    JSONArray array = json.getJSONArray("heroImages");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject itemJson = array.getJSONObject(i);
                        Image image = new Image();
                        image.setText(itemJson.has("title") ? itemJson.getString("title") : "");
                        image.setLink(itemJson.has("linkUrl") ? itemJson.getString("linkUrl") : "");
                        image.setImg(itemJson.has("imageUrl") ? itemJson.getString("imageUrl") : "");
                        image.setDescription(itemJson.has("description") ? itemJson.getString("description") : "");
                        images.add(image);
                    }
                }

                if (json.has("feeds")) {
                    newsLink = json.getJSONArray("feeds").toString();
                }
                if (json.has("heroImagesChangeInterval")) {
                    imagePeriod = json.getInt("heroImagesChangeInterval");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the first home_page row, returning its data column (index 2) and setting parentId
     * to its _id as a side effect. It returns null when there is no row.
     */
    private String queryHomeData() {
        String data = null;
        Cursor cursor = getActivity().getContentResolver().query(
                CiscoContract.Channels.CONTENT_URI,
                new String[]{"_id", "title", "data",
                        "type"}, "type = ? ",
                new String[]{"home_page"},
                null
        );
        try {
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    data = cursor.getString(2);
                    parentId = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            // return whatever was read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return data;
    }

    /**
     * Returns the ids of the active home_category_feed children of idP as strings; the cursor is
     * closed in finally even if reading fails.
     */
    private String[] queryID(String idP) {
        String[] allId = null;

        Cursor cursor = getActivity().getContentResolver().query(
                CiscoContract.Channels.CONTENT_URI,
                new String[]{"_id"},
                NewsProvider.createFullColumnName("channels", "parent_id")
                        + " = ? AND " + NewsProvider.createFullColumnName("channels", "type")
                        + " = ? AND " + NewsProvider.createFullColumnName("channels", "is_active") + " = ?",
                new String[]{idP, "home_category_feed", String.valueOf(1)},
                null
        );
        try {
            if (cursor != null) {
                // Leaves the result null, not an empty array, when there are no rows, so
                // onCreateLoader uses its fallback and makePlaceholders never sees 0.
                if (cursor.getCount() > 0) {
                    allId = new String[cursor.getCount()];
                    int i = 0;
                    cursor.moveToFirst();
                    do {
                        String id = String.valueOf(cursor.getInt(0));
                        allId[i] = id;
                        i++;
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // return whatever was read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return allId;
    }
}
