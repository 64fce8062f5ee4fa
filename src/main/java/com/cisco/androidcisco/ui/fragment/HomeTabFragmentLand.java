/*
 * Shows a landscape home screen: a rotating hero-image carousel sits above a staggered grid of
 * feed items read from the channels content provider. onCreateView gets the home JSON from the
 * arguments or from the home_page channel row, parses it into hero images, a feeds link and a
 * rotation interval, builds the views and adapter, registers a broadcast receiver and starts
 * loader 0. On the first load for a channel whose parent id is non-zero, a download request is
 * broadcast to AlarmReceiver and a progress bar is shown. When the MESSAGE_PROCESSED broadcast
 * arrives, the receiver hides the progress bar and restarts the loader, and in external mode it
 * opens HtmlActivity for the stored external URL. The static isUpdate flag ensures the download is
 * requested once per view setup.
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
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.imageswitcher.ImageCarousel;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.model.Image;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.service.AlarmReceiver;
import com.cisco.androidcisco.ui.activity.HomeVideoActivity;
import com.cisco.androidcisco.ui.activity.HtmlActivity;
import com.cisco.androidcisco.ui.adapters.HomeListTabAdapter;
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

public class HomeTabFragmentLand extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument key for the home page JSON; when it is absent, onCreateView falls back to
     * queryHomeData.
     */
    public static final String BUNDLE_OPTIONS_DATA = "HomeFragment.DATA";
    public static final String BUNDLE_TITLE = "HomeFragment.BUNDLE_TITLE";
    /**
     * Argument key for the channel id; getInt gives 0 when the key is missing from non-null
     * arguments.
     */
    public static final String BUNDLE_OPTIONS_PARENT_ID = "HomeFragment.BUNDLE_OPTIONS_PARENT_ID";

    /**
     * Static, so it is shared by every instance. It is reset in onCreateView and
     * onActivityCreated, and set to true once onLoadFinished has requested a download, so later
     * loads only swap the cursor.
     */
    public static Boolean isUpdate = false;

    private HomeListTabAdapter mHomeListAdapter;
    private StaggeredGridView mHomeList;
    private HomeBroadcastReceiver receiver;

    View view, header;
    ImageCarousel carousel;
    ArrayList<Image> images;
    HomeListTabAdapter.ViewHolder viewHolder;
    MaterialProgressBar materialProgressBar;
    SearchHomeTabActionBar searchActionBar;
    ActionBar actionBar;
    RelativeLayout fix_header;

    /**
     * Seconds between carousel slides, replaced by heroImagesChangeInterval from the JSON and
     * multiplied by 1000 for the carousel, so the default gives 5000 ms.
     */
    int imagePeriod = 5;
    /**
     * Stays -2 only when there are no arguments and no home_page row is found.
     */
    int parentId = -2;
    int fl = 0;

    Channel channel;

    private boolean isExternal = false;

    public HomeTabFragmentLand() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is reported with the channel title and is skipped while the channel has
        // not been loaded yet.
        if (channel != null) GAManager.SendCurrentView(getActivity(), channel.getTitle());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (carousel != null) carousel.stop();
        if (materialProgressBar != null) materialProgressBar.setVisibility(View.GONE);
        // Undoes the registration made in onCreateView, then cancels any pending alarm for
        // AlarmReceiver.
        if (receiver != null) getActivity().unregisterReceiver(receiver);
        cancelAlarm();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Relies on carousel and mHomeList being built in onCreateView, which the fragment
        // lifecycle runs before this method.
        super.onActivityCreated(savedInstanceState);

        isUpdate = false;
        carousel.setImages(images);

        mHomeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Column indexes follow the projection in onCreateLoader: 0 _id, 2 title, 3 type,
                // 4 data, 5 icon_uri, 6 pubDate.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                if (searchActionBar != null) searchActionBar.clearSearch();
                if (cursor != null) {
                    // Video items open HomeVideoActivity with a thumbnail, and every other type
                    // opens HtmlActivity with the same link, title, id and date extras.
                    if (cursor.getString(3).equals("home_item_video")) {
                        Intent i = new Intent(getActivity(), HomeVideoActivity.class);
                        try {
                            i.putExtra("CONTENT", "");
                            i.putExtra("URL", cursor.getString(4)); //link
                            i.putExtra("NAME", cursor.getString(2)); //title
                            i.putExtra("THUMBNAIL_URL", cursor.getString(5)); //icon
                            i.putExtra("ID", cursor.getString(0)); //id
                            i.putExtra("DATE", cursor.getString(6));  //PubDate
                            i.putExtra("TYPE_CONTENT", channel.getTitle());
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent i = new Intent(getActivity(), HtmlActivity.class);
                        i.putExtra("URL", cursor.getString(4));   //link
                        i.putExtra("NAME", cursor.getString(2));  //title
                        i.putExtra("ID", cursor.getString(0));  //id
                        i.putExtra("DATE", cursor.getString(6)); //PubDate
                        i.putExtra("TYPE_CONTENT", channel.getTitle());
                        startActivity(i);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState) {
        // Step order matters here: the data is resolved and parsed before the carousel is built,
        // because imagePeriod comes from the JSON, and the channel is looked up before the adapter
        // and carousel, which need its title.
        Bundle args = getArguments();
        if (args != null) 
            isExternal = getArguments().getBoolean("external", false);

        // In external mode the action bar, navigation mode and search bar are left untouched.
        if (!isExternal) {
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        }
        isUpdate = false;
        String data = null;
        if (args != null) {
            data = getArguments().getString(BUNDLE_OPTIONS_DATA);
            parentId = getArguments().getInt(BUNDLE_OPTIONS_PARENT_ID);
        }
        if (data == null) {
            // The fallback also overwrites parentId with the _id of the home_page row.
            data = queryHomeData();
        }

        channel = new Channel();
        channel.setId(parentId);
        // The lookup uses the id set on the placeholder Channel, and its result replaces that
        // placeholder.
        channel = channel.getChannelByID(getActivity().getContentResolver());
        images = new ArrayList<Image>();
        parseData(data);

        // Loader id 0 is the same one the receiver restarts after a download finishes.
        getLoaderManager().initLoader(0, null, this);

        view = inflater.inflate(R.layout.fragment_home_tab_land, parent, false);
        materialProgressBar = (MaterialProgressBar) view.findViewById(R.id.material_progress_bar);

        if (!isExternal) {
            ((AppCompatActivity) getActivity()).getSupportActionBar()
                                               .setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
        mHomeList = (StaggeredGridView) view.findViewById(R.id.gv_home_news);
        // The header is inflated without a parent and added to the grid as its header view, while
        // the fixed header layout stays hidden.
        header = inflater.inflate(R.layout.test_header, null);

        fix_header = (RelativeLayout) view.findViewById(R.id.homelayout);
        mHomeList.addHeaderView(header);

        fix_header.setVisibility(View.GONE);

        // The adapter starts with no cursor and empty mapping arrays, and onLoadFinished swaps the
        // rows in later.
        mHomeListAdapter = new HomeListTabAdapter(getActivity(), R.layout.list_item_home_tab, null,
                new String[]{}, new int[]{}, channel.getTitle(), channel.getPermissions());
        mHomeList.setAdapter(mHomeListAdapter);

        mHomeListAdapter.setOnSaveClickButtonListener(new HomeListTabAdapter.SaveClickListener() {
            @Override
            public void onSaveClick(HomeListTabAdapter.ViewHolder vh) {
                // The holder is kept so that onRequestPermissionsResult can finish the save once
                // the storage permission is granted under request code 200.
                viewHolder = vh;

                String[] permsExternal = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                int permsRequestCode = 200;

                requestPermissions(permsExternal, permsRequestCode);
            }
        });

        // Detach and attach in onConfigurationChanged run onCreateView again on this instance, so
        // the previous carousel is stopped before a new one replaces it.
        if (carousel != null) carousel.stop();
        carousel = new ImageCarousel(getActivity(), view, imagePeriod * 1000, channel.getTitle());
        if (!isExternal) {
            searchActionBar = new SearchHomeTabActionBar(getActivity(), String.valueOf(parentId), channel.getTitle());
            searchActionBar.setMenuSearchView(inflater);
        }

        setHasOptionsMenu(true);

        // The null check keeps a recreated view from registering a second receiver on the same
        // instance.
        if (receiver == null) {
            IntentFilter filter = new IntentFilter("com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED");
            receiver = new HomeBroadcastReceiver();
            getActivity().registerReceiver(receiver, filter);
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 200:
                // Only one permission is requested, so only the first result is checked. A denial
                // or an empty result does nothing.
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                    if (mHomeListAdapter != null && viewHolder != null) {
                        mHomeListAdapter.savePermissionGranted(viewHolder);
                    }
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (searchActionBar != null) 
            searchActionBar.setLogoParams();

        // The search bar logo is adjusted first, then the fragment is either rebuilt in place or
        // replaced, depending on the new orientation.
        FragmentTransaction fragTransaction;
        Fragment currentFragment; 

        // Landscape re-creates this fragment's view in place. Portrait swaps in HomeTabFragment
        // with a copy of this fragment's arguments, so data, parent id and the external flag are passed on.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fragTransaction = getFragmentManager().beginTransaction();
            fragTransaction.detach(this);
            fragTransaction.attach(this);

            fragTransaction.commit();

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            currentFragment = Fragment.instantiate(getActivity(),
                                "com.cisco.androidcisco.ui.fragment.HomeTabFragment",
                                getArguments() != null ? new Bundle(getArguments()) : new Bundle());
            fragTransaction = getFragmentManager().beginTransaction();
            fragTransaction.replace(R.id.homeFragment, currentFragment);

            fragTransaction.commit();
        } 
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle savedInstanceState) {
        // queryID returns the ids of active home_category_feed channels under parentId, so the
        // loader lists rows whose parent is one of those feeds. For example, ids {"12","15"} give
        // the selection "channels.parent_id IN (?,?)". When there are none, the selection is "= ?"
        // with "-5".
        String idG[] = queryID(String.valueOf(parentId));
        String params = " = ? ";

        if (idG != null) 
            params = " IN ("+makePlaceholders(idG.length)+")";
        else
            idG = new String[]{"-5"};

        CursorLoader cursorLoader = new CursorLoader(
            getActivity(),
            CiscoContract.Channels.CONTENT_URI,
            new String[]{
                "_id",
                "parent_id",
                "title",
                "type",
                "data",
                "icon_uri",
                "pubDate",
                "metadata",
                "is_save"},
            NewsProvider.createFullColumnName("channels", "parent_id")
                    + params,
            idG,
            null);
        return cursorLoader;
    }

    /**
     * Builds a comma-separated run of bind markers: len 3 gives "?,?,?", and its 5 characters
     * exactly match the len * 2 - 1 capacity. onCreateLoader only calls this with a non-null array
     * from queryID, which is never empty.
     */
    String makePlaceholders(int len) {
        if (len < 1) {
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
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            // Logs every title and leaves the cursor past its last row before it is handed to the
            // adapter.
            while (cursor.moveToNext()) {
                String feed = cursor.getString(2);
                Log.i("feed", feed);
            }
            // On the first load after setup, a channel with a non-zero parent id gets a download
            // request: the progress bar is shown, the feeds JSON and the channel id are broadcast,
            // and rows are swapped in only when some already exist. Later loads, including the one
            // the receiver restarts, swap the cursor unconditionally.
            if (!isUpdate) {
                Channel channelNew = new Channel();
                channelNew.setId(parentId);
                // Only a channel with a non-zero parent id starts a download. Otherwise isUpdate
                // stays false and the cursor is swapped in directly.
                if (channelNew.getChannelByID(getActivity().getContentResolver()).getParentId() != 0) {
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

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor that the loader is about to release.
        mHomeListAdapter.swapCursor(null);
    }

    /**
     * Clears the external products flag and relaunches the host activity's own intent with
     * main_external set to true and external set to false, then finishes it. When the intent
     * carries no extras, only the flag is cleared.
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
     * Reacts to the MESSAGE_PROCESSED broadcast: it hides the progress bar, restarts loader 0 so
     * newly stored rows appear, and shows service.error when the result code is 0. A missing
     * result code reads as -1, so no error is shown.
     */
    public class HomeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            materialProgressBar.setVisibility(View.GONE);

            getLoaderManager().restartLoader(0, null, HomeTabFragmentLand.this);

            int resultCode = intent.getIntExtra("service_receiver_result_code", -1);
            if (resultCode == 0)
                AppUtils.setErrorShow(getActivity(),
                        intent.getStringExtra("service.error"));

            // isExternal is cleared first, so the external hand-off runs at most once per view
            // setup.
            if (isExternal && ExternalData.isExternalProducts(getActivity())) {
                isExternal = false;
                // Both the external group and the external URL must be non-empty, otherwise
                // finishExternal runs instead.
                if (!ExternalData.getExternalGroup(getActivity()).equals("") &&
                    !ExternalData.getExternalUrl(getActivity()).equals(""))
                    try {
                        String title = ExternalData.getExternalTitle(getActivity());
                        Intent i = new Intent(getActivity(), HtmlActivity.class);
                        if (title.equals("")) {
                            i.putExtra("external", true);
                            String url = ExternalData.getExternalUrl(getActivity());
                            // Without a title, the host part of the URL is shown instead
                            if (url.startsWith("http:")) {
                                String domen =
                                    url.substring(7);
                                int indexEnd = domen.indexOf("/");
                                if (indexEnd == -1)
                                    title = 
                                        url.substring(7);
                                else
                                    title = url.substring(7,
                                                domen.indexOf("/") + 7);
                            } else if (url.startsWith("https:")) {
                                String domen =
                                    url.substring(8);
                                int indexEnd = domen.indexOf("/");
                                if (indexEnd == -1)
                                    title = 
                                        url.substring(8);
                                else
                                    title = url.substring(8,
                                                domen.indexOf("/") + 8);
                            }
                        }

                        i.putExtra("URL", 
                                        ExternalData.getExternalUrl(getActivity())); //link
                        i.putExtra("NAME", title); //title
                        i.putExtra("ID", 
                                        ExternalData.getExternalUrl(getActivity())); //id
                        i.putExtra("TYPE_CONTENT", channel.getTitle());

                        // HtmlActivity is started and the host activity is finished; any exception
                        // while building the intent falls back to finishExternal.
                        startActivityForResult(i, 10);

                        getActivity().finish();
                    } catch (Exception e) {
                        finishExternal();
                    }
                else
                    finishExternal();
            }
        }
    }

    /**
     * Despite its name, this sends an immediate explicit broadcast to AlarmReceiver with request
     * type 9, the feeds JSON as URL_DOWNLOAD and the channel id as CHANNEL_PARENT_ID.
     */
    public void scheduleAlarm(String link, String channelId) {
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        intent.putExtra("com.cisco.androidcisco.requestType", 9);
        intent.putExtra("URL_DOWNLOAD", link);
        intent.putExtra("CHANNEL_PARENT_ID", channelId);
        getActivity().sendBroadcast(intent);
    }

    public void cancelAlarm() {
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        // AlarmManager.cancel matches pending intents by request code and intent target, ignoring
        // extras, so this cancels an alarm for AlarmReceiver that was registered with request code
        // 123456.
        final PendingIntent pIntent = PendingIntent.getBroadcast(getActivity(), 123456,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating so that items added by other fragments are not
        // duplicated. The custom action bar view is then re-enabled and any search text is
        // cleared.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        if (searchActionBar != null) searchActionBar.clearSearch();
    }

    /**
     * Holds the "feeds" array serialized back to JSON text, which scheduleAlarm forwards as the
     * download link. It stays empty when the JSON has no feeds.
     */
    public String newsLink = "";

    private void parseData(String data) {
        try {
            // Both a null value and the literal text "null" skip parsing, leaving no images, an
            // empty link and the default interval.
            if ((data != null) && (!data.equals("null"))) {
                JSONObject json = new JSONObject(data);
                if (!json.isNull("heroImages")) {
                    JSONArray array = json.getJSONArray("heroImages");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject itemJson = array.getJSONObject(i);
                        Image image = new Image();
                        // Each missing field becomes an empty string, so a partial entry still
                        // adds an image.
                        image.setText((itemJson.has("title")) ? itemJson.getString("title") : "");
                        image.setLink((itemJson.has("linkUrl")) ? itemJson.getString("linkUrl") : "");
                        image.setImg((itemJson.has("imageUrl")) ? itemJson.getString("imageUrl") : "");
                        image.setDescription((itemJson.has("description")) ? itemJson.getString("description") : "");
                        images.add(image);
                    }
                }
                // A JSONException in the hero images stops the remaining keys from being read, but
                // the images added before the error are kept.
                if (json.has("feeds")) 
                    newsLink = json.getJSONArray("feeds").toString();
                if (json.has("heroImagesChangeInterval")) 
                    imagePeriod = json.getInt("heroImagesChangeInterval");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String queryHomeData() {
        String data = null;
        // Reads the first home_page channel row: column 2 is its JSON data and column 0 becomes
        // parentId. A failed query or an empty result returns null, and the cursor is closed in
        // every case.
        Cursor cursor = getActivity().getContentResolver().query(
                CiscoContract.Channels.CONTENT_URI,
                new String[]{"_id",
                        "title",
                        "data",
                        "type"},
                "type = ? ",
                new String[]{"home_page"},
                null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                data = cursor.getString(2);
                parentId = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return data;
    }

    private String[] queryID(String idP) {
        String[] allId = null;
        String id;
        // Collects the ids of active home_category_feed children of the given parent id into an
        // array sized by the cursor count. With no rows it returns null, which onCreateLoader
        // treats as its fallback case.
        Cursor cursor = getActivity().getContentResolver().query(
                CiscoContract.Channels.CONTENT_URI,
                new String[]{"_id"},
                NewsProvider.createFullColumnName("channels", "parent_id")
                        + " = ? AND "
                        + NewsProvider.createFullColumnName("channels", "type")
                        + " = ? AND "
                        + NewsProvider.createFullColumnName("channels", "is_active")
                        + " = ?",
                new String[]{idP, "home_category_feed", String.valueOf(1)},
                null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                allId = new String[cursor.getCount()];
                int i = 0;
                cursor.moveToFirst();
                do {
                    id = String.valueOf(cursor.getInt(0));
                    allId[i] = id;
                    i++;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return allId;
    }
}
