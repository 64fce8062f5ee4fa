/*
 * Shows the error text passed in the intent and lets the user retry loading the app menu. Refresh
 * starts the menu sync service when a network connection exists. Without one, it goes to
 * MainActivity if channel rows already exist, or else shows the internet error. A receiver
 * registered in onCreate listens for the service's processed-message broadcast. On result code 0
 * it opens MainActivity only if channels were stored, and on any other code it opens MainActivity
 * directly.
 */
package com.cisco.androidcisco.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.utils.NetHelper;
import com.cisco.androidcisco.utils.ServiceMenuLauncher;

public class ErrorActivity extends AppCompatActivity {
    public static final String BUNDLE_OPTIONS_TEXT_ERROR = "text.error";
    TextView tvError = null;
    Button btRefresh = null;
    ProgressBar progressBar = null;
    private FeedServiceResultReceiver receiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // startTabs may already have unregistered the receiver. A second unregister throws
        // IllegalArgumentException, which is swallowed here.
        try {
            unregisterReceiver(receiver);

        } catch (Exception e) {
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_new_design);
        tvError = (TextView) findViewById(R.id.tv_text_error);
        btRefresh = (Button) findViewById(R.id.buttonRefresh);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        tvError.setText(getIntent().getStringExtra(BUNDLE_OPTIONS_TEXT_ERROR));

        btRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressBar.setVisibility(View.VISIBLE);

                if (NetHelper.haveNetworkConnection(ErrorActivity.this)) {
                    // The spinner stays visible until the receiver gets the service's result
                    // broadcast.
                    ServiceMenuLauncher.startMenuSyncService(ErrorActivity.this, "http://cloudapi.example:8093/api/apps/app", 0, 0, "", false);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    if (isExistMenu()) {
                        Toast.makeText(ErrorActivity.this, getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                        startTabs();
                    } else {
                        tvError.setText(getResources().getString(R.string.internet_error));

                    }

                }
            }
        });

        IntentFilter mStatusIntentFilter = new IntentFilter(
                "com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED");
        mStatusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new FeedServiceResultReceiver();
        registerReceiver(receiver, mStatusIntentFilter);


    }

    /**
     * Queries only the _id column of the channels table; any row at all counts as an existing
     * menu. The cursor is closed on both paths.
     */
    public boolean isExistMenu() {
        boolean isExist = false;
        Cursor cursor = getContentResolver().query(CiscoContract.Channels.CONTENT_URI,
                new String[]{"_id"}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            isExist = true;

        } else {
            cursor.close();
        }
        return isExist;
    }

    /**
     * Unregisters the receiver before finishing, so no later broadcast reaches this closing
     * screen, then starts MainActivity.
     */
    private void startTabs() {

        Intent i = new Intent(this, MainActivity.class);
        unregisterReceiver(receiver);
        finish();
        startActivity(i);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {

            case android.R.id.home:
                this.finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public class FeedServiceResultReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing result code reads as -1, and like every code other than 0 it goes straight
            // to MainActivity.
            int resultCode = intent.getIntExtra("service_receiver_result_code", -1);


            if (resultCode == 0) {
                if (isExistMenu()) {
                    startTabs();
                } else {
                    tvError.setText(getResources().getString(R.string.content_error));
                    progressBar.setVisibility(View.INVISIBLE);
                }

            } else {
                startTabs();
            }

        }
    }


}
