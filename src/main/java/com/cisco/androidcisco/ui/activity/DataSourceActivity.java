/*
 * Shows DataSourceFragment under a toolbar titled with the "DataSourceFragment.CHANNEL_TITLE"
 * extra, passing the activity's whole extras bundle to the fragment as its arguments. On each
 * resume a signed-in user whose token no longer validates is logged out, and the home button
 * finishes the activity.
 */
package com.cisco.androidcisco.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.utils.Login;
import com.cisco.androidcisco.utils.Logout;

public class DataSourceActivity extends AppCompatActivity {	
	
	@Override
	protected void onStart() {
		super.onStart();		
	}

	@Override
    public void onResume() {
		super.onResume();		
		if (Login.IsLogin(DataSourceActivity.this)) {
			if (!Login.validateToken(DataSourceActivity.this)) {// if token expired, do logout
				Logout logout = new Logout(getApplicationContext());
				logout.doSessionLogout();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);							
		setContentView(R.layout.toolbar);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);        

        setSupportActionBar(mToolbar);
				
        // The extras must be present, as the title lookup reads them directly.
        Bundle args = getIntent().getExtras();
        
        String title = args.getString("DataSourceFragment.CHANNEL_TITLE");
        
        getSupportActionBar().setTitle(title);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		        
        FragmentManager fm;  
        FragmentTransaction ft;        
        Fragment currentFragment;
                
        fm = getSupportFragmentManager();  
        ft = fm.beginTransaction();
        // Built by class name, with the unchanged extras as its arguments.
        currentFragment = Fragment.instantiate(this, "com.cisco.androidcisco.ui.fragment.DataSourceFragment", args);
        ft.replace(R.id.fragment_container, currentFragment); // Replace whatever in the fragment_container view with this fragment, 
        ft.commit(); // Commit the transaction
		
	}
		
			
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

}
