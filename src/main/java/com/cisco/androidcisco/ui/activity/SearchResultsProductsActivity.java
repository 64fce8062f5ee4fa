/*
 * Lists product catalog entries for a category or, one level down, a subcategory, chosen by the
 * BUNDLE_OPTIONS_TYPE extra. onCreate wires the list and pull-to-refresh and starts a
 * ProductsCategoryDownloadTask, and each refresh replaces it with a new task built from the same
 * extras. The task escapes the search terms, GETs the catalog search and parses the docs into its
 * own buffer in the background. onPostExecute copies that buffer into the activity's list and
 * binds a new adapter. Tapping a category row relaunches this activity for that subcategory, while
 * tapping a subcategory row opens HtmlActivity.
 */
package com.cisco.androidcisco.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.model.SearchResult;
import com.cisco.androidcisco.ui.adapters.ProductSearchListAdapter;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.utils.Login;
import com.cisco.androidcisco.utils.Logout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsProductsActivity extends AppCompatActivity {
    /**
     * Shared with the adapter; replaced only in onPostExecute, on the UI thread, and only when the
     * download succeeded.
     */
    ArrayList<SearchResult> list = null;
    ProductSearchListAdapter adapter = null;
    ListView listView = null;
    MaterialProgressBar materialProgressBar;
    /**
     * refreshComplete is called on it in every onPostExecute to end the pull-down animation.
     */
    private PtrClassicFrameLayout mPtrFrame;
    String query = "";
    String metadata = null;
    String name = null;


    /**
     * Swapped for a new instance on each refresh, so onDestroy cancels only the latest task.
     */
    ProductsCategoryDownloadTask task;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null)
            if (task.getStatus() == AsyncTask.Status.RUNNING)
                task.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Login.IsLogin(this) && !Login.validateToken(this)) {
            Logout logout = new Logout(getApplicationContext());
            logout.doSessionLogout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, since window features must be
        // requested before content is set.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_section);
        AppBarLayout mAppBarLayout = (AppBarLayout) findViewById(R.id.container_toolbar);
        mAppBarLayout.setVisibility(View.VISIBLE);
        Toolbar layout_toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(layout_toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        materialProgressBar = (MaterialProgressBar) findViewById(R.id.material_progress_bar);
        materialProgressBar.setVisibility(View.VISIBLE);
        list = new ArrayList<SearchResult>();
        adapter = new ProductSearchListAdapter(this, list);

        listView = (ListView) findViewById(R.id.lv_items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                SearchResult item = (SearchResult)parent.getAdapter().getItem(position);

                // The type extra must be present, as equals on a missing extra throws. In category
                // mode the row's date field holds its subcategory name, because parseJsonCategory
                // stores iaSubCategory_meta there, and it becomes the new screen's sub-category.
                if (getIntent().getStringExtra(BUNDLE_OPTIONS_TYPE).equals("category")) {
                    Intent i = new Intent(SearchResultsProductsActivity.this,SearchResultsProductsActivity.class);
                    i.putExtra("query", "");
                    i.putExtra("bundle.options.search.open", true);
                    i.putExtra(BUNDLE_OPTIONS_TYPE, "subcategory");
                    i.putExtra(BUNDLE_OPTIONS_CATEGORY,getIntent().getStringExtra(BUNDLE_OPTIONS_CATEGORY));
                    i.putExtra(BUNDLE_OPTIONS_SUB_CATEGORY,item.getDate());
                    i.putExtra(BUNDLE_OPTIONS_TITLE, item.getTitle());
                    i.putExtra(BUNDLE_OPTIONS_NAME,getTitle().toString());
                    startActivity(i);
                }else{
                    // In subcategory mode parseJsonCategory stores the product page in the date
                    // field and the thumbnail in the url field, so they are passed as URL and
                    // THUMBNAIL.
                    Intent i = new Intent(SearchResultsProductsActivity.this, HtmlActivity.class);
                    i.putExtra("URL", item.getDate());
                    i.putExtra("NAME", item.getTitle());
                    i.putExtra("ID", item.getId());
                    i.putExtra("THUMBNAIL", item.getUrl());
                    i.putExtra("TYPE_CONTENT", getResources().getString(R.string.search));
                    startActivity(i);
                }

                if (item.getType() != null) {
                    if (item.getType().equals("html")) {
                        Intent i = new Intent(SearchResultsProductsActivity.this, HtmlActivity.class);
                        i.putExtra("URL", item.getUrl());
                        i.putExtra("NAME", item.getTitle());
                        i.putExtra("ID", item.getUrl());
                        i.putExtra("TYPE_CONTENT", getResources().getString(R.string.search));
                        startActivity(i);
                    } else if (item.getType().equals("pdf")) {
                        Intent i = new Intent(SearchResultsProductsActivity.this, HtmlActivity.class);
                        i.putExtra("URL", item.getUrl());
                        i.putExtra("NAME", item.getTitle());
                        i.putExtra("ID", item.getUrl());
                        i.putExtra("TYPE_CONTENT", getResources().getString(R.string.search));
                        startActivity(i);
                    } else if (item.getType().equals("xml")) {
                        Intent i = new Intent(SearchResultsProductsActivity.this,RssActivity.class);
                        i.putExtra("news_url", item.getUrl());
                        i.putExtra("NAME", item.getTitle());
                        startActivity(i);
                    }

                }
            }
        });

        Intent intent = getIntent();
        query = intent.getStringExtra(BUNDLE_OPTIONS_GUERY);
        name = intent.getStringExtra(BUNDLE_OPTIONS_NAME);
        GAManager.SendSendingActionSearchStat(this, name, query,Login.IsLogin(this));
        task = new ProductsCategoryDownloadTask();

        // Category mode passes two params and subcategory mode three; doInBackground reads
        // params[2] only in subcategory mode.
        if (getIntent().getStringExtra(BUNDLE_OPTIONS_TYPE).equals("category")) {
            task.execute(new String[] { query, getIntent().getStringExtra(BUNDLE_OPTIONS_CATEGORY) });
        } else {
            task.execute(new String[] { query, getIntent().getStringExtra(BUNDLE_OPTIONS_CATEGORY),
                    getIntent().getStringExtra(BUNDLE_OPTIONS_SUB_CATEGORY) });

        }

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.pull_to_refresh);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Any exception while replacing or starting the task is swallowed, so a failed
                // refresh leaves the screen as it was.
                try {
                // An AsyncTask can run only once, so each refresh needs a fresh one
                if (task != null)
                    task.cancel(true);
                task = new ProductsCategoryDownloadTask();
                if (getIntent().getStringExtra(BUNDLE_OPTIONS_TYPE).equals("category")) {
                    task.execute(new String[] { query, getIntent().getStringExtra(BUNDLE_OPTIONS_CATEGORY) });
                } else {
                    task.execute(new String[] { query, getIntent().getStringExtra(BUNDLE_OPTIONS_CATEGORY),
                            getIntent().getStringExtra(BUNDLE_OPTIONS_SUB_CATEGORY) });

                }
                } catch (Exception e) {
                }

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling starts a refresh only when the list content can be pulled down, which
                // PtrDefaultHandler decides.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    class ProductsCategoryDownloadTask extends AsyncTask<String, Void, JSONObject> {
        /**
         * The task's own buffer, filled off the UI thread and copied into list only on success, so
         * a failed refresh keeps the previous rows.
         */
        private final ArrayList<SearchResult> results = new ArrayList<SearchResult>();

        /**
         * Sends a GET and parses the body as JSON; returns null on a protocol, I/O or JSON
         * failure, and shuts the connection manager down in finally on every path.
         */
        public JSONObject connect(String url) {
            JSONObject result = null;
            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpGet httpget = new HttpGet(url);
                HttpResponse response = httpclient.execute(httpget);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    try {
                        result = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return result;

            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            materialProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // encodeTerm needs a non-null value, so the query and category extras must be set.
            String query = encodeTerm(params[0]);
            // Spaces are sent as an escaped "\ " for the search query
            String category = encodeTerm(params[1]);
            String subCategory = "";
            JSONObject json;
            if (getIntent().getStringExtra(BUNDLE_OPTIONS_TYPE).equals("category")) {
                // Category search: rows is Integer.MAX_VALUE so all matches come back, filtered by
                // cid 176 and the category, with wildcards on both sides of the query; an empty
                // query gives q=** and matches every entry in the category.
                json = connect("http://catalog.example/search?appID=YOUR_APP_ID&start=0&rows=2147483647&fq=cid:176&fq=iaCategory_meta:" + category
                        + "&q=*" + query + "*");
                if (json != null) {
                    parseJsonCategory(json,true);
                }
            } else {
                subCategory = encodeTerm(params[2]);
                // Subcategory search: the category and subcategory are filtered in parentheses,
                // and the query is a prefix match on title.
                json = connect("http://catalog.example/search?appID=YOUR_APP_ID&start=0&rows=2147483647&fq=iaCategory_meta:(" + category + ")&fq=iaSubCategory_meta:("
                        + subCategory
                        + ")&fq=cid:176&q=title:" + query + "*");
                if (json != null) {
                    parseJsonCategory(json,false);
                }
            }
            return json;

        }

        /**
         * Backslash-escapes each search-syntax character and whitespace, then URL-encodes the
         * result as UTF-8 and turns "+" into %20. For example, "a b" becomes "a\ b" and then
         * "a%5C%20b". A literal plus, as in "c++", becomes "c\+\+" and then "c%5C%2B%5C%2B", so
         * the replace does not touch it.
         */
        private String encodeTerm(String value) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if ("\\+-!():^[]\"{}~*?|&;/".indexOf(c) >= 0 || Character.isWhitespace(c)) {
                    sb.append('\\');
                }
                sb.append(c);
            }
            try {
                return URLEncoder.encode(sb.toString(), "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                // Java guarantees UTF-8 support, so this branch is not reached.
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // On a null result the list keeps its previous rows.
            if (result != null) {
                list.clear();
                list.addAll(results);
            }
            // A new adapter is bound to the same list each time, so the rows shown always match
            // list.
            adapter = new ProductSearchListAdapter(SearchResultsProductsActivity.this, list);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            mPtrFrame.refreshComplete();
            materialProgressBar.setVisibility(View.GONE);
        }

        /**
         * Clears the buffer first so reparsing never duplicates rows, then reads response.docs.
         * Thumbnail is optional and stored as url, while title is required. Category mode stores
         * iaSubCategory_meta in date; subcategory mode stores the page url in date and also sets
         * the id. A missing required field throws and stops the loop, keeping the rows parsed
         * before it.
         */
        private void parseJsonCategory(JSONObject json,Boolean isCategory) {
            try {

                results.clear();
                JSONArray groups = json.getJSONObject("response").getJSONArray("docs");

                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.getJSONObject(i);
                    SearchResult item = new SearchResult();
                    item.setUrl(group.has("thumbnail") ? group.getString("thumbnail") : "");
                    item.setTitle(group.getString("title"));
                    if(isCategory){
                        item.setDate(group.getString("iaSubCategory_meta"));
                    }else {
                        item.setDate(group.getString("url"));
                        item.setId(group.getString("id"));
                    }
                    results.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Intent extra keys; SEARCH_OPEN's value is the literal key used when relaunching for a
     * subcategory.
     */
    public static final String BUNDLE_OPTIONS_TYPE = "bundle.options.type";
    public static final String BUNDLE_OPTIONS_CATEGORY = "bundle.options.category";
    public static final String BUNDLE_OPTIONS_SUB_CATEGORY = "bundle.options.subcategory";
    public static final String BUNDLE_OPTIONS_TITLE = "bundle.options.title";
    public static final String BUNDLE_OPTIONS_NAME = "bundle.options.name";
    public static final String BUNDLE_OPTIONS_GUERY = "query";
    public static final String BUNDLE_OPTIONS_SEARCH_OPEN = "bundle.options.search.open";
}
