/*
 * Hosts the products tab fragment under a toolbar, passing the channel id, title and content type
 * from the launching intent. The fragment is created by class name with those arguments and put
 * into the fragment container. The screen sends its title as the tracked view, shows an Up arrow
 * that closes it, and checks a logged-in user's token on each resume.
 */
package com.cisco.androidcisco.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.utils.Login;
import com.cisco.androidcisco.utils.Logout;

public class ProductsTabActivity extends AppCompatActivity {
    /**
     * CHANNEL_ID arrives as a string extra but is forwarded to the fragment as an int.
     */
    public static final String BUNDLE_OPTIONS_CHANNEL_ID = "ProductsFragment.CHANNEL_ID";
    public static final String BUNDLE_OPTIONS_CHANNEL_TITLE = "ProductsFragment.CHANNEL_TITLE";
    public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";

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

        // Extras are required: b is used without a null check.
        Bundle b = getIntent().getExtras();
        GAManager.SendCurrentView(this, b.getString(BUNDLE_OPTIONS_CHANNEL_TITLE));
        String channelTitle = b.getString(BUNDLE_OPTIONS_CHANNEL_TITLE);
        String channelId = b.getString(BUNDLE_OPTIONS_CHANNEL_ID);


        getSupportActionBar().setTitle(channelTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Bundle fragmentBundle = new Bundle();
        // Integer.parseInt throws NumberFormatException if the id is not numeric, which stops
        // onCreate.
        fragmentBundle.putInt(BUNDLE_OPTIONS_CHANNEL_ID, Integer.parseInt(channelId));
        fragmentBundle.putString(BUNDLE_OPTIONS_CHANNEL_TITLE, channelTitle);
        fragmentBundle.putString(BUNDLE_OPTIONS_TYPE_CONTENT, b.getString(BUNDLE_OPTIONS_TYPE_CONTENT));

        // Instantiated by class name; the bundle becomes the fragment's arguments.
        Fragment menuFragment = Fragment.instantiate(ProductsTabActivity.this, "com.cisco.androidcisco.ui.fragment.ProductsTabFragment", fragmentBundle);

        // replace removes any fragment already in the container.
        ft.replace(R.id.fragment_container, menuFragment);
        ft.commit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue = false;
        switch (item.getItemId()) {
            //Respond to the action bar's Up/Home button
            case android.R.id.home: {
                finish();
                retValue = true;
                break;
            }
            default:
                // Items other than Up go to the default handling.
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }


}
