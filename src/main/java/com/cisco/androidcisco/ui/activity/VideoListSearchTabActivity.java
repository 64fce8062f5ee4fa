/*
 * Runs a video search against the Brightcove library service and shows the hits in a grid, staging
 * them in the Search content-provider table. onCreate clears that table and starts loader 0. The
 * first onLoadFinished starts VideoListDownloadTask instead of showing the cursor. The task
 * fetches the JSON, rewrites the table in parseJson, then restarts the loader, so the second
 * onLoadFinished swaps the fresh cursor into SectionListAdapter. Tapping a cell opens
 * BrightcovePlayerActivity with fields read back from that row, and onDestroy cancels a running
 * task and empties the table again.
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
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.utils.Login;
import com.devsmart.android.ui.HorizontalListView;
import com.dalrolio.android.webimageview.ImageLoader;
import com.dalrolio.android.webimageview.WebImageView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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

/**
 * Acts as its own loader callback; initLoader and restartLoader both use id 0, so they refer to
 * the same CursorLoader.
 */
public class VideoListSearchTabActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    HorizontalListView mHorizontalList;
    MaterialProgressBar materialProgressBar;
    /**
     * Extra keys read from the launching intent; the CHANNEL_DATA value must be a JSON object
     * string holding serviceToken.
     */
    public static final String BUNDLE_OPTIONS_CHANNEL_DATA = "VideoListActivity.CHANNEL_DATA";
    public static final String BUNDLE_OPTIONS_CHANNEL_TITLE = "VideoListActivity.CHANNEL_TITLE";
    public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";
    public static final String BUNDLE_OPTIONS_QUERY = "VideoListActivity.Query";
    /**
     * False until the first load finishes, which starts the download; every later load shows its
     * cursor. It is never reset, so the download runs once per activity instance.
     */
    Boolean isUpdate = false;

    private String tags = "";
    /**
     * Service token from the channel data, sent with the search and passed on to the player; it
     * stays empty if the channel JSON cannot be parsed.
     */
    private String token = "";
    /**
     * Search text from the intent, sent as the any parameter.
     */
    private String query = "";

    /**
     * Kept so onDestroy can cancel it while it is still running.
     */
    private VideoListDownloadTask task;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the loader
        // is not restarted for a destroyed activity.
        if (task != null) {
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }
        // Search rows belong to this screen only, so they are dropped when it goes away.
        getContentResolver().delete(CiscoContract.Search.CONTENT_URI, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_tab);
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.container_toolbar);
        appBarLayout.setVisibility(View.VISIBLE);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The extras are used without a null check, so the activity must be started with them.
        Bundle b = getIntent().getExtras();

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(b.getString(BUNDLE_OPTIONS_CHANNEL_TITLE));
        query = b.getString(BUNDLE_OPTIONS_QUERY);
        GAManager.SendSendingActionSearchStat(this, b.getString(BUNDLE_OPTIONS_CHANNEL_TITLE), query, Login.IsLogin(this));
        try {
            // On a parse error the token stays empty and the search still runs with it.
            JSONObject channelData = new JSONObject(b.getString(BUNDLE_OPTIONS_CHANNEL_DATA));

            token = channelData.getString("serviceToken");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        materialProgressBar = (MaterialProgressBar) findViewById(R.id.material_progress_bar);
        // The spinner shows from the start and stays until onPostExecute hides it.
        materialProgressBar.setVisibility(View.VISIBLE);

        mHorizontalList = (HorizontalListView) findViewById(R.id.hv_video);
        // This screen uses only the grid; the horizontal list from the shared layout is hidden.
        mHorizontalList.setVisibility(View.GONE);
        mList = (GridView) findViewById(R.id.gv_video_list);

        // The from/to arrays are empty because bindView fills every view by hand; there is no
        // cursor until the second load finishes.
        mListAdapter = new SectionListAdapter(this, R.layout.list_item_video_tab, null,
                new String[] {}, new int[] {});
        ContentResolver cr = getContentResolver();
        cr.delete(CiscoContract.Search.CONTENT_URI, null, null); // clear the table

        // Loader 0's first result never reaches the grid: onLoadFinished uses it to start the
        // download.
        getSupportLoaderManager().initLoader(0, null, this);
        mList.setAdapter(mListAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The item is the cursor moved to the tapped row; column indices follow the
                // projection in onCreateLoader (1 title, 2 data JSON, 3 icon_uri).
                Cursor c = (Cursor) parent.getItemAtPosition(position);
                if (c != null) {
                    Intent i = new Intent(VideoListSearchTabActivity.this,
                            BrightcovePlayerActivity.class);
                    try {
                        // If the data JSON fails to parse, the intent is still started, without
                        // the ID extra.
                        i.putExtra("VideoBCActivity.ID", String.valueOf(new JSONObject(c.getString(2)).getLong("id")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    i.putExtra("VideoBCActivity.NAME",
                            c.getString(1));
                    i.putExtra("VideoBCActivity.TOKEN",
                            token);
                    i.putExtra(
                            "VideoBCActivity.THUMBNAIL_URL",
                            c.getString(3));
                    i.putExtra("VideoBCActivity.CONTENT",
                            c.getString(2));
                    // Passes on the content type that the launcher gave this activity.
                    i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT,getIntent().getExtras().getString(BUNDLE_OPTIONS_TYPE_CONTENT));
                    startActivity(i);
                }
            }

        });

    }

    private GridView mList;
    private SimpleCursorAdapter mListAdapter;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        // This projection fixes the column indices read in bindView and in the click listener, so
        // a change here must be matched there. No selection or sort order is given, so every row
        // comes back in the provider's default order.
        CursorLoader cursorLoader = new CursorLoader(this, CiscoContract.Search.CONTENT_URI,
                new String[] { "_id", "title", "data", "icon_uri", "pubDate" }, null, null, null);
        return cursorLoader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the old cursor.
        mListAdapter.swapCursor(null);
    }

    /**
     * Binds each cell by cursor index rather than through SimpleCursorAdapter's from/to mapping.
     */
    private class SectionListAdapter extends SimpleCursorAdapter implements Filterable {

        private final LayoutInflater mInflater;
        private final int mListItemLayoutId;

        public SectionListAdapter(Context context, int layout, Cursor c, String[] from,
                                  int[] to) {
            super(context, layout, c, from, to, 0);

            mInflater = LayoutInflater.from(context);
            mListItemLayoutId = layout;

            ImageLoader.initialize(context, null);

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view = mInflater.inflate(mListItemLayoutId, parent, false);
            bindView(view, context, cursor);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Any failure inside is caught and printed, leaving the remaining views as they
            // already were.
            if (cursor != null) {
                try {


                    final TextView tvItemTitle = (TextView) view
                            .findViewById(R.id.tv_video_item_title);
                    final WebImageView imgItem = (WebImageView) view
                            .findViewById(R.id.img_video_thumb);
                    final TextView tvItemTime = (TextView) view.findViewById(R.id.tv_time_video);
                    final TextView tvItemDate = (TextView) view.findViewById(R.id.tv_video_item_pubDate);
                    // A null or empty icon_uri falls back to the placeholder drawable.
                    if (cursor.getString(3) != null && !cursor.getString(3).equals("")) {
                        imgItem.setImageUrl(cursor.getString(3));
                    } else {
                        imgItem.setImageResource(R.drawable.ic_list_placeholder);
                    }
                    tvItemTitle.setText(cursor.getString(1));
                    JSONObject data;
                    try {
                        data = new JSONObject(cursor.getString(2));
                        // length is treated as milliseconds. It becomes a Date and is formatted as
                        // mm:ss in UTC so no zone offset is added. For example, 125000 gives
                        // 02:05.
                        int time = data.getInt("length");
                        Date date = new Date(time);
                        DateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
                        formatter.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                        String dateFormatted = formatter.format(date);
                        tvItemTime.setText(dateFormatted);
                        // pubDate must be epoch milliseconds as text. A non-numeric value throws
                        // NumberFormatException, which only the outer catch handles, so the date
                        // view is not set.
                        String pubdate = cursor.getString(4);
                        Date d = new Date(Long.valueOf(pubdate));
                        // The date pattern uses the device locale and, unlike the length, the
                        // device time zone.
                        formatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
                        dateFormatted = formatter.format(d);
                        tvItemDate.setText(dateFormatted);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home is handled, but true is returned for every item, so no item reaches the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor is ignored.
        if (data != null) {
            // Both this callback and execute run on the main thread, so isUpdate is set before any
            // later result can arrive.
            if (!isUpdate) {
                task = new VideoListDownloadTask();
                task.execute(query, token);
                isUpdate = true;
            } else {
                // Later results come from the restartLoader in onPostExecute, after parseJson has
                // rewritten the table.
                mListAdapter.swapCursor(data);

            }
        }

    }

    class VideoListDownloadTask extends AsyncTask<String, Void, JSONObject> {
        /**
         * Builds a GET for search_videos, runs it with a new client and returns the body as a JSON
         * object. It returns null when there is no entity, when the body is not JSON, or when the
         * request fails.
         */
        public JSONObject connect(String query, String token) {
            String url = "https://api.brightcove.com/services/library";
            // The base URL has no query part, so ? is appended once before the parameters.
            if (!url.endsWith("?"))
                url += "?";

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("command", "search_videos"));
            {
                params.add(new BasicNameValuePair("command", "search_videos"));
                params.add(new BasicNameValuePair("any", query));
            }

            // none with tag:private leaves out videos that carry the private tag.
            params.add(new BasicNameValuePair("none", "tag:private"));
            // add fields
            params.add(new BasicNameValuePair("video_fields",
                    "id,name,length,thumbnailURL,shortDescription,videoStillURL,FLVURL,publishedDate"));
            // Only page 0 is requested, so hits beyond the first page are not fetched.
            params.add(new BasicNameValuePair("page_number", "0"));
            params.add(new BasicNameValuePair("get_item_count", "true"));
            params.add(new BasicNameValuePair("token", token));

            // Encoded as UTF-8, so spaces and symbols in the query are escaped.
            String paramString = URLEncodedUtils.format(params, "utf-8");
            url += paramString;

            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url);

            HttpResponse response;

            try {
                response = httpclient.execute(httpget);
                // Get hold of the response entity
                HttpEntity entity = response.getEntity();

                if (entity != null) {
                    JSONObject json;
                    try {
                        json = new JSONObject(EntityUtils.toString(
                                response.getEntity(), "UTF-8"));
                        return json;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }

                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each call makes its own client, so its connection manager is shut down on every
                // exit, including the returns inside the try.
                httpclient.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground starts.
            materialProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String query = params[0];
            String token = params[1];
            JSONObject json = connect(query, token);
            // parseJson runs on the background thread because it writes to the content provider.
            // It is called even for a null result, so a failed request still clears the table.
            parseJson(json);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Reloads the cursor so the rows written by parseJson are shown. It also runs after a
            // failed request, giving an empty grid and an error message.
            getSupportLoaderManager().restartLoader(0, null, VideoListSearchTabActivity.this);
            materialProgressBar.setVisibility(View.GONE);
            if (result == null) {
                Toast.makeText(VideoListSearchTabActivity.this, getResources().getString(R.string.content_error), Toast.LENGTH_LONG).show();
            }
        }

        private void parseJson(JSONObject json) {
            Log.d("parseJson", "parseJson");
            ContentResolver cr = getContentResolver();
            cr.delete(CiscoContract.Search.CONTENT_URI, null, null); // clear the table
            // nothing to store when the request failed
            if (json == null) {
                return;
            }
            try {
                // A response without an items array throws here and nothing is inserted; the
                // result is still non-null, so no error toast appears.
                JSONArray items = json.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);

                    // Each item has its own try, so an item with a missing field is skipped and
                    // the rest are still inserted.
                    try {
                        ContentValues values = new ContentValues();
                        values.put("pubDate", item.getString("publishedDate"));

                        values.put("title", item.getString("name"));
                        // id, shortDescription and length are packed into one JSON string column,
                        // which bindView and the click listener parse back.
                        JSONObject data = new JSONObject();
                        data.put("id", item.getLong("id"));
                        data.put("shortDescription", item.getString("shortDescription"));
                        data.put("length", item.getInt("length"));
                        values.put("data", data.toString());
                        // The thumbnail column is filled from videoStillURL.
                        values.put("icon_uri",
                                item.getString("videoStillURL"));
                        getContentResolver().insert(CiscoContract.Search.CONTENT_URI, values);

                    } catch (Exception err) {
                        Log.d("SYNC", "error in channels => " + err.getMessage());
                        err.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
