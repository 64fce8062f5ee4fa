/*
 * Hosts VideoListTabsFragment under a toolbar titled with the CHANNEL_TITLE extra, passing the
 * whole intent bundle as the fragment's arguments. onResume logs the session out when the user is
 * logged in but the token no longer validates, and the home button finishes the activity. Unlike
 * the single-tab screen, it sends no analytics view and requests no progress feature.
 */
package com.cisco.androidcisco.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.utils.Login;
import com.cisco.androidcisco.utils.Logout;

public class VideoListTabsActivity extends AppCompatActivity {
    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (Login.IsLogin(this))
            if (!Login.validateToken(this)) {
                Logout out = new Logout(getApplicationContext());
                out.doSessionLogout();
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Bundle bundle = getIntent().getExtras();
        // The extras are used without a null check, so the activity must be started with them.
        String title = bundle
                .getString("VideoListActivity.CHANNEL_TITLE");

        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentTransaction ft = this.getSupportFragmentManager()
                .beginTransaction();
        // The fragment is instantiated by class name, so this string must name the fragment's real
        // class.
        Fragment newFragment = Fragment
                .instantiate(this,
                        "com.cisco.androidcisco.ui.fragment.VideoListTabsFragment",
                        bundle);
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
