/*
 * Opens the product list of one channel. The toolbar shows the channel title. On a fresh start,
 * ProductsFragment is placed in R.id.fragment_container with a new argument Bundle built from
 * three of the intent's extras. Each resume ends a logged-in session whose token fails validation,
 * and the Up arrow finishes the activity.
 */
package com.cisco.androidcisco.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.ui.fragment.ProductsFragment;
import com.cisco.androidcisco.utils.Login;
import com.cisco.androidcisco.utils.Logout;

/**
 * Phone twin of ProductsTabActivity: hosts ProductsFragment with the channel id (a numeric string
 * extra, handed on as an int), title and content type of the launching intent.
 */
public class ProductsActivity extends AppCompatActivity {
    /**
     * These keys are ProductsFragment's own, so callers and the fragment share one set of names.
     * The id is read here as a String but passed on to the fragment as an int.
     */
    public static final String BUNDLE_OPTIONS_CHANNEL_ID = ProductsFragment.BUNDLE_OPTIONS_CHANNEL_ID;
    public static final String BUNDLE_OPTIONS_CHANNEL_TITLE = ProductsFragment.BUNDLE_OPTIONS_CHANNEL_TITLE;
    public static final String BUNDLE_OPTIONS_TYPE_CONTENT = ProductsFragment.BUNDLE_OPTIONS_TYPE_CONTENT;

    @Override
    public void onResume() {
        super.onResume();
        if (Login.IsLogin(this))
            if (!Login.validateToken(this)) {
                Logout logout = new Logout(getApplicationContext());
                logout.doSessionLogout();
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // No empty Bundle is used here, so the intent must carry extras. The channel id must also
        // be a numeric string, since Integer.parseInt throws NumberFormatException otherwise; for
        // example, "42" becomes 42.
        Bundle b = getIntent().getExtras();
        String channelTitle = b.getString(BUNDLE_OPTIONS_CHANNEL_TITLE);
        String channelId = b.getString(BUNDLE_OPTIONS_CHANNEL_ID);

        // The title is set on every creation, including recreation, because the action bar does
        // not keep it.
        getSupportActionBar().setTitle(channelTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only a fresh start builds the fragment; after recreation the restored fragment keeps the
        // arguments it was first given.
        if (savedInstanceState == null) {
            Bundle fragmentBundle = new Bundle();
            // ProductsFragment reads the id with getInt.
            fragmentBundle.putInt(BUNDLE_OPTIONS_CHANNEL_ID, Integer.parseInt(channelId));
            fragmentBundle.putString(BUNDLE_OPTIONS_CHANNEL_TITLE, channelTitle);
            fragmentBundle.putString(BUNDLE_OPTIONS_TYPE_CONTENT, b.getString(BUNDLE_OPTIONS_TYPE_CONTENT));

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment = Fragment.instantiate(this, ProductsFragment.class.getName(), fragmentBundle);
            ft.replace(R.id.fragment_container, fragment);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes the activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
