/*
 * Hosts the RSS tabs fragment under a toolbar, titled from the launch extras, and hands the whole
 * extras bundle to the fragment as its arguments. It checks a logged-in user's token on each
 * resume, and Up closes the screen.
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

public class RssTabsActivity extends AppCompatActivity {


    @Override
    protected void onStart() {
        super.onStart();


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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Extras are required: the bundle is read without a null check.
        Bundle fragmentBundle = getIntent().getExtras();

        String channelTitle = fragmentBundle.getString("RssFragment.CHANNEL_TITLE");
        getSupportActionBar().setTitle(channelTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // The launching extras are passed on unchanged as the fragment's arguments.
        Fragment menuFragment = Fragment.instantiate(RssTabsActivity.this, "com.cisco.androidcisco.ui.fragment.RssTabsFragment", fragmentBundle);

        ft.replace(R.id.fragment_container, menuFragment);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue = false;
        // Up closes the screen; other items go to the default handling.
        switch (item.getItemId()) {
            //Respond to the action bar's Up/Home button
            case android.R.id.home: {
                finish();
                retValue = true;
                break;
            }
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }


}
