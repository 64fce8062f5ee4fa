/*
 * Shows the child channels of one parent channel, whose id and title arrive as intent extras, in a
 * list fed by a CursorLoader over the channels content URI. On the first load it builds a search
 * query from the parent channel's JSON data and broadcasts a download request to AlarmReceiver.
 * Pull-to-refresh sends the same request again. The inner receiver hears when processing ends: it
 * hides the progress bar, shows errors or the empty view and ends the refresh. When launched with
 * the "external" extra it also opens a named subcategory in HtmlActivity, or relaunches this
 * screen in normal mode.
 */
package com.cisco.androidcisco.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.service.AlarmReceiver;
import com.cisco.androidcisco.ui.adapters.ProductSubCategoryListAdapter;
import com.cisco.androidcisco.utils.AppUtils;
import com.cisco.androidcisco.utils.ExternalData;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.utils.Login;
import com.cisco.androidcisco.utils.Logout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONObject;

/**
 * Loader callbacks use loader id 0; the cursor columns come from the projection in onCreateLoader.
 */
public class ProductSubCategoryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String BUNDLE_OPTIONS_CHANNEL_TITLE = "ProductSubCategoryActivity.CHANNEL_TITLE";
    public static final String BUNDLE_OPTIONS_PARENT_ID = "ProductSubCategoryActivity.PARENT_ID";
    /**
     * Holds the same text as the literal "TYPE_CONTENT" key that the click handler and receiver
     * read and forward.
     */
    public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";
    MaterialProgressBar materialProgressBar;
    /**
     * Stays false until the first non-null cursor arrives; after that, a new cursor is only
     * swapped in and no download is requested again.
     */
    Boolean isUpdate = false;
    private SimpleCursorAdapter mListAdapter;
    private ListView mList;
    /**
     * Parent channel, replaced in onCreate by the row fetched by id. Its data gives the search
     * filters, and its id is the parent filter in getProductsCategory.
     */
    Channel channel;
    /**
     * Cleared on the first receiver callback, so the external redirect runs at most once per
     * instance.
     */
    private boolean isExternal = false;
    String category;
    String subcategory;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private ProductBroadcastReceiver receiver;

    @Override
    protected void onStart() {
        super.onStart();
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // The screen view is named after the channel title and is skipped when there are no
            // extras.
            GAManager.SendCurrentView(this, b.getString(ProductSubCategoryActivity.BUNDLE_OPTIONS_CHANNEL_TITLE));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate ended before registration.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //Valida session token
        if (Login.IsLogin(this)) {
            // The token is only checked for a logged-in user, and an invalid one triggers a
            // session logout with the application context.
            if (!Login.validateToken(this)) {
                Logout logout = new Logout(getApplicationContext());
                logout.doSessionLogout();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_section);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.container_toolbar);
        appBarLayout.setVisibility(View.VISIBLE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Bundle b = getIntent().getExtras();
        // External launches get a no-display theme and no up button; normal launches get the app
        // theme.
        if (b.getBoolean("external", false) == true) {
            isExternal = true;
            setTheme(android.R.style.Theme_NoDisplay);
        } else {
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTheme(R.style.AppMy);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(b.getString(ProductSubCategoryActivity.BUNDLE_OPTIONS_CHANNEL_TITLE));
        }
        materialProgressBar = (MaterialProgressBar) findViewById(R.id.material_progress_bar);
        // Stays visible until the receiver reports back or building the query fails.
        materialProgressBar.setVisibility(View.VISIBLE);
        mList = (ListView) findViewById(R.id.lv_items);
        // Starts with no cursor and empty column mappings; onLoadFinished supplies the cursor.
        mListAdapter = new ProductSubCategoryListAdapter(this, R.layout.list_item_list_product_category_subcategory, null, new String[0], new int[0]);
        getSupportLoaderManager().initLoader(0, null, this);
        mList.setAdapter(mListAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the adapter cursor moved to the tapped row. Indices follow the
                // projection: 0 _id, 1 title, 3 data (sent as URL), 4 icon_uri.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                if (cursor != null) {
                    Intent i = new Intent(ProductSubCategoryActivity.this, HtmlActivity.class);
                    i.putExtra("URL", cursor.getString(3));
                    i.putExtra("NAME", cursor.getString(1));
                    i.putExtra("ID", cursor.getString(0));
                    i.putExtra("THUMBNAIL", cursor.getString(4));
                    String type_content = getIntent().getExtras().getString("TYPE_CONTENT");
                    i.putExtra("TYPE_CONTENT", type_content);
                    startActivity(i);
                }
            }
        });
        channel = new Channel();
        // A missing or non-numeric parent id throws NumberFormatException here and aborts
        // onCreate.
        channel.setId(Integer.valueOf(b.getString(ProductSubCategoryActivity.BUNDLE_OPTIONS_PARENT_ID)));
        channel = channel.getChannelByID(getContentResolver());
        if (receiver == null) {
            // This action is what the receiver below listens for once the download has been
            // processed.
            IntentFilter filter = new IntentFilter("com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED");
            receiver = new ProductBroadcastReceiver();
            registerReceiver(receiver, filter);
        }

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.pull_to_refresh);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                try {
                    // Throws if the data is not JSON or lacks either key. The catch then ends the
                    // refresh at once, so the header does not stay open.
                    JSONObject json = new JSONObject(channel.getData());
                    category = json.getString("iaCategory_meta");
                    subcategory = json.getString("iaSubCategory_meta");
                    // Each space becomes a percent-encoded backslash and space, e.g. "Small
                    // Business" becomes "Small%5C%20Business".
                    category = category.replace(" ", "%5C%20");
                    subcategory = subcategory.replace(" ", "%5C%20");
                    // rows is Integer.MAX_VALUE, so no row limit is set. The query filters on
                    // category, subcategory and a fixed cid.
                    final String Url = "http://search.example/search?appID=YOUR_APP_ID&start=0&rows=2147483647&fq=iaCategory_meta:(" + category + ")&fq=iaSubCategory_meta:(" + subcategory + ")&fq=cid:176&q=*";
                    // The refresh is only completed later, in ProductBroadcastReceiver.onReceive.
                    startService(Url, String.valueOf(channel.getId()));
                } catch (Exception ex) {
                    frame.refreshComplete();
                }


            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 2 closes this screen; 3 passes 2 on to the caller and closes; any other code goes
        // to finishExternal, which acts only on external launches.
        if (resultCode == 2) {
            finish();
        } else if (resultCode == 3) {
            setResult(2);
            finish();
        } else {
            finishExternal();
        }
    }

    /**
     * Oculta el teclado en actividades
     *
     * @param activity
     */
    public void hideSoftKeyboard(Activity activity) {
        try {
            if (activity != null) {
                // From API 11 the keyboard is hidden through the focused view's token. If nothing
                // has focus, the exception is swallowed by the empty catch.
                if (Build.VERSION.SDK_INT >= 11) {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                } else {
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle data) {
        Bundle b = getIntent().getExtras();
        // Selects the children whose qualified channels.parent_id equals the extra, in provider
        // order. The projection order fixes the column indices used by the click handler.
        CursorLoader cursorLoader = new CursorLoader(this, CiscoContract.Channels.CONTENT_URI,
                new String[]{
                        "_id",
                        "title",
                        "type",
                        "data",
                        "icon_uri",
                        "is_show_icon",
                        "image_default"
                },
                NewsProvider.createFullColumnName("channels", "parent_id") + " = ? ",
                new String[]{b.getString(ProductSubCategoryActivity.BUNDLE_OPTIONS_PARENT_ID)}, null);
        return cursorLoader;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; every item reports as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
        // A null cursor is ignored, so the list and progress state stay as they were.
        if (cursor != null) {
            if (!isUpdate) {
                materialProgressBar.setVisibility(View.VISIBLE);
                try {
                    JSONObject json = new JSONObject(channel.getData());
                    category = json.getString("iaCategory_meta");
                    subcategory = json.getString("iaSubCategory_meta");
                    category = category.replace(" ", "%5C%20");
                    subcategory = subcategory.replace(" ", "%5C%20");
                    final String Url = "http://search.example/search?appID=YOUR_APP_ID&start=0&rows=2147483647&fq=iaCategory_meta:(" + category + ")&fq=iaSubCategory_meta:(" + subcategory + ")&fq=cid:176&q=*";
                    startService(Url, String.valueOf(channel.getId()));
                } catch (Exception ex) {
                    materialProgressBar.setVisibility(View.GONE);
                    if (cursor.getCount() == 0) {
                        View v = findViewById(R.id.empty);
                        if (v != null) {
                            v.setVisibility(View.VISIBLE);
                            mList.setVisibility(View.GONE);
                        }
                    }
                }

                // On the first load an empty cursor is not swapped in; the list keeps no cursor
                // until a later delivery.
                if (cursor.getCount() != 0) {
                    mListAdapter.swapCursor(cursor);
                }
                isUpdate = true;
            } else {
                mListAdapter.swapCursor(cursor);
            }
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the old cursor.
        mListAdapter.swapCursor(null);
    }

    // Receives the result of the content download and updates the list state
    public class ProductBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast hides progress, success or not.
            materialProgressBar.setVisibility(View.GONE);
            // A missing code reads as -1. Only 0 counts as an error and shows the service.error
            // text.
            int resultCode = intent.getIntExtra("service_receiver_result_code", -1);
            if (resultCode == 0) {
                AppUtils.setErrorShow(ProductSubCategoryActivity.this, intent.getStringExtra("service.error"));
                // The empty view replaces the list only when no rows are shown; a missing or
                // differently typed view is ignored.
                if (mListAdapter.getCount() == 0) {
                    try {
                        LinearLayout v = (LinearLayout) findViewById(R.id.empty);
                        v.setVisibility(View.VISIBLE);
                        mList.setVisibility(View.GONE);
                    } catch (Exception ex) {
                    }
                }
            }

            if (isExternal) {
                isExternal = false;
                // An empty stored subcategory, or one with no match, falls back to relaunching in
                // normal mode.
                if (!ExternalData.getProductsSubCategory(ProductSubCategoryActivity.this).equals("")) {
                    // "%20" is turned back into spaces so the name matches a channel title
                    // exactly.
                    Channel chanel = getProductsCategory(ExternalData.getProductsSubCategory(ProductSubCategoryActivity.this).replace("%20", " "));
                    if (chanel != null) {
                        Intent i = new Intent(ProductSubCategoryActivity.this, HtmlActivity.class);

                        i.putExtra("URL", chanel.getData());
                        i.putExtra("NAME", chanel.getTitle());
                        i.putExtra("ID", String.valueOf(chanel.getId()));
                        i.putExtra("THUMBNAIL", chanel.getIconUri());
                        String type_content = getIntent().getExtras().getString("TYPE_CONTENT");
                        i.putExtra("TYPE_CONTENT", type_content);
                        i.putExtra("IS_PRODUCTS", false);
                        // The screen is started with request code 2, and this activity then
                        // finishes right away.
                        startActivityForResult(i, 2);
                        finish();

                    } else {
                        finishExternal();
                    }
                } else {
                    finishExternal();
                }
            }

            // Runs for every broadcast, which closes a pull-to-refresh started by onRefreshBegin.
            mPtrFrame.refreshComplete();
        }
    }

    /**
     * Despite its name, no Service is started; an explicit broadcast with request type 8, the URL
     * and the parent id goes to AlarmReceiver.
     */
    private void startService(String url, String id) {
        Intent intent = new Intent(
                ProductSubCategoryActivity.this,
                AlarmReceiver.class);
        intent.putExtra("com.cisco.androidcisco.requestType", 8);
        intent.putExtra("URL_DOWNLOAD", url);
        intent.putExtra("CHANNEL_PARENT_ID", id);
        sendBroadcast(intent);
    }

    /**
     * Only on external launches: the same intent is restarted with "external" set to false, so the
     * screen reopens in normal mode, and this instance finishes. The extras are put back because
     * getExtras returns a copy.
     */
    private void finishExternal() {
        final Bundle b = getIntent().getExtras();
        if (b.getBoolean("external", false)) {
            final Intent intent = getIntent();
            b.putBoolean("external", false);
            intent.putExtras(b);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Looks up the first child of the parent channel with this exact title and the
     * products_sub_category type. Returns null when there is no match or the query fails, and
     * always closes the cursor.
     */
    private Channel getProductsCategory(String name) {
        Channel chanel = null;
        Cursor cursor = getContentResolver().query(CiscoContract.Channels.CONTENT_URI,
                new String[]{
                        "_id",
                        "title",
                        "type",
                        "data",
                        "icon_uri"
                },
                NewsProvider.createFullColumnName("channels", "parent_id") + " = ? AND " + NewsProvider.createFullColumnName("channels", "title") +
                        " = ? AND " + NewsProvider.createFullColumnName("channels", "type") + " = ?",
                new String[]{String.valueOf(channel.getId()), name, "products_sub_category"}, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    chanel = new Channel();
                    // Indices follow this projection; column 2 (type) is read by the filter only.
                    chanel.setId(cursor.getInt(0));
                    chanel.setTitle(cursor.getString(1));
                    chanel.setData(cursor.getString(3));
                    chanel.setIconUri(cursor.getString(4));
                }
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chanel;
    }
}
