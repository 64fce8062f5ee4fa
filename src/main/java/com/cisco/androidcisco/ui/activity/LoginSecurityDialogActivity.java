package com.cisco.androidcisco.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cisco.androidcisco.ui.dialog.LoginDialog;

/**
 * A see-through host for LoginDialog, which finishes this activity when it is dismissed or the
 * log-in succeeds. The extras go to the dialog (the locked_* keys of a locked item).
 */
public class LoginSecurityDialogActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new LoginDialog(this, getIntent().getExtras()).show();
	}
}
