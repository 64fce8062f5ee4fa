/*
 * Lets the user pick an app font size from a radio group stored in "cisco_settings". Checking a
 * button saves its label under "app_font_size" and its child index under KEY_RADIOBUTTON_INDEX.
 * onCreate restores the saved index, and onResume logs out an expired session.
 */
package com.cisco.androidcisco.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.utils.Login;
import com.cisco.androidcisco.utils.Logout;

public class FontSizePreferenceActivity extends AppCompatActivity {
	
	SharedPreferences mSettings;
	RadioGroup radioGroup;
	/**
	 * Stores a child position, not a view id, so it depends on the button order in the layout.
	 */
	final String KEY_RADIOBUTTON_INDEX = "SAVED_RADIO_BUTTON_INDEX";
	
	@Override
	protected void onStart() {
		super.onStart();
		GAManager.SendCurrentView(this, getResources().getString(R.string.title_activity_font_size));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (Login.IsLogin(this)) {
			// A logged-in user whose token no longer validates gets a session logout when the
			// screen resumes.
			if (!Login.validateToken(this)) {

				Logout logout = new Logout(getApplicationContext());
				logout.doSessionLogout();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_font_size);

		AppBarLayout abl = (AppBarLayout) findViewById(R.id.container_toolbar);
		abl.setVisibility(View.VISIBLE);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		
		setSupportActionBar(toolbar);
		
		getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_font_size));
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);	
		
		mSettings = getSharedPreferences("cisco_settings", 0);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);		
		// Registered before LoadPreferences, so restoring the saved button fires the listener and
		// rewrites the same two values.
		radioGroup.setOnCheckedChangeListener(radioGroupOnCheckedChangeListener);		
		LoadPreferences();	
		
	}
	
	RadioGroup.OnCheckedChangeListener radioGroupOnCheckedChangeListener 
							= new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			RadioButton checkedRadioButton = (RadioButton)radioGroup.findViewById(checkedId);
			// The index is the button's position among the group's children; together with its
			// label, it is written asynchronously through apply.
			int checkedIndex = radioGroup.indexOfChild(checkedRadioButton);
		
			SharedPreferences.Editor editor = mSettings.edit();
			editor.putString("app_font_size", checkedRadioButton.getText().toString());
			editor.putInt(KEY_RADIOBUTTON_INDEX, checkedIndex);
			editor.apply();
			
		
		}
	};
	
	private void LoadPreferences() {

		if (mSettings.contains(KEY_RADIOBUTTON_INDEX)) {
			
			// The saved index must still name a RadioButton child; an index past the last child
			// makes getChildAt return null and the cast call fail.
			int savedRadioIndex = mSettings.getInt(KEY_RADIOBUTTON_INDEX, 0);
			((RadioButton)radioGroup.getChildAt(savedRadioIndex)).setChecked(true);
			
		}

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
