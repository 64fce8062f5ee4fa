package com.cisco.androidcisco.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.service.AlarmReceiver;
import com.cisco.androidcisco.service.RegistrationIntentService;
import com.cisco.androidcisco.ui.fragment.MainFragment;
import com.cisco.androidcisco.ui.fragment.TutorialFragment;
import com.cisco.androidcisco.utils.Login;
import com.cisco.androidcisco.utils.Logout;

/**
 * The main shell: hosts MainFragment (toolbar, drawer and the content container
 * R.id.fragment_container). The extras pick the first screen: "isLogin" the log-in page,
 * "external" the deep-link target, otherwise home.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// After recreation the FragmentManager restores MainFragment itself.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			Fragment fragment;
			if (extras != null && extras.getBoolean("isLogin", false)) {
				fragment = MainFragment.newInstance(true);
			} else if (extras != null && extras.getBoolean("external", false)) {
				fragment = MainFragment.newInstance(1);
			} else {
				// "main_external" (deep link done) and a plain start open home.
				fragment = MainFragment.newInstance();
			}
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_container, fragment, MainFragment.TAG_NAME)
					.commit();
			// Registers the device with the push server (an update once it is registered).
			startService(new Intent(this, RegistrationIntentService.class));
			// Polls the data sources' unread counters (request type 10), sent at once as the
			// fragments send theirs; the drawer shows them on its next resume.
			sendBroadcast(new Intent(this, AlarmReceiver.class).putExtra(AlarmReceiver.REQUEST_TYPE, 10));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Login.IsLogin(this))
			if (!Login.validateToken(this)) {
				Logout logout = new Logout(getApplicationContext());
				logout.doSessionLogout();
			}
	}

	/**
	 * MainFragment's key listener closes the drawer and goes home first. What is left: the
	 * tutorial's web history, then leaving instead of popping the first content screen (which
	 * would leave an empty container), else the back stack.
	 */
	@Override
	public void onBackPressed() {
		Fragment content = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (content instanceof TutorialFragment && ((TutorialFragment) content).canGoBack()) {
			((WebView) content.getView().findViewById(R.id.webViewHome)).goBack();
			return;
		}
		if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
			finish();
		} else {
			super.onBackPressed();
		}
	}
}
