/*
 * Hosts the settings screen. The toolbar is titled with the TYPE_CONTENT extra, and on a fresh
 * start SettingsAppFragment is placed in R.id.fragment_container with all of the intent's extras.
 * Each resume ends a logged-in session whose token fails validation, and Up finishes the activity.
 */
package com.cisco.androidcisco.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.ui.fragment.SettingsAppFragment;
import com.cisco.androidcisco.utils.Login;
import com.cisco.androidcisco.utils.Logout;

/**
 * Hosts SettingsAppFragment (font size, About) with the launching intent's extras: TYPE_CONTENT
 * (the title) and ID (the settings channel). The fragment sets the title itself.
 */
public class SettingsAppActivity extends AppCompatActivity {

	@Override
	public void onResume() {
		super.onResume();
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

		// Missing extras give an empty Bundle, so the title is null and the fragment gets empty
		// arguments.
		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		getSupportActionBar().setTitle(extras.getString(SettingsAppFragment.BUNDLE_OPTIONS_TYPE_CONTENT));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Only a fresh start builds the fragment; after recreation the fragment manager restores
		// it.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment fragment = Fragment.instantiate(this, SettingsAppFragment.class.getName(), extras);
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
