/*
 * Shows one channel's home screen: a hero-image carousel built from the channel's JSON data, and a
 * list of news rows read through a CursorLoader from the channels provider. onCreateView finds the
 * channel id and JSON (from the arguments, or else from the first home_page row), parses the
 * images and the change interval, and starts loader 0. The first load shows a progress bar and
 * broadcasts a download request. A MESSAGE_PROCESSED broadcast then hides the bar and restarts the
 * loader, so the refreshed rows fill the list. Tapping a row opens a video or HTML screen; in
 * external mode the receiver instead opens a stored external URL and finishes the host activity.
 */
package com.cisco.androidcisco.ui.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.imageswitcher.ImageCarousel;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.model.Image;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.service.AlarmReceiver;
import com.cisco.androidcisco.ui.activity.HomeVideoActivity;
import com.cisco.androidcisco.ui.activity.HtmlActivity;
import com.cisco.androidcisco.ui.adapters.HomeListAdapter;
import com.cisco.androidcisco.ui.elements.ListViewHomeLandscape;
import com.cisco.androidcisco.ui.search.SearchHomeActionBar;
import com.cisco.androidcisco.utils.AppUtils;
import com.cisco.androidcisco.utils.ExternalData;
import com.cisco.androidcisco.utils.GAManager;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

    /**
     * Argument key for the channel id; when the key is absent, getInt returns 0, which overwrites
     * the default of -2.
     */
    public static final String BUNDLE_OPTIONS_PARENT_ID = "HomeFragment.BUNDLE_OPTIONS_PARENT_ID";
    /**
     * Argument key for the channel's JSON; when it is missing or null, the JSON is read from the
     * first home_page row instead.
     */
    public static final String BUNDLE_OPTIONS_DATA = "HomeFragment.DATA";
    private ListView mHomeList;
    private SimpleCursorAdapter mHomeListAdapter;

    /**
     * Set by parseData only when the JSON parses, and passed on the first load as the download
     * URL; it stays empty otherwise.
     */
    public String newsLink = "";
    /**
     * Seconds between carousel images; it is multiplied by 1000 when the carousel is built, so the
     * default gives a 5000 ms period.
     */
    int imagePeriod = 5;
    Boolean isUpdate = false;//Update for service

    /**
     * Channel id used to look up the channel and its home_category child; -2 until arguments or
     * queryHomeData set it.
     */
    int parentId = -2;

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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHomeListAdapter = new HomeListAdapter(getActivity(), R.layout.list_item_home, null,
                new String[] {}, new int[] {});
        mHomeList.setAdapter(mHomeListAdapter);

        carousel.setImages(images);

        mHomeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Column indices follow the onCreateLoader projection: 0 _id, 2 title, 3 type, 4
                // data, 5 icon_uri, 6 pubDate.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);

                if (searchActionBar != null) {
                    searchActionBar.clearSearch();
                }
                if (cursor != null) {
                    // Video rows keep a JSON object in the data column, with "content" and "link"
                    // keys; every other row type keeps a plain URL there.
                    if (cursor.getString(3).equals("home_item_video")) {
                        Intent i = new Intent(getActivity(), HomeVideoActivity.class);
                        // If the JSON is malformed or lacks either key, the exception is only
                        // logged and no screen opens.
                        try {
                            //Data Content
                            JSONObject json = new JSONObject(cursor.getString(4));
                            i.putExtra("CONTENT", json.getString("content"));
                            i.putExtra("URL", json.getString("link"));
                            i.putExtra("NAME", cursor.getString(2));
                            i.putExtra("THUMBNAIL_URL", cursor.getString(5));
                            i.putExtra("ID", cursor.getString(0));
                            i.putExtra("DATE", cursor.getString(6));
                            i.putExtra("TYPE_CONTENT", channel.getTitle());
                            startActivity(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Non-video rows pass the raw data column as the page URL.
                        Intent i = new Intent(getActivity(), HtmlActivity.class);
                        i.putExtra("URL", cursor.getString(4));
                        i.putExtra("NAME", cursor.getString(2));
                        i.putExtra("ID", cursor.getString(0));
                        i.putExtra("DATE", cursor.getString(6));
                        i.putExtra("TYPE_CONTENT", channel.getTitle());
                        startActivity(i);
                    }

                }
            }
        });
    }

    RelativeLayout portraitView;
    ScrollView landscapeView;
    SearchHomeActionBar searchActionBar;
    Channel channel;

    View.OnClickListener listener;
    ActionBar actionBar;
    View view;
    MaterialProgressBar materialProgressBar;
    ImageCarousel carousel;
    private  boolean isExternal = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String data = null;

        if (args != null) {
            isExternal = getArguments().getBoolean("external",false);
        }

        if (!isExternal) {
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        }
        if (args != null) {
            data = getArguments().getString(BUNDLE_OPTIONS_DATA);
            parentId = getArguments().getInt(BUNDLE_OPTIONS_PARENT_ID);
        }
        // Without passed data, queryHomeData both returns the home_page JSON and sets parentId to
        // that row's _id, so the channel lookup below uses the right id.
        if (data == null)
            data = queryHomeData();
        channel = new Channel();
        channel.setId(parentId);
        channel = channel.getChannelByID(getActivity().getContentResolver());

        // parseData fills images and may change imagePeriod, so it must run before the carousel is
        // built below with imagePeriod * 1000.
        images = new ArrayList<>();
        parseData(data);
        getLoaderManager().initLoader(0, null, this);

        view = inflater.inflate(R.layout.fragment_home_land, container, false);
        materialProgressBar = (MaterialProgressBar) view.findViewById(R.id.material_progress_bar);
        if (!isExternal) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
        mHomeList = (ListViewHomeLandscape) view.findViewById(R.id.home_news_list);
        // The carousel reads its views from the inflated layout, so it is created only after
        // inflation; onActivityCreated later hands it the parsed images.
        carousel = new ImageCarousel(getActivity(), view, imagePeriod * 1000, channel.getTitle());

        if (!isExternal) {
            searchActionBar = new SearchHomeActionBar(getActivity(), channel.getTitle());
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
        if (channel != null) {
            GAManager.SendCurrentView(getActivity(), channel.getTitle());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (searchActionBar != null) {
            searchActionBar.setLogoParams();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            carousel.setImageScaleType(true);
        } else {
            carousel.setImageScaleType(false);
        }
    }

    ArrayList<Image> images;


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle savedInstanceState) {

        String idG = queryID(String.valueOf(parentId));
        CursorLoader cursorLoader = new CursorLoader(getActivity(),
                CiscoContract.Channels.CONTENT_URI, new String[]{
                "_id",
                "parent_id",
                "title",
                "type",
                "data",
                "icon_uri",
                "pubDate",
                "description"
        }, NewsProvider.createFullColumnName("channels", "parent_id")
                +" = ? ", new String[] {idG}, null);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            if (!isUpdate) {
                materialProgressBar.setVisibility(View.VISIBLE);
                scheduleAlarm(newsLink, String.valueOf(parentId));
                if (cursor.getCount() != 0) {
                    mHomeListAdapter.swapCursor(cursor);
                }
                isUpdate = true;
            } else {
                mHomeListAdapter.swapCursor(cursor);
            }
        }
    }

    int fl = 0;
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mHomeListAdapter.swapCursor(null);
    }

    //Finish External Service
    private void finishExternal() {
        ExternalData.setExternalProducts(getActivity(), false);
        // Relaunches the host activity with its own extras, flagged main_external true and
        // external false, then finishes the current instance; nothing happens when the intent has
        // no extras.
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


    private HomeBroadcastReceiver receiver;

    /**
     * Handles the end of a download: it hides the progress bar and restarts loader 0, which
     * reaches the second branch of onLoadFinished and swaps in fresh rows.
     */
    public class HomeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            materialProgressBar.setVisibility(View.GONE);
            getLoaderManager().restartLoader(0,null, HomeFragment.this);

            int resultCode = intent.getIntExtra("service_receiver_result_code", -1);
            // A result code of 0 means failure, and the error text from the extras is shown; a
            // missing code reads as -1 and shows nothing.
            if (resultCode == 0) {
                String err = intent.getStringExtra("service.error");
                AppUtils.setErrorShow(getActivity(), err);
            }

            // Clearing isExternal first means a later broadcast to this instance does not repeat
            // the launch.
            if (isExternal && ExternalData.isExternalProducts(getActivity())) {
                isExternal = false;
                if ( !ExternalData.getExternalGroup(getActivity()).equals("") &&
                        !ExternalData.getExternalUrl(getActivity()).equals("")) {
                    try {
                        String title = ExternalData.getExternalTitle(getActivity());
                        Intent i = new Intent(getActivity(), HtmlActivity.class);
                        if (title.equals("")) {
                            i.putExtra("external", true);
                            String url = ExternalData.getExternalUrl(getActivity());
                            if (url.startsWith("http:")) {
                                String domen = url.substring(7);
                                int indexEnd = domen.indexOf("/");
                                if (indexEnd == -1) {
                                    title = url.substring(7);
                                } else {
                                    title = url.substring(7, domen.indexOf("/") + 7);
                                }

                            } else if (url.startsWith("https:")) {
                                String domen = url.substring(8);
                                int indexEnd = domen.indexOf("/");
                                if (indexEnd == -1) {
                                    title = url.substring(8);
                                } else {
                                    title = url.substring(8, domen.indexOf("/") + 8);
                                }
                            }
                        }
                        i.putExtra("URL", ExternalData.getExternalUrl(getActivity()));
                        i.putExtra("NAME", title);
                        i.putExtra("ID", ExternalData.getExternalUrl(getActivity()));
                        i.putExtra("TYPE_CONTENT", channel.getTitle());
                        i.putExtra("external", true);
                        // Opens the page and finishes the host activity right away, so nothing
                        // here handles the result for request code 10.
                        startActivityForResult(i, 10);
                        getActivity().finish();
                    } catch (Exception e) {
                        // Any failure while building or starting the page falls back to
                        // relaunching the host in non-external mode.
                        finishExternal();
                    }
                } else {
                    finishExternal();
                }
            }
        }
    }

    /**
     * Sends the broadcast to AlarmReceiver at once, not through AlarmManager; request type 1
     * carries the download URL and the parent channel id.
     */
    public void scheduleAlarm(String link, String channelId) {
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        intent.putExtra("com.cisco.androidcisco.requestType", 1);
        intent.putExtra("URL_DOWNLOAD", link);
        intent.putExtra("CHANNEL_PARENT_ID", channelId);

        getActivity().sendBroadcast(intent);
    }

    /**
     * Cancels only an alarm whose PendingIntent matches this request code and an equal
     * AlarmReceiver intent; extras are not part of that match.
     */
    public void cancelAlarm() {
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        final PendingIntent pIntent = PendingIntent.getBroadcast(getActivity(), 123456,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.main, menu);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        if (searchActionBar != null) {
            searchActionBar.clearSearch();
        }
    }

    /**
     * Null input and the literal text "null" are both skipped, leaving newsLink empty and
     * imagePeriod at its default.
     */
    private void parseData(String data) {
        JSONObject json;
        JSONArray array;
        try {
            // Each heroImages entry becomes one Image; a missing title, linkUrl or imageUrl
            // becomes an empty string. A parse error stops the loop, keeping the images added so
            // far.
            if (data != null && !data.equals("null")) {
                json = new JSONObject(data);
                if (!json.isNull("heroImages")) {
                    array = json.getJSONArray("heroImages");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject itemJson = array.getJSONObject(i);
                        Image image = new Image();

                        image.setText(itemJson.has("title") ? itemJson.getString("title") : "");
                        image.setLink(itemJson.has("linkUrl") ? itemJson.getString("linkUrl") : "");
                        image.setImg(itemJson.has("imageUrl") ? itemJson.getString("imageUrl") : "");
                        images.add(image);
                    }
                }
                // Set only after the hero images parse without error, so a bad entry also leaves
                // newsLink empty.
                newsLink = "http://api.newsfeed.example:8093/api/sources/newsfeed_categorized";
                if(json.has("heroImagesChangeInterval")) {
                    // Read only when the key is present; otherwise the default of 5 seconds stays.
                    imagePeriod = json.getInt("heroImagesChangeInterval");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses only the first home_page row. Both a query error and the finally block close the
     * cursor, and data stays null if there is no row or the read fails.
     */
    private String queryHomeData() {
        String data = null;
        int id;
        Cursor cursor = getActivity().getContentResolver().query(CiscoContract.Channels.CONTENT_URI,
                new String[] { "_id", "title",
                        "data", "type"
                }, "type = ? ",
                new String[] { "home_page" }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    data = cursor.getString(2);
                    id = cursor.getInt(0);
                    parentId = id;
                }
            } catch (Exception e) {
                return data;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return data;
    }

    private String queryID(String idP) {
        // Defaults to "-2", the same value as the unset parentId, when there is no matching
        // home_category row or the query fails.
        String id = "-2";
        Cursor cursor = getActivity().getContentResolver().query(CiscoContract.Channels.CONTENT_URI,
                new String[] { "_id" },
                NewsProvider.createFullColumnName("channels", "parent_id")
                        + " = ? AND " + NewsProvider.createFullColumnName("channels", "type")
                        + " = ?",
                new String[] {idP, "home_category" }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    id = String.valueOf(cursor.getInt(0));
                }
            } catch (Exception e) {
                return id;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return id;
    }
}
