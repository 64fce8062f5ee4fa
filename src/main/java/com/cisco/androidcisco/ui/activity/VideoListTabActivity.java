/*
 * Hosts VideoListTabFragment under a toolbar titled with the CHANNEL_TITLE extra, handing the
 * whole intent bundle to the fragment as its arguments. onStart reports the screen to GAManager
 * under that title. onResume logs the session out when the user is logged in but
 * Login.validateToken fails. The toolbar's home button finishes the activity.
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
import com.cisco.androidcisco.utils.Login;
import com.cisco.androidcisco.utils.Logout;

public class VideoListTabActivity extends AppCompatActivity {
    @Override
    protected void onStart() {
        super.onStart();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            GAManager.SendCurrentView(this, bundle.getString("VideoListActivity.CHANNEL_TITLE"));
        }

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
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        this.supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setSupportProgressBarIndeterminateVisibility(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Bundle bundle = getIntent().getExtras();
        // The extras are read here without the null check that onStart makes, so the activity must
        // be started with them.
        String title = bundle
                .getString("VideoListActivity.CHANNEL_TITLE");
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentTransaction ft = this.getSupportFragmentManager()
                .beginTransaction();
        // The fragment is created from its class name, so a rename of that class must be made in
        // this string too.
        Fragment newFragment = Fragment
                .instantiate(this,
                        "com.cisco.androidcisco.ui.fragment.VideoListTabFragment",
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
