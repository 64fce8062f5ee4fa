/*
 * Shows the notification message list by hosting a push fragment, titled by a fixed string, under
 * a toolbar with an Up arrow. The fragment is put in place in onCreate and created again on every
 * resume, so the list is rebuilt each time the screen comes to the foreground.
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

public class PushListActivity extends AppCompatActivity {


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

        // A new fragment replaces the current one on every resume, including the first, right
        // after onCreate; commitAllowingStateLoss avoids the exception commit would throw after
        // the state is saved.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        args.putString("TITLE", "Notification Messages");
        Fragment menuFragment = Fragment.instantiate(PushListActivity.this, "com.cisco.androidcisco.ui.fragment.PushFragment", args);

        ft.replace(R.id.fragment_container, menuFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        getSupportActionBar().setTitle("Notification Messages");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This first fragment is replaced again when onResume runs.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Bundle args = new Bundle();
        args.putString("TITLE", "Notification Messages");
        Fragment menuFragment = Fragment.instantiate(PushListActivity.this, "com.cisco.androidcisco.ui.fragment.PushFragment", args);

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
