/*
 * Lists stored products from the channels table and refreshes them through a broadcast to
 * AlarmReceiver. A CursorLoader reads the rows under parentId. Its first result triggers a
 * download request, and ProductBroadcastReceiver restarts that loader each time a processed
 * message is announced. showRows turns every loader result into a MatrixCursor with letter
 * headers, plus a parallel Row list for the adapter. The click handler reads that cursor, so the
 * query's column order, showRows and the click handler must stay in step.
 */
package com.cisco.androidcisco.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.service.AlarmReceiver;
import com.cisco.androidcisco.ui.adapters.Product_A_Z_Adapter;
import com.cisco.androidcisco.utils.AppUtils;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.utils.GlobalSettings;
import com.cisco.androidcisco.utils.Login;
import com.cisco.androidcisco.utils.Logout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The A-Z list of all products. Request type 11 (Product_A_Z_Operation) stores them as channels
 * under the parent id CHANNEL_ID; they are listed by title with a section row per first letter.
 * A tap opens the product page in HtmlActivity.
 */
public class ProductAlphabetActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Intent extra key; when present, it overrides the parent id used for both reading and
     * downloading.
     */
    public static final String BUNDLE_OPTIONS_CHANNEL_ID = "ProductAlphabetActivity.CHANNEL_ID";
    /**
     * Default for parentId. The same string is sent as CHANNEL_PARENT_ID in startService and bound
     * into the loader's selection, so downloaded rows and queried rows meet on it.
     */
    public static final String CHANNEL_ID = "-123456789";
    private static final String TITLE = "Products A-Z";

    private Product_A_Z_Adapter mListAdapter;
    private ListView mList;
    private PtrClassicFrameLayout mPtrFrame;
    private MaterialProgressBar materialProgressBar;
    private ProductBroadcastReceiver receiver;
    /**
     * False until the first loader result arrives; that result starts the download and shows the
     * spinner. Only onLoadFinished sets it, and only ever to true.
     */
    private Boolean isUpdate = false;
    /**
     * Set once in onCreate before initLoader runs, so the query and every download request use the
     * same value.
     */
    private String parentId = CHANNEL_ID;

    /**
     * Listens for the MESSAGE_PROCESSED action with no check of the request type, so it also
     * reacts to results of other requests. A result code of 0 is handled as a failure: the error
     * is shown, and the empty view replaces the list only if the adapter holds nothing yet. In
     * both cases the loader is restarted to show whatever is now stored, and the pull-to-refresh
     * header is closed.
     */
    public class ProductBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            materialProgressBar.setVisibility(View.GONE);
            if (intent.getIntExtra("service_receiver_result_code", -1) == 0) {
                AppUtils.setErrorShow(ProductAlphabetActivity.this, intent.getStringExtra("service.error"));
                // A failed refresh keeps rows that are already on screen; only an empty list gives
                // way to the empty view.
                if (mListAdapter.getCount() == 0) {
                    LinearLayout empty = (LinearLayout) findViewById(R.id.empty);
                    empty.setVisibility(View.VISIBLE);
                    mList.setVisibility(View.GONE);
                }
            }
            // Restarting runs onCreateLoader again, so the channels table is queried afresh after
            // each processed message.
            getSupportLoaderManager().restartLoader(0, null, ProductAlphabetActivity.this);
            mPtrFrame.refreshComplete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Login.IsLogin(this)) {
            if (!Login.validateToken(this)) {
                Logout logout = new Logout(getApplicationContext());
                logout.doSessionLogout();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GAManager.SendCurrentView(this, TITLE);
    }

    /**
     * Pairs with the registration in onCreate; the receiver lives as long as the activity, not
     * only while it is in the foreground.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_section);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.container_toolbar);
        appBarLayout.setVisibility(View.VISIBLE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(TITLE);

        // A missing extra keeps CHANNEL_ID.
        if (getIntent().getStringExtra(BUNDLE_OPTIONS_CHANNEL_ID) != null)
            parentId = getIntent().getStringExtra(BUNDLE_OPTIONS_CHANNEL_ID);

        materialProgressBar = (MaterialProgressBar) findViewById(R.id.material_progress_bar);
        materialProgressBar.setVisibility(View.VISIBLE);

        mList = (ListView) findViewById(R.id.lv_items);
        // Starts with no cursor and empty from/to arrays, so no column-to-view mapping is done
        // here; rows arrive later through showRows.
        mListAdapter = new Product_A_Z_Adapter(this, R.layout.row_item, null, new String[]{}, new int[]{});
        mList.setAdapter(mListAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItem gives the Row, so the product is read from its cursor.
                Cursor cursor = mListAdapter.getCursor();
                // Section rows are skipped because only an Item opens a page. The cursor built in
                // showRows has its section rows at the same positions as the Row list, so
                // moveToPosition(position) lands on the tapped product. Its columns 0 to 3 are
                // _id, title, data (the URL) and icon_uri.
                if (cursor != null && mListAdapter.getItem(position) instanceof Product_A_Z_Adapter.Item
                        && cursor.moveToPosition(position)) {
                    Intent i = new Intent(ProductAlphabetActivity.this, HtmlActivity.class);
                    i.putExtra("URL", cursor.getString(2));
                    i.putExtra("NAME", cursor.getString(1));
                    i.putExtra("ID", cursor.getString(0));
                    i.putExtra("THUMBNAIL", cursor.getString(3));
                    i.putExtra("TYPE_CONTENT", TITLE);
                    startActivity(i);
                }
            }
        });

        // Registered here and removed in onDestroy, so results that arrive while the activity is
        // in the background still update the list.
        if (receiver == null) {
            IntentFilter filter = new IntentFilter("com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED");
            receiver = new ProductBroadcastReceiver();
            registerReceiver(receiver, filter);
        }

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.pull_to_refresh);
        // Ties the header's last-update time to this activity.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                startService();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // Loader id 0 is the only loader; the receiver restarts this same id.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * Starts no service itself: it broadcasts to AlarmReceiver with request type 11, the full
     * product-list URL, and the parent id under which the results are to be stored. The outcome
     * comes back through ProductBroadcastReceiver.
     */
    private void startService() {
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("com.cisco.androidcisco.requestType", 11);
        intent.putExtra("URL_DOWNLOAD", GlobalSettings.ALL_PRODUCT_LINK);
        intent.putExtra("CHANNEL_PARENT_ID", parentId);
        sendBroadcast(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The projection order (_id, title, data, icon_uri) is what showRows and the click handler
        // index by. Titles sort case-insensitively, so "banana", "Apple", "avocado" come back as
        // Apple, avocado, banana.
        return new CursorLoader(this, CiscoContract.Channels.CONTENT_URI,
                new String[]{"_id", "title", "data", "icon_uri"},
                NewsProvider.createFullColumnName("channels", "parent_id") + " = ? ",
                new String[]{parentId},
                NewsProvider.createFullColumnName("channels", "title") + " COLLATE NOCASE ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor leaves the current list untouched.
        if (cursor == null)
            return;
        // As in ProductCategoryActivity: the first load shows the stored rows and asks for a
        // download; an empty first result is not shown.
        if (!isUpdate) {
            materialProgressBar.setVisibility(View.VISIBLE);
            startService();
            isUpdate = true;
            // The download has already been requested, and the spinner stays until the receiver
            // hides it.
            if (cursor.getCount() == 0)
                return;
        }
        showRows(cursor);
    }

    /**
     * Copies the products into a cursor with a section row before each new first letter, and
     * gives the adapter the matching Row list (the two must match 1:1).
     */
    private void showRows(Cursor cursor) {
        // Uses the same columns as the loader's projection, so indexes 0 to 3 mean the same thing
        // in both cursors.
        MatrixCursor rowsCursor = new MatrixCursor(new String[]{"_id", "title", "data", "icon_uri"});
        List<Product_A_Z_Adapter.Row> rows = new ArrayList<Product_A_Z_Adapter.Row>();
        String section = null;
        // moveToPosition(-1) rewinds a cursor that may have been read before, so every row is
        // visited.
        for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
            // A null title counts as empty. Titles are trimmed, so " router" is listed as "router"
            // under R.
            String title = cursor.getString(1) == null ? "" : cursor.getString(1).trim();
            // The header is the first character in upper case; empty titles and titles that start
            // with a digit or symbol go under "#". Only a change of letter opens a new header.
            // Because of that, symbols that sort after letters can open a second "#" run: "3com",
            // "Alpha", "~x" gives the headers #, A, #.
            String letter = title.length() > 0 && Character.isLetter(title.charAt(0))
                    ? title.substring(0, 1).toUpperCase() : "#";
            if (!letter.equals(section)) {
                section = letter;
                rows.add(new Product_A_Z_Adapter.Section(letter));
                // Section rows get negative ids taken from the list size after the add. The first
                // header gets -1 - 1 = -2; a header after three items gets -1 - 5 = -6. No two
                // headers share an id.
                rowsCursor.addRow(new Object[]{-1 - rows.size(), letter, null, null});
            }
            rows.add(new Product_A_Z_Adapter.Item(title));
            // The item row keeps the trimmed title but the stored _id, URL and icon.
            rowsCursor.addRow(new Object[]{cursor.getLong(0), title, cursor.getString(2), cursor.getString(3)});
        }
        // The empty view is only ever hidden here; showing it is left to the receiver.
        if (rows.size() > 0) {
            findViewById(R.id.empty).setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
        }
        // The Row list is set before the cursor changes, so when the adapter redraws for the new
        // cursor it already has the matching rows.
        mListAdapter.setRows(rows);
        mListAdapter.changeCursor(rowsCursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor when the loader is reset.
        mListAdapter.changeCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
