/*
 * Shows the child channels of one product channel in a staggered grid, fed by a CursorLoader over
 * the channels provider filtered by parent id. On the first loader result, and on each
 * pull-to-refresh, it builds a grouped search query from the channel's "iaCategory_meta" JSON
 * field and broadcasts it to AlarmReceiver. ProductBroadcastReceiver listens for the
 * MESSAGE_PROCESSED action to hide the progress bar, show errors or the empty view, and end the
 * refresh. Tapping a tile opens ProductSubCategoryTabActivity. In "external" mode the screen uses
 * a no-display theme and, on the first broadcast, either forwards to the subcategory named by
 * ExternalData or relaunches itself in normal mode.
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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract.Channels;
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

public class ProductCategoryTabActivity extends
		AppCompatActivity implements
		LoaderManager.LoaderCallbacks<Cursor>{

	/**
	 * Shown in onCreate and before the first download, hidden by the receiver or when no query
	 * could be built.
	 */
	MaterialProgressBar materialProgressBar;

	/**
	 * Record read by the PARENT_ID extra; its JSON data supplies the category, and its id is the
	 * parent used in the loader and in getProductsCategory.
	 */
	Channel channel;

    private PtrClassicFrameLayout mPtrFrame;

    private StaggeredGridView mList;

	public static final String BUNDLE_OPTIONS_PARENT_ID = "ProductCategoryActivity.PARENT_ID";

	public static final String BUNDLE_OPTIONS_CHANNEL_TITLE = "ProductCategoryActivity.CHANNEL_TITLE";

	public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";

    /**
     * Set from the "external" extra and cleared on the first broadcast, so forwarding happens at
     * most once per instance.
     */
    private boolean isExternal = false;

    private SimpleCursorAdapter mListAdapter;


    private TextView mNavProduct;

    private TextView mNavProductCategory;

	public static final int LOADER_ID = 111;

	public static final String TAG = "cursor";

    private ProductBroadcastReceiver receiver;

    /**
     * False until the loader delivers its first non-null cursor; after that, reloads only swap the
     * cursor and do not broadcast the download again.
     */
    Boolean isUpdate = false;

    /**
     * Holds the last category value with spaces already escaped.
     */
    String category;

	@Override
	public void onDestroy() {
		super.onDestroy();
        // The receiver is registered in onCreate, so it must be unregistered here or the activity
        // would keep receiving broadcasts after destruction.
        if(receiver!=null)
            unregisterReceiver(receiver);
		getLoaderManager().destroyLoader(0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Bundle b = getIntent().getExtras();
        if (b!=null) {
            GAManager.SendCurrentView(this, b.getString(BUNDLE_OPTIONS_CHANNEL_TITLE));
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Login.IsLogin(this) == true){
			if (Login.validateToken(this) != true){
	    		Logout logout = new Logout(getApplicationContext());
	    		logout.doSessionLogout();
		    }
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_tab);

		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.container_toolbar);
		appBarLayout.setVisibility(View.VISIBLE);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		Bundle b = getIntent().getExtras();

        if (b.getBoolean("external", false)) {
            isExternal  = true;
            // External launches get no visible theme and no up button; the title is still set
            // below.
            setTheme(android.R.style.Theme_NoDisplay);
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            setTheme(R.style.AppMy);
        }

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(b.getString(BUNDLE_OPTIONS_CHANNEL_TITLE));
		}
        materialProgressBar = (MaterialProgressBar)findViewById(R.id.material_progress_bar);
        materialProgressBar.setVisibility(View.VISIBLE);
        channel = new Channel();
        // For example, PARENT_ID "42" gives a placeholder with id 42, which getChannelByID
        // replaces with the stored record.
        channel.setId(Integer.valueOf(b.getString(BUNDLE_OPTIONS_PARENT_ID)));
        channel = channel.getChannelByID(getContentResolver());
        mList = (StaggeredGridView)findViewById(R.id.gv_products_category);
        mNavProduct = (TextView)findViewById(R.id.tv_product);
        mNavProductCategory = (TextView)findViewById(R.id.tv_product_category);
        mNavProduct.setText(b.getString(BUNDLE_OPTIONS_TYPE_CONTENT));
        mNavProductCategory.setText(b.getString(BUNDLE_OPTIONS_CHANNEL_TITLE));
        mNavProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts with no cursor and an empty column mapping; the loader supplies rows later, and
        // ProductCategoryTabListAdapter does the binding.
        mListAdapter = new ProductCategoryTabListAdapter(this, R.layout.list_item_product_tab_group, null,
                new String[] {  }, new int[] {  });
        Bundle bundle = new Bundle();
        // The parent id travels in the loader arguments so onCreateLoader can build its selection.
        bundle.putString(ProductCategoryTabActivity.BUNDLE_OPTIONS_PARENT_ID, getIntent().getStringExtra(ProductCategoryTabActivity.BUNDLE_OPTIONS_PARENT_ID));
        getSupportLoaderManager().initLoader(LOADER_ID, bundle, this);
        mList.setAdapter(mListAdapter);
		mList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Column 0 is _id and column 1 is title, following the loader projection.
				Cursor cursor = (Cursor) adapterView.getItemAtPosition(i);
				if (cursor != null) {
					Intent intent = new Intent(ProductCategoryTabActivity.this, ProductSubCategoryTabActivity.class);
                    intent.putExtra("ProductSubCategoryActivity.PARENT_ID", cursor.getString(0));
                    intent.putExtra("ProductSubCategoryActivity.CHANNEL_TITLE", cursor.getString(1));
                    intent.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getIntent().getExtras().getString(BUNDLE_OPTIONS_TYPE_CONTENT));
					// Request code 2; onActivityResult closes this screen when the child returns
					// result code 2.
					startActivityForResult(intent, 2);
				}
			}
		});

        // Registered once per instance; each MESSAGE_PROCESSED broadcast ends both the first load
        // and any pull-to-refresh.
        if (receiver==null) {
            IntentFilter filter = new IntentFilter("com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED");
            receiver = new ProductBroadcastReceiver();
            registerReceiver(receiver, filter);
        }

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.pull_to_refresh);
        // The library stores the last refresh time keyed to this object.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // If the channel data is not JSON or has no "iaCategory_meta", no request is sent
                // and the refresh is completed at once.
                try {
                    JSONObject data = new JSONObject(channel.getData());
                    category = data.getString("iaCategory_meta");
                    // spaces are escaped for the search query
                    category = category.replace(" ","%5C%20");
                    // A category "Mobile Devices" becomes "Mobile%5C%20Devices", a URL-encoded
                    // backslash and space. rows=2147483647 is Integer.MAX_VALUE, so every row is
                    // asked for, grouped one group per subcategory.
                    String url = "http://search.example/search?appID=YOUR_APP_ID" +
                            "&start=0&rows=2147483647&fq=cid:176&fq=iaCategory_meta:" + category +
                            "&fl=thumbnail&fl=iaCategory_meta&fl=iaSubCategory_meta&sort=iaSubCategory_meta%20asc&q=*&group=true&group.field=iaSubCategory_meta&group.sort=thumbnail%20desc";
                    // The channel id goes along as CHANNEL_PARENT_ID.
                    startService(url, String.valueOf(channel.getId()));
                }catch (Exception e){
                    mPtrFrame.refreshComplete();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

	}

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        if (resultCode == 2) {
            finish();
        } else {
            finishExternal();
        }
    }

	/**
	 * On API 11 and later, hides the keyboard through the focused view's window token; with no
	 * focused view the null is caught and ignored. Older versions set the window's soft input mode
	 * to always hidden.
	 */
	public void hideSoftKeyboard(Activity activity) {
		try {
			if (activity != null){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
				} else {
					activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			}
		}
		catch (Exception e){

		}
	}

	/**
	 * Returns channels whose parent_id equals this channel's own parent id, which includes this
	 * channel, or null if the query throws; the caller must close the cursor.
	 */
	public Cursor getProductGroups() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(Channels.CONTENT_URI,
					new String[] { "_id", "title", "type", "data",
							"icon_uri", "is_show_icon", "pubDate", "image_default" },
					NewsProvider.createFullColumnName("channels", "parent_id") + " = ? ",
					new String[] { String.valueOf(channel.getParentId()) }, null);
		} catch (Exception err) {
			err.printStackTrace();
		}
		return cursor;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
		CursorLoader c = null;
		switch (i) {
			case LOADER_ID:
				c= new CursorLoader(
                        this,
                        Channels.CONTENT_URI,
                        new String[] {
                                "_id",
                                "title",
                                "type",
                                "data",
                                "icon_uri",
                                "is_show_icon",
                                "image_default"
                        },
                        NewsProvider
                                .createFullColumnName(
                                        "channels",
                                        "parent_id")
                                + " = ? ",
                        new String[] {
                                bundle.getString(BUNDLE_OPTIONS_PARENT_ID)
                        }, null);
                Log.i(TAG, "start " + bundle.getString(BUNDLE_OPTIONS_PARENT_ID));
				break;
		}
		return c;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
                finish();
				return true;
		}
		return true;
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
			case LOADER_ID:
				if (cursor != null) {
                    if (!isUpdate) {
                        materialProgressBar.setVisibility(View.VISIBLE);
                        try {
                            JSONObject data;
                            data = new JSONObject(channel.getData());
                            category = data.getString("iaCategory_meta");
                            category = category.replace(" ","%5C%20");
                            String url = "http://search.example/search?appID=YOUR_APP_ID" +
                                    "&start=0&rows=2147483647&fq=cid:176&fq=iaCategory_meta:" + category +
                                    "&fl=thumbnail&fl=iaCategory_meta&fl=iaSubCategory_meta&sort=iaSubCategory_meta%20asc&q=*&group=true&group.field=iaSubCategory_meta&group.sort=thumbnail%20desc";
                            startService(url, String.valueOf(channel.getId()));
                        }catch (Exception e){
                            // Without the JSON key no broadcast is sent and none will come back,
                            // so the progress bar is hidden here.
                            materialProgressBar.setVisibility(View.GONE);
                        }
                        // A closed cursor is skipped, yet isUpdate is still set below.
                        if (!cursor.isClosed()) {
                            mListAdapter.swapCursor(cursor);
                        }
                        isUpdate = true;
                    } else {
                        if (!cursor.isClosed()) {
                            mListAdapter.swapCursor(cursor);
                        }
                    }
				}
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		mListAdapter.swapCursor(null);
		Log.i(TAG, "reset ");
	}

    /**
     * Runs for every MESSAGE_PROCESSED broadcast while registered, not only for requests sent by
     * this screen.
     */
    public class ProductBroadcastReceiver extends BroadcastReceiver{
        public ProductBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            materialProgressBar.setVisibility(View.GONE);
            // Defaults to -1 when the extra is missing; only RESULT_CANCELED, value 0, is treated
            // as a failure.
            int code = intent.getIntExtra("service_receiver_result_code",-1);
            if (code == Activity.RESULT_CANCELED) {
                AppUtils.setErrorShow(ProductCategoryTabActivity.this,intent.getStringExtra("service.error"));
                // The empty view replaces the grid only when no rows are shown, so cached rows
                // stay visible after a failed refresh.
                if (mListAdapter.getCount()==0){
                    try {
                        LinearLayout l = (LinearLayout) ProductCategoryTabActivity.this.findViewById(R.id.empty);
                        l.setVisibility(View.VISIBLE);
                        mList.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }
                }
            }
            if (isExternal) {
                isExternal = false;
                // The stored name has %20 turned back into spaces, then is matched as a
                // "products_category" child of this channel.
                if (!ExternalData.getProductsCategory(ProductCategoryTabActivity.this).equals("")) {
                    Channel chanel = getProductsCategory(ExternalData.getProductsCategory(ProductCategoryTabActivity.this).replace("%20"," "));
                    if (chanel != null) {
                        Intent intentProducts = new Intent(ProductCategoryTabActivity.this, ProductSubCategoryTabActivity.class);
                        intentProducts.putExtra("ProductSubCategoryActivity.PARENT_ID", String.valueOf(chanel.getId()));
                        intentProducts.putExtra("ProductSubCategoryActivity.CHANNEL_TITLE", chanel.getTitle());
                        intentProducts.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, getIntent().getExtras().getString(BUNDLE_OPTIONS_TYPE_CONTENT));
                        intentProducts.putExtra("external", true);
                        intentProducts.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // Forwards without animation and finishes this hidden screen so it does
                        // not stay on the back stack.
                        startActivityForResult(intentProducts, 2);
                        finish();
                    } else {
                        finishExternal();
                    }
                } else {
                    finishExternal();
                }
            }
            // Ends the refresh indicator even when no pull was in progress.
            mPtrFrame.refreshComplete();
        }
    }

    /**
     * Sends an explicit broadcast to AlarmReceiver with request type 7, the query URL and the
     * channel id; the result arrives later as MESSAGE_PROCESSED.
     */
    private void startService(String url, String id) {
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("com.cisco.androidcisco.requestType", 7);
        intent.putExtra("URL_DOWNLOAD",url);
        intent.putExtra("CHANNEL_PARENT_ID", id);
        sendBroadcast(intent);
    }

    /**
     * In external mode, clears the flag in the extras and restarts the same intent so the screen
     * opens visibly, then finishes this instance; otherwise it does nothing.
     */
    private void finishExternal() {
        Bundle b = getIntent().getExtras();
        if (b.getBoolean("external", false)) {
            Intent intent = getIntent();
            b.putBoolean("external",false);
            intent.putExtras(b);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns the first channel matching parent id, exact title and type, with only id and title
     * filled in, or null when none matches or reading fails.
     */
    private Channel getProductsCategory(String name) {
        Channel chanel = null;
        Cursor cursor = this.getContentResolver().query(Channels.CONTENT_URI,
                new String[] { "_id", "title" },
                NewsProvider.createFullColumnName("channels", "parent_id") + " = ? AND " + NewsProvider.createFullColumnName("channels", "title") + " = ? AND " + NewsProvider.createFullColumnName("channels", "type") + " = ?",
                new String[]{String.valueOf(channel.getId()), name, "products_category"}, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    chanel = new Channel();
                    chanel.setId(cursor.getInt(0));
                    chanel.setTitle(cursor.getString(1));
                }
            }
        } catch (Exception err) {
        } finally {
            // The cursor is closed in every case, including after an exception.
            if (cursor != null)
                cursor.close();
        }
        return chanel;
    }
}
