/*
 * Hosts HomeVideoFragment under a toolbar titled from the "NAME" extra and hands the fragment the
 * activity's whole extras bundle. On resume, a logged-in user with an invalid token is logged out,
 * and Up closes the activity.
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

public class HomeVideoActivity extends AppCompatActivity {

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Session check runs on every resume, so an expired token is caught even when returning
		// from another screen.
		if (Login.IsLogin(this)) {
			if (!Login.validateToken(this)) {

				Logout logout = new Logout(this.getApplicationContext());

				logout.doSessionLogout();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toolbar);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras; with none, getExtras returns null and this line
		// throws.
		String title = extras.getString("NAME");

		getSupportActionBar().setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment's arguments are the same bundle, so any extra given to the activity reaches
		// HomeVideoFragment.
		Fragment fragment = Fragment.instantiate(this, "com.cisco.androidcisco.ui.fragment.HomeVideoFragment", extras);
		ft.replace(R.id.fragment_container, fragment);
		ft.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

}
