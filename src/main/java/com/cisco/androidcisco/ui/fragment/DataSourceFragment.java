/*
 * Shows the child channels of one channel as a pull-to-refresh list and opens an item in a
 * browser, HtmlActivity or EpubActivity. onCreateView reads the channel from its arguments and
 * parses its JSON data and metadata into a source URL and display options. It then builds the
 * adapter, restarts loader 0 and registers a receiver for the processed-message broadcast. The
 * first load result, and every pull-to-refresh, sends a download request for that URL to
 * AlarmReceiver. The receiver ends the spinner and refresh animation, and shows the error and
 * empty view on failure. SaveFileTask downloads a file to external storage, records its path in
 * the channel row, then hands it to openEpub.
 */
package com.cisco.androidcisco.ui.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.Toast;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.actionbar.ActionBarSettings;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.service.AlarmReceiver;
import com.cisco.androidcisco.ui.activity.EpubActivity;
import com.cisco.androidcisco.ui.activity.HtmlActivity;
import com.cisco.androidcisco.ui.adapters.DataSourceAdapter;
import com.cisco.androidcisco.utils.AppUtils;
import com.cisco.androidcisco.utils.GAManager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own loader callback, so query results arrive in onLoadFinished and replace the
 * adapter's cursor.
 */
public class DataSourceFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Argument keys; the hide-share and content-type values are forwarded unchanged to
     * HtmlActivity and EpubActivity.
     */
    public static final String BUNDLE_OPTIONS_HIDE_SHARE = "IS_SHARE";
    public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";
    public static final String BUNDLE_OPTIONS_CHANNEL_ID = "DataSourceFragment.CHANNEL_ID";
    public static final String BUNDLE_OPTIONS_CHANNEL_TITLE = "DataSourceFragment.CHANNEL_TITLE";

    View view;
    /**
     * Stays false until the first non-null load result, so that result alone sends the download
     * request and shows the progress bar.
     */
    Boolean isUpdate = false;

    private ListView mList;
    private SimpleCursorAdapter mListAdapter;
    private PtrClassicFrameLayout mPtrFrame;
    private DataSourceBroadcastReceiver receiver;

    MaterialProgressBar materialProgressBar;

    Channel channel;

    /**
     * Holds the sourceUrl from the channel's data JSON; stays empty when the data is null or has
     * no sourceUrl.
     */
    private String url = "";
    private int numberOfLines=0;
    /**
     * Channel ID as a string, sent to AlarmReceiver as CHANNEL_PARENT_ID.
     */
    private String id="";
    /**
     * Set from the data_source_use_external_links metadata entry; when true, items open in an
     * external viewer instead of HtmlActivity.
     */
    private boolean externalShow = false;
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(materialProgressBar !=null){
            materialProgressBar.setVisibility(View.GONE);
        }
        if(receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        cancelAlarm();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getArguments() != null) {
            GAManager.SendCurrentView(getActivity(), getArguments().getString(BUNDLE_OPTIONS_CHANNEL_TITLE));
        }
    }
    ActionBar actionBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ActionBarSettings.setSettingActionBar(actionBar,getArguments().getString(BUNDLE_OPTIONS_CHANNEL_TITLE));
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.fragment_news, container, false);
        mList = (ListView) view.findViewById(R.id.list_news);

        materialProgressBar = (MaterialProgressBar) view.findViewById(R.id.material_progress_bar);
        if (getArguments() != null) {
            mList.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long rowId) {
                    // Get the Cursor
                    Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                    // Index 3 is the "data" column in the loader's projection (_id 0, title 1,
                    // type 2, data 3), so rows whose data is null or the text "null" do nothing on
                    // click.
                    if(cursor != null && cursor.getString(3) != null && !cursor.getString(3).equals(("null"))){
                        // Only URLs ending in "epub" go to EpubActivity, which receives the row ID
                        // but no URL.
                        if (!cursor.getString(3).endsWith(("epub"))) {
                            if (externalShow) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cursor.getString(3)));
                                startActivity(browserIntent);
                            } else {
                                Intent i = new Intent(getActivity(), HtmlActivity.class);
                                i.putExtra("URL", cursor.getString(3));
                                i.putExtra("NAME", cursor.getString(1));
                                i.putExtra("ID", cursor.getString(0));
                                i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));
                                i.putExtra(BUNDLE_OPTIONS_HIDE_SHARE, getArguments().getBoolean(BUNDLE_OPTIONS_HIDE_SHARE));
                                startActivity(i);
                            }


                        } else {
                            Intent i = new Intent(getActivity(), EpubActivity.class);
                            i.putExtra("ID", cursor.getString(0));
                            i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));
                            i.putExtra(BUNDLE_OPTIONS_HIDE_SHARE, getArguments().getBoolean(BUNDLE_OPTIONS_HIDE_SHARE));
                            startActivity(i);
                        }
                    }
                }
            });
            Bundle args = getArguments();
            String title = args.getString(BUNDLE_OPTIONS_CHANNEL_TITLE);
            // getInt gives 0 when the key is absent, so a missing ID becomes "0".
            id = String.valueOf(args.getInt(BUNDLE_OPTIONS_CHANNEL_ID));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
             channel = new Channel();
            channel.setId(getArguments().getInt(DataSourceFragment.BUNDLE_OPTIONS_CHANNEL_ID));
            // The looked-up channel replaces the placeholder that carried only the ID.
            channel = channel.getChannelByID(getActivity().getContentResolver());
            if (channel.getData() != null) {
                try {
                    // getString throws when sourceUrl is missing; the jump to the catch leaves url
                    // empty and also skips reading numberOfLines.
                    JSONObject json = new JSONObject(channel.getData());
                    url = json.getString("sourceUrl");
                    if (json.has("numberOfLines")) {
                        numberOfLines = json.getInt("numberOfLines");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Adapter defaults, used when the metadata is empty or lacks the matching entry.
            boolean cell_style_show_icon=false;
            boolean cell_style_show_chevron=false;
            int cell_style_icon_size=2;
            int cell_style_title_color=1;
            int cell_style_sub_title1_color=2;
            int cell_style_sub_title2_color=2;
            // Metadata is read as a JSON array of name/value objects; an empty string or "[]"
            // skips parsing entirely.
            if(channel.getMetadata() != null && !channel.getMetadata().equals("") && !channel.getMetadata().equals("[]")) {

                try {
                    JSONArray jsonArray = new JSONArray(channel.getMetadata());

                    // Entries are applied in order, so a later entry with the same name overwrites
                    // an earlier one; boolean options become true only for the exact value "1".
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        if (item.has("name")) {
                            if (item.getString("name").equals("data_source_use_external_links")) {
                                if (item.getString("value").equals("1"))
                                    externalShow = true;
                                else
                                    externalShow = false;
                            }else if (item.getString("name").equals("cell_style_show_icon")) {
                                if (item.getString("value").equals("1"))
                                    cell_style_show_icon = true;
                                else
                                    cell_style_show_icon = false;
                            }
                            else if (item.getString("name").equals("cell_style_show_chevron")) {
                                if (item.getString("value").equals("1"))
                                    cell_style_show_chevron = true;
                                else
                                    cell_style_show_chevron = false;
                            }
                            else if (item.getString("name").equals("cell_style_icon_size")) {
                                // A non-numeric value throws NumberFormatException, caught below.
                                // This stops all later entries and the external-links override,
                                // while values already set are kept. For example, icon size "big"
                                // at index 0 leaves every other option at its default.
                                cell_style_icon_size = Integer.parseInt(item.getString("value"));

                            }
                            else if (item.getString("name").equals("cell_style_title_color")) {
                                cell_style_title_color = Integer.parseInt(item.getString("value"));

                            }
                            else if (item.getString("name").equals("cell_style_sub_title1_color")) {
                                cell_style_sub_title1_color = Integer.parseInt(item.getString("value"));

                            }
                            else if (item.getString("name").equals("cell_style_sub_title2_color")) {
                                cell_style_sub_title2_color = Integer.parseInt(item.getString("value"));

                            }

                        }
                    }
                    // Runs after the loop, so external links force title colour 3 and no chevron
                    // regardless of where the flag appears in the array.
                    if(externalShow){
                        cell_style_title_color = 3;
                        cell_style_show_chevron = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if(getArguments().getString(DataSourceFragment.BUNDLE_OPTIONS_CHANNEL_TITLE).contains("Advisories")){
            }
            // The adapter starts with no cursor and empty column mappings; rows appear only once
            // onLoadFinished swaps in a cursor.
            mListAdapter = new DataSourceAdapter(getActivity(), R.layout.list_item_data_source, null,
                    new String[]{}, new int[]{}, 0,cell_style_show_icon,cell_style_show_chevron,cell_style_icon_size,cell_style_title_color,cell_style_sub_title1_color,cell_style_sub_title2_color);
            mList.setAdapter(mListAdapter);

            // restartLoader discards any existing loader 0 and re-queries each time the view is
            // created.
            getLoaderManager().restartLoader(0, null, this);

            // Listen for the results of the data source request
            if (receiver==null) {
                IntentFilter intentFilter = new IntentFilter(
                        "com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED");
                intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                receiver = new DataSourceBroadcastReceiver();
                getActivity().registerReceiver(receiver, intentFilter);
            }

        }


        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.pull_to_refresh);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Sends the same download request as the first load; the header keeps spinning
                // until the receiver calls refreshComplete.
                scheduleAlarm(id,url);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Delegates the "may pull now" decision to the library's default content check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        return view;
    }

    /**
     * Requires Google Play Books to be installed, otherwise it opens its store page. It reads the
     * file path that SaveFileTask stored in this channel's metadata column and offers the file
     * through a chooser. If no activity can handle the chooser, nothing happens.
     */
    private void openEpub(int id) {
        String pakageName = "com.google.android.apps.books";
        boolean installed = appInstalledOrNot(pakageName);
        if (installed) {
            Channel channel = new Channel();
            channel.setId(id);
            channel = channel.getChannelByID(getActivity().getContentResolver());
            Intent target = new Intent(Intent.ACTION_VIEW);
            File file = new File(channel.getMetadata());
            target.setDataAndType(Uri.fromFile(file), "application/epub+zip");
            target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            Intent intent = Intent.createChooser(target, "Open File");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {

            }
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pakageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + pakageName)));
            }

        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items added by the activity or earlier fragments, so only the main
        // menu remains.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
    }
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Makes a call to create Loader
        CursorLoader cursorLoader = new CursorLoader(getActivity(),
                CiscoContract.Channels.CONTENT_URI,
                new String[]{"_id", "title", "type", "data", "icon_uri", "is_show_icon", "pubDate", "metadata", "subtitle1", "subtitle2"},
                NewsProvider.createFullColumnName("channels",
                        "parent_id") + " = ? ",
                new String[]{String.valueOf(getArguments().getInt(BUNDLE_OPTIONS_CHANNEL_ID))}, null);

        return cursorLoader;
    }
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (cursor != null) {
            if (!isUpdate) {
                materialProgressBar.setVisibility(View.VISIBLE);
                scheduleAlarm(id, url);
                if (cursor.getCount() != 0)
                    mListAdapter.swapCursor(cursor);

                isUpdate = true;
            } else {
                mListAdapter.swapCursor(cursor);
            }
        }
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Resets the CursorAdapter
        mListAdapter.swapCursor(null);
    }
    /**
     * Inner class so it can reach the fragment's views, adapter and arguments; it needs the
     * fragment attached, because it calls getActivity and getArguments.
     */
    public class DataSourceBroadcastReceiver extends BroadcastReceiver {
        /**
         * Broadcast action name for data source results
         */
        public static final String ACTION_RESP =
                "com.cisco.androidcisco.intent.action.datasource.MESSAGE";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The spinner is hidden on every result, success or failure.
            materialProgressBar.setVisibility(View.GONE);
            // A missing extra reads as -1, so only an explicit 0 counts as failure.
            int resultCode = intent.getIntExtra("service_receiver_result_code",
                    -1);
            ContentValues values = new ContentValues();
            // Stores 0 in this channel's count column whenever any result arrives.
            values.put("count", 0);
            getActivity().getContentResolver().update(
                    CiscoContract.Channels.CONTENT_URI,
                    values,
                    NewsProvider.createFullColumnName("channels",
                            "_id") + " = ?",
                    new String[]{String.valueOf(
                            getArguments().getInt(DataSourceFragment.BUNDLE_OPTIONS_CHANNEL_ID))});
            // The row count is taken before reacting to failure; the empty layout replaces the
            // list only when the adapter has no rows.
            int count = mListAdapter.getCount();
            if (resultCode == 0) {

                AppUtils.setErrorShow(getActivity(),
                        intent.getStringExtra("service.error"));

                if (count == 0)
                    try {
                        LinearLayout l = (LinearLayout)view.findViewById(R.id.empty);
                        l.setVisibility(View.VISIBLE);
                        mList.setVisibility(View.GONE);
                    }catch (Exception e){

                    }




            }
            // Ends the pull-to-refresh animation whatever the result code.
            mPtrFrame.refreshComplete();
        }
    }


    /**
     * Sends an immediate explicit broadcast to AlarmReceiver rather than scheduling anything. It
     * carries request type 4, the source URL and the channel ID.
     */
    public void scheduleAlarm(String channelId, String url) {
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        intent.putExtra("com.cisco.androidcisco.requestType",
                4);
        intent.putExtra("URL_DOWNLOAD", url);
        intent.putExtra("CHANNEL_PARENT_ID", channelId);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Cancels any alarm whose PendingIntent matches an explicit AlarmReceiver intent with this
     * request code; extras are not part of the match. FLAG_UPDATE_CURRENT creates the
     * PendingIntent if none exists, so the cancel call always has a target.
     */
    public void cancelAlarm() {
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        final PendingIntent pIntent = PendingIntent.getBroadcast(getActivity(), 123456,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }

    /**
     * Downloads one file off the main thread, saves its local path into the channel row given by
     * id, then opens it with openEpub. The caller must construct the task with the URL and channel
     * ID and execute it.
     */
    public class SaveFileTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Connection and read timeouts, in milliseconds.
         */
        private final int TIMEOUT_CONNECTION = 5000;//5sec
        private final int TIMEOUT_SOCKET = 30000;//30sec

        private String url;
        private int id;

        public SaveFileTask(String url, int id) {
            this.url = url;
            this.id = id;
        }

        /**
         * Copies the response in 10 KB chunks until read returns -1, then flushes. The nested
         * finally closes the output stream, then the input stream, even if the first close throws.
         * Any exception returns false; mkdirs' result is not checked, so a missing directory shows
         * up as a failure to open the output file.
         */
        public Boolean saveFile(String link, File destinationDir, String fileName) {
            try {
                destinationDir.mkdirs();
                File destinationFile = new File(destinationDir, fileName);

                URL url = new URL(link);

                URLConnection ucon = url.openConnection();
                ucon.setReadTimeout(TIMEOUT_SOCKET);
                ucon.setConnectTimeout(TIMEOUT_CONNECTION);

                InputStream is = ucon.getInputStream();
                BufferedInputStream inStream = new BufferedInputStream(is, 1024 * 10);
                FileOutputStream outStream = null;
                try {
                    outStream = new FileOutputStream(destinationFile);
                    byte[] buffer = new byte[1024 * 10];

                    int len;
                    while ((len = inStream.read(buffer)) > 0) {
                        outStream.write(buffer, 0, len);
                    }
                    outStream.flush();
                } finally {
                    try {
                        if (outStream != null) {
                            outStream.close();
                        }
                    } finally {
                        is.close();
                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean result = false;

            String root = Environment.getExternalStorageDirectory().toString();
            // Takes the text after the last '/', so ".../books/guide.epub" gives "guide.epub". A
            // URL without '/' gives lastIndexOf -1 plus 1, which is 0, so the whole string is
            // used.
            String fileName = url.substring(url.lastIndexOf('/')+1, url.length());
            File destinationDir = new File(root + "/cisco/books");
            result = saveFile(url,destinationDir,fileName);

            // Only a successful download records its path, overwriting the metadata column that
            // openEpub later reads as a file path.
            if(result) {
                File destinationFile = new File(destinationDir, fileName);

                ContentValues values = new ContentValues();
                values.put("metadata", destinationFile.toString());
                // Runs on the background thread and relies on the fragment still being attached to
                // an activity.
                getActivity().getContentResolver().update(
                        CiscoContract.Channels.CONTENT_URI,
                        values,
                        NewsProvider.createFullColumnName("channels",
                                "_id") + " = ?",
                        new String[]{String.valueOf(id)});
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            // Guarded because the progress bar may be unusable when the task runs.
            try {
                materialProgressBar.setVisibility(View.VISIBLE);
            }catch (Exception e){

            }
        }

        @Override
        protected void onPostExecute(Boolean _isSave) {
            try {
                materialProgressBar.setVisibility(View.GONE);
            }catch (Exception e){

            }
            // A successful download opens the file; any failure shows a long toast instead.
            if (_isSave)
            {
                openEpub(id);
            }
            else
            {
                Toast.makeText(getActivity(), "This page is currently unavailable. Please try again later ", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * reported as false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
