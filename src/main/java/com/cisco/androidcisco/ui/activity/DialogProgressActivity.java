/*
 * Shows the progress layout as a dialog-style activity; there is no logic, so nothing in it ever
 * finishes the activity.
 */
package com.cisco.androidcisco.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.cisco.androidcisco.R;

/**
 * The Class DialogProgressActivity.
 */
public class DialogProgressActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_progress);		
	}

}
