/*
 * Shows the child channels of one parent channel in a staggered grid, read from the channels
 * content provider through a single cursor loader, under a three-level breadcrumb bar. On the
 * first loader delivery, and on each pull-to-refresh, it builds a catalog search query from two
 * fields of the channel's JSON data and broadcasts it to AlarmReceiver. A registered receiver then
 * hides the progress bar, reports errors and ends the refresh. When the screen was launched with
 * the "external" flag, that receiver also opens the stored subcategory directly or relaunches the
 * screen in normal mode. Result codes 2 and 3 from child screens unwind this screen and possibly
 * its caller.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.service.AlarmReceiver;
import com.cisco.androidcisco.ui.adapters.ProductCategoryTabListAdapter;
import com.cisco.androidcisco.ui.elements.gridview.StaggeredGridView;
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

public class ProductSubCategoryTabActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Intent extra keys; PARENT_ID holds the channel id as a string and must parse with
     * Integer.valueOf in onCreate.
     */
    public static final String BUNDLE_OPTIONS_CHANNEL_TITLE = "ProductSubCategoryActivity.CHANNEL_TITLE";
    public static final String BUNDLE_OPTIONS_PARENT_ID = "ProductSubCategoryActivity.PARENT_ID";
    public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";
    /**
     * Id of the only loader; onCreateLoader and onLoadFinished act on this id alone and ignore any
     * other.
     */
    public static final int LOADER_ID = 222;
    /**
     * Channel named by PARENT_ID, filled from the provider in onCreate; its data JSON feeds the
     * search query and its parent id names the middle breadcrumb.
     */
    Channel channel;
    /**
     * False until the first onLoadFinished has requested a download, so later deliveries only swap
     * the cursor instead of downloading again.
     */
    Boolean isUpdate = false;
    MaterialProgressBar materialProgressBar;
    private StaggeredGridView mList;
    private SimpleCursorAdapter mListAdapter;
    private TextView mNavProduct;
    private TextView mNavProductCategory;
    private TextView mNavProductSubCategory;
    private ImageView mImgNavSubCategory;
    private ProductBroadcastReceiver receiver;
    /**
     * True when launched with the "external" extra; the receiver clears it on the first broadcast,
     * so the external hand-off runs at most once.
     */
    private boolean isExternal = false;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Escaped category and subcategory values, rebuilt from the channel JSON each time a query is
     * made.
     */
    String category;
    String subcategory;


    @Override
    protected void onStart() {
        super.onStart();
        // Extras may be absent here, so the screen view is only reported when a bundle exists.
        Bundle b = getIntent().getExtras();
        if (b != null)
            GAManager.SendCurrentView(this, b.getString(BUNDLE_OPTIONS_CHANNEL_TITLE));

    }

    @Override
    public void onResume() {
        super.onResume();
        // The token is checked only for a logged-in user; a failed check ends the session.
        if (Login.IsLogin(this))
            if (!Login.validateToken(this)) {
                Logout logout = new Logout(getApplicationContext());
                logout.doSessionLogout();
            }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; the null check covers an onCreate that ended
        // before registering.
        if (receiver != null)
            unregisterReceiver(receiver);

        getLoaderManager().destroyLoader(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_tab);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.container_toolbar);
        appBarLayout.setVisibility(View.VISIBLE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Extras are required from here on: b is used without a null check and PARENT_ID must be
        // numeric.
        Bundle b = getIntent().getExtras();

        // External launches get a no-display theme and no Up arrow; normal launches get the app
        // theme.
        if (b.getBoolean("external", false) == true) {
            this.isExternal = true;
            setTheme(android.R.style.Theme_NoDisplay);
        } else {
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTheme(R.style.AppMy);
        }

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(b.getString(BUNDLE_OPTIONS_CHANNEL_TITLE));

        materialProgressBar = (MaterialProgressBar) findViewById(R.id.material_progress_bar);
        materialProgressBar.setVisibility(View.VISIBLE);

        // A placeholder Channel carries only the id; getChannelByID returns the full row, which
        // replaces it.
        channel = new Channel();
        channel.setId(Integer.valueOf(b.getString(BUNDLE_OPTIONS_PARENT_ID)));
        channel = channel.getChannelByID(getContentResolver());


        mList = (StaggeredGridView) findViewById(R.id.gv_products_category);
        // The adapter starts with no cursor; onLoadFinished supplies one once the loader delivers.
        mListAdapter = new ProductCategoryTabListAdapter(this, R.layout.list_item_product_tab_group, null, new String[0], new int[0]);

        //navbar top

        mNavProduct = (TextView) findViewById(R.id.tv_product);
        mNavProductCategory = (TextView) findViewById(R.id.tv_product_category);
        mImgNavSubCategory = (ImageView) findViewById(R.id.img_subcategory_nav);

        mNavProductSubCategory = (TextView) findViewById(R.id.tv_product_subcategory);
        mNavProduct.setText(b.getString(BUNDLE_OPTIONS_TYPE_CONTENT));
        // The middle breadcrumb shows the title of this channel's parent, looked up by parent id.
        Channel parentChannel = new Channel();
        parentChannel.setId(channel.getParentId());
        parentChannel = parentChannel.getChannelByID(getContentResolver());
        mNavProductCategory.setText(parentChannel.getTitle());

        mNavProductSubCategory.setText(b.getString(BUNDLE_OPTIONS_CHANNEL_TITLE));
        mNavProductSubCategory.setVisibility(View.VISIBLE);
        mImgNavSubCategory.setVisibility(View.VISIBLE);

        // Tapping the category crumb closes only this screen, with the default result.
        mNavProductCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Result 2 follows the same rule as onActivityResult here: the caller closes too, so the
        // user lands back at the product level.
        mNavProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(2);
                finish();
            }
        });
        //loader init
        Bundle bundle = new Bundle();
        // The loader receives the raw PARENT_ID string and selects channels whose parent_id equals
        // it, which are the children of this channel.
        bundle.putString(ProductSubCategoryTabActivity.BUNDLE_OPTIONS_PARENT_ID, getIntent().getStringExtra(BUNDLE_OPTIONS_PARENT_ID));
        getSupportLoaderManager().initLoader(LOADER_ID, bundle, this);

        mList.setAdapter(mListAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item is the cursor moved to that row; indices follow the loader
                // projection: 0 _id, 1 title, 3 data (sent as URL), 4 icon_uri.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                if (cursor != null) {
                    Intent i = new Intent(ProductSubCategoryTabActivity.this, HtmlActivity.class);
                    i.putExtra("URL", cursor.getString(3));
                    i.putExtra("NAME", cursor.getString(1));
                    i.putExtra("ID", cursor.getString(0));
                    i.putExtra("THUMBNAIL", cursor.getString(4));
                    i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getIntent().getExtras().getString(BUNDLE_OPTIONS_TYPE_CONTENT));
                    i.putExtra("IS_PRODUCTS", true);
                    startActivityForResult(i, 2);
                }
            }
        });

        // Registered once here and unregistered in onDestroy; the receiver answers the action
        // broadcast after a download request.
        if (this.receiver == null) {
            IntentFilter filter = new IntentFilter("com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED");
            receiver = new ProductBroadcastReceiver();
            registerReceiver(receiver, filter);
        }

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.pull_to_refresh);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // A refresh repeats the download request; the receiver calls refreshComplete later, but
        // any failure (bad JSON, missing key) ends the indicator at once.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                try {
                    JSONObject json = new JSONObject(channel.getData());
                    category = json.getString("iaCategory_meta");
                    subcategory = json.getString("iaSubCategory_meta");

                    // Spaces become the escape sequence, e.g. "Data Center" turns into
                    // "Data%5C%20Center"; other characters are left as they are.
                    category = category.replace(" ", "%5C%20");
                    subcategory = subcategory.replace(" ", "%5C%20");
                    String _category = category;
                    String _subcategory = subcategory;

                    // rows is Integer.MAX_VALUE, so all matches are asked for in one page.
                    String query = "http://catalog.example/search?appID=YOUR_APP_ID&start=0&rows=2147483647&fq=iaCategory_meta:(" + _category + ")&fq=iaSubCategory_meta:(" + _subcategory + ")&fq=cid:176&q=*";
                    startService(query, String.valueOf(channel.getId()));

                } catch (Exception e) {
                    mPtrFrame.refreshComplete();
                }

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The library's default check decides if the content is scrolled to the top and
                // can be pulled.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

    }

    /**
     * Queries the siblings of this channel (rows sharing its parent id) with pubDate added; it
     * returns null if the query threw, and the caller must close the cursor.
     */
    public Cursor getProductCategory() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(CiscoContract.Channels.CONTENT_URI,
                    new String[]{"_id", "title",
                            "type", "data",
                            "icon_uri", "is_show_icon",
                            "pubDate", "image_default"
                    },
                    NewsProvider.createFullColumnName("channels", "parent_id") + " = ? ",
                    new String[]{String.valueOf(channel.getParentId())}, null);

        } catch (Exception err) {
            err.printStackTrace();
        }

        return cursor;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2 from a child closes this screen; 3 closes it and passes 2 upward so the caller closes
        // as well; any other result relaunches normally if this was an external launch.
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
     * Only acts for external launches: it clears the flag on a copy of the extras, merges that
     * into the same intent, starts it as a normal launch and finishes this instance; otherwise it
     * does nothing.
     */
    private void finishExternal() {
        Bundle b = getIntent().getExtras();
        if (b.getBoolean("external", false) == true) {
            Intent intent = getIntent();
            b.putBoolean("external", false);
            intent.putExtras(b);
            startActivity(intent);
            finish();
        }

    }

    /**
     * From API 11 it hides input through the focused view's window token, or else sets the window
     * to keep input hidden; any exception, such as having no focused view, is swallowed.
     */
    public void hideSoftKeyboard(Activity activity) {
        try {
            if (activity != null) {
                if (Build.VERSION.SDK_INT >= 11) {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                } else {
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        } catch (Exception ex) {

        }
    }

/**
 * instantiate a new cursor loader
 */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null for any id other than LOADER_ID.
        CursorLoader loader = null;
        Bundle b = getIntent().getExtras();

        switch (id) {
            case LOADER_ID:
                // The column order here is what the item click handler's indices depend on.
                loader = new CursorLoader(this, CiscoContract.Channels.CONTENT_URI,
                        new String[]{"_id", "title",
                                "type", "data",
                                "icon_uri", "is_show_icon", "image_default"
                        },
                        NewsProvider.createFullColumnName("channels", "parent_id") + " = ? ",
                        new String[]{args.getString(BUNDLE_OPTIONS_PARENT_ID)}, null);
                break;
        }
        return loader;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Every item counts as handled, even ones other than Home.
        return true;
    }

    /**
     * Move the curser to the new Cursor
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        // The first delivery shows progress, requests a download and marks isUpdate; later
        // deliveries only swap in the new cursor.
        switch (loader.getId()) {
            case LOADER_ID:
                if (cursor != null) {
                    if (!isUpdate) {
                        materialProgressBar.setVisibility(View.VISIBLE);
                        try {
                            JSONObject json = new JSONObject(channel.getData());
                            category = json.getString("iaCategory_meta");
                            subcategory = json.getString("iaSubCategory_meta");

                            category = category.replace(" ", "%5C%20");
                            subcategory = subcategory.replace(" ", "%5C%20");
                            String query = "http://catalog.example/search?appID=YOUR_APP_ID&start=0&rows=2147483647&fq=iaCategory_meta:(" + category + ")&fq=iaSubCategory_meta:(" + subcategory + ")&fq=cid:176&q=*";
                            startService(query, String.valueOf(channel.getId()));
                        } catch (Exception e) {
                            // With no download requested there is no broadcast to hide the
                            // progress bar, so it is hidden here.
                            materialProgressBar.setVisibility(View.GONE);
                        }
                        // An empty first result is not swapped in, so the grid stays empty until a
                        // later delivery.
                        if (!cursor.isClosed() && cursor.getCount() != 0)
                            mListAdapter.swapCursor(cursor);

                        isUpdate = true;
                    } else {
                        if (!cursor.isClosed())
                            mListAdapter.swapCursor(cursor);
                    }
                }
                break;
        }
    }

    /**
     * called when the loader is reset it sets
     * the adapter to use a null cursor
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference so the loader can release the old cursor.
        mListAdapter.swapCursor(null);

    }

    /**
     * asks AlarmReceiver to download the given url
     * for the given channel
     */
    private void startService(final String url, final String parentID) {

        // An explicit broadcast to AlarmReceiver: request type 8 with the URL, and the channel's
        // own id sent as CHANNEL_PARENT_ID.
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("com.cisco.androidcisco.requestType", 8);
        intent.putExtra("URL_DOWNLOAD", url);
        intent.putExtra("CHANNEL_PARENT_ID", parentID);
        this.sendBroadcast(intent);


    }

    /**
     * Finds the child of this channel whose title matches exactly and whose type is
     * "products_sub_category"; it returns the first match or null and always closes the cursor.
     */
    private Channel getProductsCategory(String title) {
        Channel chanel = null;
        Cursor cursor = this.getContentResolver().query(CiscoContract.Channels.CONTENT_URI, new String[]{
                        "_id", "title",
                        "type", "data",
                        "icon_uri"
                },
                NewsProvider.createFullColumnName("channels", "parent_id") + " = ? AND " +
                        NewsProvider.createFullColumnName("channels", "title") + " = ? AND " +
                        NewsProvider.createFullColumnName("channels", "type") + " = ?",
                new String[]{
                        String.valueOf(channel.getId()), title, "products_sub_category"
                },
                null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    chanel = new Channel();
                    chanel.setId(cursor.getInt(0));
                    chanel.setTitle(cursor.getString(1));
                    chanel.setData(cursor.getString(3));
                    chanel.setIconUri(cursor.getString(4));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return chanel;

    }

    /**
     * Handles the MESSAGE_PROCESSED broadcast; a missing result code reads as -1, and only 0 is
     * treated as an error.
     */
    public class ProductBroadcastReceiver extends BroadcastReceiver {

        @Override

        public void onReceive(Context context, Intent intent) {

            materialProgressBar.setVisibility(View.GONE);

            int resultCode = intent.getIntExtra("service_receiver_result_code", -1);
            if (resultCode == 0) {
                String error = intent.getStringExtra("service.error");
                AppUtils.setErrorShow(ProductSubCategoryTabActivity.this, error);
                // The empty view replaces the grid only when nothing is shown yet; a missing
                // layout is ignored.
                if (mListAdapter.getCount() == 0)
                    try {
                        ((LinearLayout) findViewById(R.id.empty)).setVisibility(View.VISIBLE);
                        mList.setVisibility(View.GONE);
                    } catch (Exception e) {
                       
                    }
            }

            // The external hand-off looks up the subcategory stored in ExternalData, opens it in
            // HtmlActivity and finishes; if it is empty or not found, finishExternal relaunches
            // normally.
            if (isExternal) {
                isExternal = false;

                if (!(ExternalData.getProductsSubCategory(ProductSubCategoryTabActivity.this).equals(""))) {
                    // "%20" turns back into spaces to match stored titles, e.g. "Edge%20Routers"
                    // becomes "Edge Routers".
                    Channel chanel = getProductsCategory(ExternalData.getProductsSubCategory(ProductSubCategoryTabActivity.this).replace("%20", " "));
                    if (chanel != null) {
                        Intent i = new Intent(ProductSubCategoryTabActivity.this, HtmlActivity.class);
                        i.putExtra("URL", chanel.getData());
                        i.putExtra("NAME", chanel.getTitle());
                        i.putExtra("ID", String.valueOf(chanel.getId()));
                        i.putExtra("THUMBNAIL", chanel.getIconUri());
                        i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getIntent().getExtras().getString(BUNDLE_OPTIONS_TYPE_CONTENT));
                        i.putExtra("IS_PRODUCTS", true);
                        startActivityForResult(i, 2);
                        finish();
                    } else
                        finishExternal();
                } else {
                    finishExternal();
                }
            }

            // Always ends the pull-to-refresh indicator, whether the broadcast came from a refresh
            // or from the first load.
            mPtrFrame.refreshComplete();

        }
    }

}
