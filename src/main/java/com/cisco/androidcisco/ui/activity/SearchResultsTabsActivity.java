/*
 * Opens the search results screen. The toolbar title is the query, or the search string resource
 * when the query is null or empty. On a fresh start, SearchResultsTabsFragment is placed in
 * R.id.fragment_container with the intent's extras as its arguments. Each resume ends a logged-in
 * session whose token fails validation, and Up finishes the activity.
 */
package com.cisco.androidcisco.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.ui.fragment.SearchResultsTabsFragment;
import com.cisco.androidcisco.utils.Login;
import com.cisco.androidcisco.utils.Logout;

/**
 * Hosts SearchResultsTabsFragment (All content, and My bookmarks when saved items match) and hands
 * it the launching intent's extras unchanged: "query", "metadata", "is_show_bookmarks". The
 * fragment finds the TabLayout R.id.tabs in this activity's layout.
 */
public class SearchResultsTabsActivity extends AppCompatActivity {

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

        // The same Bundle serves as both the title source and the fragment's arguments. Without
        // extras an empty Bundle is used, which leads to the default title.
        Bundle fragmentBundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String query = fragmentBundle.getString(SearchResultsTabsFragment.BUNDLE_OPTIONS_GUERY);
        // Both null and "" fall back to R.string.search. A query of only spaces is not equal to
        // "", so it is shown as the title.
        if (query != null && !query.equals(""))
            getSupportActionBar().setTitle(query);
        else
            getSupportActionBar().setTitle(R.string.search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment = Fragment.instantiate(this, SearchResultsTabsFragment.class.getName(), fragmentBundle);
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
