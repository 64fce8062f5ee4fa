/*
 * Shows VideoTabFragment below a toolbar and gives the fragment the whole intent bundle as its
 * arguments. onStart sends the screen view to GAManager when extras exist, and the home button
 * finishes the activity. No login check runs on resume here.
 */
package com.cisco.androidcisco.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.utils.GAManager;

/**
 * Hosts the video tab fragment. Unlike the list screens, its title is read from the
 * "VideoFragment.CHANNEL_TITLE" key.
 */
public class VideoTabActivity extends AppCompatActivity {
    @Override
    protected void onStart() {
        super.onStart();
        Bundle b = getIntent().getExtras();
        if (b != null) {
            GAManager.SendCurrentView(this, b.getString("VideoFragment.CHANNEL_TITLE"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The indeterminate progress feature is requested before super.onCreate and
        // setContentView, because window features can only be set before content is added.
        this.supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setSupportProgressBarIndeterminateVisibility(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Unlike onStart, onCreate assumes the extras are present and reads them without a check.
        Bundle b = getIntent().getExtras();
        String title = b.getString("VideoFragment.CHANNEL_TITLE");
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentTransaction ft = this.getSupportFragmentManager()
                .beginTransaction();
        // The fragment is created by class name through reflection, so the string must name an
        // existing fragment class.
        Fragment newFragment = Fragment
                .instantiate(this,
                        "com.cisco.androidcisco.ui.fragment.VideoTabFragment",
                        b);
        ft.replace(R.id.fragment_container, newFragment);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;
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
}
