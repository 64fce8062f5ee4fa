/*
 * Shows one feed found by search through RssFeedListFragment. The fragment gets the synthetic
 * parent id, the title, the feed URL, the type "Search" and false. Stored rows under that parent
 * id are deleted before the fragment is added on a fresh start, and again in onDestroy only when
 * the activity is finishing. As a result, a rotation keeps the loaded items while leaving the
 * screen clears them.
 */
package com.cisco.androidcisco.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.ui.fragment.RssFeedListFragment;
import com.cisco.androidcisco.utils.Login;
import com.cisco.androidcisco.utils.Logout;

/**
 * One RSS/Atom feed opened from a search result: extras "news_url" (the feed) and "NAME" (the
 * title). The feed has no channel row, so its items are stored under the synthetic parent id
 * SEARCH_FEED_PARENT_ID, whose rows are removed when the screen opens and when it finishes.
 */
public class RssActivity extends AppCompatActivity {
    public static final String BUNDLE_OPTIONS_URL = "news_url";
    public static final String BUNDLE_OPTIONS_NAME = "NAME";
    /**
     * Used both in the fragment's arguments and in the delete selection; the clean-up only reaches
     * the feed's rows while both use this one value.
     */
    public static final String SEARCH_FEED_PARENT_ID = "-1000";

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

        // Missing extras give an empty Bundle, so the title and URL become null rather than
        // failing.
        Bundle b = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String title = b.getString(BUNDLE_OPTIONS_NAME);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            // Cleared before the fragment is added, so rows left from an earlier search feed are
            // not listed under this one.
            deleteFeedItems();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, RssFeedListFragment.newInstance(SEARCH_FEED_PARENT_ID, title,
                    b.getString(BUNDLE_OPTIONS_URL), "Search", false));
            ft.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is destroyed only to be recreated, so the rows
        // survive a configuration change and are removed only on a real exit.
        if (isFinishing())
            deleteFeedItems();
    }

    private void deleteFeedItems() {
        // A failed delete is printed and swallowed, so neither opening nor closing the screen
        // fails because of it.
        try {
            getContentResolver().delete(CiscoContract.Channels.CONTENT_URI,
                    NewsProvider.createFullColumnName("channels", "parent_id") + " = ?",
                    new String[]{SEARCH_FEED_PARENT_ID});
        } catch (Exception e) {
            e.printStackTrace();
        }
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
