/*
 * Asks the user to log in again after the session expired. The dismiss button closes the dialog
 * and shows a long toast. The main button shows LoginDialog on large and extra-large screens and
 * otherwise opens MainActivity with isLogin set to true. onCreate also narrows the window to 70%
 * of the display's shorter side.
 */
package com.cisco.androidcisco.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.ui.dialog.LoginDialog;

/**
 * The Class DialogCookieActivity.
 */
public class DialogCookieActivity extends Activity{
	
	Button btn,btn_close;
	TextView tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_cookie);
		setTitle("Log in Expired");
		btn_close=(Button)findViewById(R.id.bt_dismiss);
		btn_close.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				finish();
				// finish() only schedules closing, so the toast still appears after this call.
				Toast.makeText(getBaseContext(),"You are logged out", Toast.LENGTH_LONG).show();
			}
		});
		
		btn=(Button)findViewById(R.id.bt_push);
		btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				
				// Large and extra-large screens log in through a dialog
				if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 3
						|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
					LoginDialog dialog = new LoginDialog(DialogCookieActivity.this);
				    dialog.show();
				} else {
					Intent i = new Intent(DialogCookieActivity.this, MainActivity.class);
			    	i.putExtra("isLogin", true);
			    	// This activity is not finished here, so it stays in the back stack under
			    	// MainActivity.
			    	DialogCookieActivity.this.startActivity(i);
				}
			}
		});
		// The width becomes 70% of the shorter side of the visible frame: both 1080x1920 and
		// 1920x1080 give 756 px, so rotation does not change it.
		Rect displayRectangle = new Rect();
	    Window window = getWindow();
	    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
	    WindowManager.LayoutParams params= getWindow().getAttributes();
	    if (displayRectangle.height() > displayRectangle.width()) {
	    	params.width = (int) (displayRectangle.width() * 0.7f);
	    } else {
	    	params.width = (int) (displayRectangle.height() * 0.7f);
	    }
	    getWindow().setAttributes(params);
	}

}
