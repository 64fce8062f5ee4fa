/*
 * Shows the results of a video search as a list. On creation it clears the local search table and
 * starts a cursor loader on it. The first finished load starts a background task that queries the
 * remote video library with the search text and token, rewrites the table with one row per
 * returned video, and restarts the loader. The next load hands its cursor to the adapter, which
 * draws the title, duration and thumbnail of each row. Tapping a row opens the player activity
 * with that row's fields, and destroying the activity cancels a running download and empties the
 * table again.
 */
package com.cisco.androidcisco.ui.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.utils.Login;
import com.squareup.picasso.Picasso;
import com.dalrolio.android.webimageview.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListSearchActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String BUNDLE_OPTIONS_CHANNEL_TITLE = "VideoListActivity.CHANNEL_TITLE";
    public static final String BUNDLE_OPTIONS_CHANNEL_DATA = "VideoListActivity.CHANNEL_DATA";
    public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";
    public static final String BUNDLE_OPTIONS_QUERY = "VideoListActivity.Query";
    /**
     * False until the first finished load has started the download; onLoadFinished uses it to tell
     * the initial load apart from the one that follows the download.
     */
    Boolean isUpdate = false;
    MaterialProgressBar materialProgressBar;
    private SimpleCursorAdapter mListAdapter;
    private ListView mList;
    private VideoListDownloadTask task;
    private String tags = "";
    /**
     * Service token read from the channel data JSON in onCreate. It stays empty if that JSON
     * cannot be parsed, and it is passed both to the search request and to the player.
     */
    private String token = "";
    private String query = "";

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a running download is cancelled, with interruption allowed, so it does not keep
        // writing rows into the table that is cleared next.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        ContentResolver cr = getContentResolver();
        // Search results live only as long as this screen, so the search table is emptied when the
        // screen goes away.
        cr.delete(CiscoContract.Search.CONTENT_URI, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before the content view is set, which is why this
        // comes first.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);


        AppBarLayout mToolbarContainer = (AppBarLayout) findViewById(R.id.container_toolbar);
        mToolbarContainer.setVisibility(View.VISIBLE);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle mExtras = getIntent().getExtras();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mExtras.getString(BUNDLE_OPTIONS_CHANNEL_TITLE));
        }
        query = mExtras.getString(BUNDLE_OPTIONS_QUERY);
        GAManager.SendSendingActionSearchStat(VideoListSearchActivity.this, mExtras.getString(BUNDLE_OPTIONS_CHANNEL_TITLE), query, Login.IsLogin(this));
        try {
            // The channel data extra is a JSON string, and only its serviceToken field is used
            // here.
            JSONObject jsonData = new JSONObject(mExtras.getString(BUNDLE_OPTIONS_CHANNEL_DATA));
            token = jsonData.getString("serviceToken");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        materialProgressBar = (MaterialProgressBar) findViewById(R.id.material_progress_bar);
        materialProgressBar.setVisibility(View.VISIBLE);

        mList = (ListView) findViewById(R.id.list_group_video);

        mListAdapter = new SectionListAdapter(this, R.layout.list_item_video, null, new String[]{}, new int[]{});

        ContentResolver cr = getContentResolver();
        // Clearing stale rows before the loader starts means the first load sees an empty table
        // rather than the results of an earlier search.
        cr.delete(CiscoContract.Search.CONTENT_URI, null, null);

        // The task's onPostExecute reuses loader id 0 with restartLoader; from here on the loader
        // callbacks drive the download, as described in onLoadFinished.
        getSupportLoaderManager().initLoader(0x00, null, this);

        mList.setAdapter(mListAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The column indices follow the projection order in onCreateLoader: 0 is _id, 1 is
                // title, 2 is the data JSON and 3 is icon_uri. The id extra is the video's id from
                // the data JSON, and the content extra is the whole data JSON.
                Cursor itemCursor = (Cursor) parent.getItemAtPosition(position);
                if (itemCursor != null) {
                    Intent i = new Intent(VideoListSearchActivity.this, BrightcovePlayerActivity.class);
                    try {
                        i.putExtra("VideoBCActivity.ID", String.valueOf(new JSONObject(itemCursor.getString(2)).getLong("id")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    i.putExtra("VideoBCActivity.NAME", itemCursor.getString(1));
                    i.putExtra("VideoBCActivity.TOKEN", token);
                    i.putExtra("VideoBCActivity.THUMBNAIL_URL", itemCursor.getString(3));
                    i.putExtra("VideoBCActivity.CONTENT", itemCursor.getString(2));
                    // The content type is passed through unchanged from this activity's own launch
                    // extras.
                    i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getIntent().getExtras().getString(BUNDLE_OPTIONS_TYPE_CONTENT));
                    startActivity(i);
                }
            }
        });
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The projection order fixes the column indices that bindView and the item click listener
        // read by position. No selection or sort order is given.
        CursorLoader channelsloader = new CursorLoader(
                VideoListSearchActivity.this,
                CiscoContract.Search.CONTENT_URI,
                new String[]{
                        "_id",
                        "title",
                        "data",
                        "icon_uri"
                },
                null,
                null,
                null);

        return channelsloader;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so any menu selection is reported as handled, but only Up
        // closes the screen.
        return true;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            // The first load only triggers the download and is not shown. After the task rewrites
            // the table and restarts the loader, the next load arrives with isUpdate true and is
            // swapped into the adapter. A null cursor is ignored in both cases.
            if (!isUpdate) {
                task = new VideoListDownloadTask();
                task.execute(query,token);
                isUpdate=true;
            } else {
                mListAdapter.swapCursor(data);
            }
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the adapter's reference to the cursor that the loader is about to close.
        mListAdapter.swapCursor(null);
    }


    /**
     * Runs the search off the main thread. doInBackground fetches and stores the results, then
     * onPostExecute runs on the main thread, reloads the list and hides the progress bar.
     */
    class VideoListDownloadTask extends AsyncTask<String, Void, JSONObject> {


        /**
         * Builds a GET request from the query and the token and returns the parsed JSON response.
         * It returns null when the request fails, when the response has no body or when the body
         * is not valid JSON.
         */
        public JSONObject connect(String query, String token) {
            String url = "https://api.brightcove.com/services/library";
            // The literal never ends with a question mark, so the separator is always appended.
            if (!url.endsWith("?"))
                url += "?";

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("command", "search_videos"));

            params.add(new BasicNameValuePair("any", query));
            params.add(new BasicNameValuePair("none", "tag:private"));

            params.add(new BasicNameValuePair("video_fields", "id,name,length,thumbnailURL,shortDescription"));
            params.add(new BasicNameValuePair("page_number", "0"));
            params.add(new BasicNameValuePair("get_item_count", "true"));

            params.add(new BasicNameValuePair("token", token));

            // Form encoding escapes each value. For example, a query of router vpn becomes
            // any=router+vpn, and the exclusion becomes none=tag%3Aprivate.
            String paramString = URLEncodedUtils.format(params, "utf-8");
            url += paramString;

            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url);
            try {
                HttpResponse response = httpclient.execute(httpget);
                HttpEntity respEntity = response.getEntity();
                if (respEntity != null) {
                    JSONObject result = null;
                    try {
                        result = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            } catch (ClientProtocolException e) {

            } catch (IOException e) {

            } finally {
                // Runs on every path, after the body has been read into a string, so the client's
                // connections are released even when the request fails.
                httpclient.getConnectionManager().shutdown();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            materialProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... uri) {
            String query = uri[0];
            String token = uri[1];
            JSONObject json = connect(query,token);
            // Parsing and storing happen here on the worker thread, so the table is complete
            // before onPostExecute restarts the loader. A null response still clears the table.
            parseJson(json);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Restarting makes the loader query the table again, which delivers the new rows to
            // onLoadFinished.
            getSupportLoaderManager().restartLoader(0x00, null, VideoListSearchActivity.this);
            materialProgressBar.setVisibility(View.GONE);
        }


        private void parseJson(JSONObject jsonObj) {
            Log.d("parseJson", "parseJson");
            ContentResolver cr = getContentResolver();
            // Old rows are removed before the insert, so repeated runs do not duplicate results.
            cr.delete(CiscoContract.Search.CONTENT_URI, null, null);
            // connect() returns null when the request or the response parsing failed
            if (jsonObj == null) {
                return;
            }
            try {
                // A response without an items array is caught below and leaves the table empty.
                JSONArray items = jsonObj.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject channel = items.getJSONObject(i);
                    // Each video is stored inside its own try, so an item missing a field is
                    // logged and skipped while the others are still inserted.
                    try {
                        ContentValues values = new ContentValues();
                        values.putNull("pubDate");
                        values.put("title", channel.getString("name"));
                        // Only id, description and length are packed into the data column. The
                        // click listener reads id from it, and bindView reads length.
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("id", channel.getLong("id"));
                        jsonData.put("shortDescription", channel.getString("shortDescription"));
                        jsonData.put("length", channel.getInt("length"));

                        values.put("data", jsonData.toString());
                        values.put("icon_uri", channel.getString("thumbnailURL"));
                        getContentResolver().insert(CiscoContract.Search.CONTENT_URI, values);
                    } catch (Exception ex) {
                        Log.d("SYNC", "error in channels => " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class SectionListAdapter extends SimpleCursorAdapter implements Filterable {

        private final LayoutInflater mInflater;
        private final int mListItemLayoutId;

        public SectionListAdapter(Context context, int layout, Cursor c,
                                  String[] from, int[] to) {
            // Flags 0 registers no content observer, so updates come from the loader instead. The
            // empty from and to arrays leave all binding to bindView.
            super(context, layout, c, from, to, 0);
            mInflater = LayoutInflater.from(context);
            mListItemLayoutId = layout;
            ImageLoader.initialize(context, null);
        }


        @Override
        public View newView(Context context, Cursor cur, ViewGroup parent) {
            final View view = mInflater.inflate(mListItemLayoutId, parent, false);
            bindView(view, context, cur);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if (cursor != null) {
                final TextView tvItemTitle = (TextView) view
                        .findViewById(R.id.tv_video_item_title);
                CircleImageView img = (CircleImageView) view.findViewById(R.id.img_video_thumb);

                TextView tvTime =(TextView)view.findViewById(R.id.tv_video_time);

                // Stays 0 when the data JSON cannot be read, which shows as 00:00 min.
                int time = 0;

                try {
                    JSONObject vJson=new JSONObject(cursor.getString(2));
                    time = vJson.getInt("length");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The length is treated as milliseconds and formatted as minutes and seconds. For
                // example, 125000 gives 02:05 min.
                Date date = new Date(time);
                DateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
                // the length is a duration, so it must not be shifted by the local time zone
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                String dateFormatted = formatter.format(date);
                tvTime.setText(dateFormatted+" min");

                tvItemTitle.setText(cursor.getString(1));

                String thumbUrl = cursor.getString(3);
                // An empty URL is turned into null because Picasso rejects an empty path, while a
                // null path loads nothing.
                Picasso.with(context) // Context
                        .load(thumbUrl != null && thumbUrl.isEmpty() ? null : thumbUrl)
                        .into(img);

            }
        }
    }
}
