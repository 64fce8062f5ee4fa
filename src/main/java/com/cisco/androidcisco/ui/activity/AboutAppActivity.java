/*
 * onCreate reads the title and channel id extras, replaces the default terms and privacy links
 * with the channel's values when they are present, and fills the year and version texts; both link
 * texts open HtmlActivity with their URL. onStart reports the screen to GAManager under the title.
 * onResume logs the session out when the user is logged in but Login.validateToken fails.
 */
package com.cisco.androidcisco.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.utils.GlobalSettings;
import com.cisco.androidcisco.utils.Login;
import com.cisco.androidcisco.utils.Logout;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * The phone's About screen (the tablet shows the same in SettingPrefDialog's About panel): year,
 * "Version x", and the terms of use and privacy links. Extras: TYPE_CONTENT (the title) and ID
 * (the settings channel, whose data is the menu's "about" object with termsOfUse and
 * privatePolicies). A link opens in HtmlActivity.
 */
public class AboutAppActivity extends AppCompatActivity {
	public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";
	public static final String BUNDLE_OPTIONS_ID = "ID";

	private String typeContent;
	/**
	 * Defaults used when the channel data gives no link of its own.
	 */
	private String termsUrl = GlobalSettings.ABOUT_APP_TERMS;
	private String privacyUrl = GlobalSettings.ABOUT_APP_PRIVACY;

	@Override
	public void onResume() {
		super.onResume();
		if (Login.IsLogin(this)) {
			if (!Login.validateToken(this)) {
				Logout logout = new Logout(getApplicationContext());
				logout.doSessionLogout();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs after onCreate, so typeContent already holds the title extra; it is null when the
		// extra is missing.
		GAManager.SendCurrentView(this, typeContent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_app);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		typeContent = getIntent().getStringExtra(BUNDLE_OPTIONS_TYPE_CONTENT);
		getSupportActionBar().setTitle(typeContent);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		loadLinks(getIntent().getStringExtra(BUNDLE_OPTIONS_ID));

		((TextView) findViewById(R.id.tv_about_year)).setText(new SimpleDateFormat("yyyy").format(new Date()));
		String versionName = null;
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_version_1)).setText("Version " + versionName);

		findViewById(R.id.tv_about_terms).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped text itself becomes the HtmlActivity title, so the label shown in the
				// layout is also what the next screen shows.
				openLink(termsUrl, ((TextView) v).getText().toString());
			}
		});
		findViewById(R.id.tv_about_privacy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLink(privacyUrl, ((TextView) v).getText().toString());
			}
		});
	}

	/** Takes the links from the settings channel's data; a missing channel or key keeps the defaults. */
	private void loadLinks(String channelId) {
		try {
			Channel channel = new Channel();
			// Integer.valueOf throws on a null or non-numeric id, and the catch then keeps both
			// defaults.
			channel.setId(Integer.valueOf(channelId));
			channel = channel.getChannelByID(getContentResolver());
			JSONObject json = new JSONObject(channel.getData());
			// optString returns "" for an absent key, so only a present, non-empty value replaces
			// a default; for example {"termsOfUse":"","privatePolicies":"x"} changes only
			// privacyUrl.
			if (!json.optString("termsOfUse").equals(""))
				termsUrl = json.getString("termsOfUse");
			if (!json.optString("privatePolicies").equals(""))
				privacyUrl = json.getString("privatePolicies");
		} catch (Exception e) {
		}
	}

	private void openLink(String url, String title) {
		Intent i = new Intent(this, HtmlActivity.class);
		i.putExtra("URL", url);
		i.putExtra("NAME", title);
		// The URL doubles as the ID extra, and IS_SHARE is always true for these two pages.
		i.putExtra("ID", url);
		i.putExtra("TYPE_CONTENT", typeContent);
		i.putExtra("IS_SHARE", true);
		startActivity(i);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
