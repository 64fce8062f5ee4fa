/*
 * Activity that either creates the first passcode or unlocks with the stored one, depending on the
 * first-time flag from PassCodeUtils. Digits typed into mPassCodeEditText repaint four dot images,
 * and a four-character entry goes to validatePassCode. In set-up mode the entry is taken twice and
 * saved only when both match; in unlock mode it is compared with the stored passcode. Success
 * returns RESULT_OK with a true match flag to the caller. Back goes to the home screen, and the
 * forgot link logs out and restarts the app.
 */
package com.cisco.dft.oauth.passcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.dft.oauth.activities.R;
import com.cisco.dft.oauth.utils.AuthUtils;
import com.cisco.dft.oauth.utils.GetIds;

/**
 * Touches on the dots refocus the input; clicks come only from the forgot-passcode link.
 */
public class Passcode extends Activity implements TextWatcher,
		View.OnTouchListener, View.OnClickListener {

	private ImageView mImageViewOne;
	private ImageView mImageViewTwo;
	private ImageView mImageViewThree;
	private ImageView mImageViewFour;
	private EditText mPassCodeEditText;
	private int mEnterAnimation, mExitAnimation;
	private TextView mTextViewHeader, mTextViewForgotPasscode;
	private int mDrawableGray, mDrawableWhite;
	private String mPackageName;

	/**
	 * Selects set-up versus unlock in validatePassCode; onCreate reads it from preferences, and
	 * after recreation the saved bundle overwrites it.
	 */
	private boolean mIsFirstTimeUser = true;
	/**
	 * First set-up entry; while it is empty, the next four digits count as the first entry.
	 */
	private String savedPassCode = "";
	/**
	 * Second set-up entry, compared with savedPassCode.
	 */
	private String confirmedPassCode = "";

	private ImageView[] imageViews = new ImageView[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPackageName = getPackageName();
		setContentView(GetIds.getResourseIdByName(mPackageName, "layout",
				"layout_passcode"));

		bindViews();
		getExtras();
		initListeners();
	}

	private void bindViews() {
		mTextViewHeader = (TextView) findViewById(GetIds.getResourseIdByName(mPackageName, "id", "id_textview_head"));
		mImageViewOne = (ImageView) findViewById(GetIds.getResourseIdByName(mPackageName, "id", "id_imageview_one"));
		mImageViewTwo = (ImageView) findViewById(GetIds.getResourseIdByName(mPackageName, "id", "id_imageview_two"));
		mImageViewThree = (ImageView) findViewById(GetIds.getResourseIdByName(mPackageName, "id", "id_imageview_three"));
		mImageViewFour = (ImageView) findViewById(GetIds.getResourseIdByName(mPackageName, "id", "id_imageview_four"));
		mTextViewForgotPasscode = (TextView) findViewById(GetIds.getResourseIdByName(mPackageName, "id", "id_textview_forgot_passcode"));
		mPassCodeEditText = (EditText) findViewById(GetIds.getResourseIdByName(mPackageName, "id", "id_edittext_focus"));

		mEnterAnimation = GetIds.getResourseIdByName(mPackageName, "anim", "screen_hide_to_bottom");
		mExitAnimation = GetIds.getResourseIdByName(mPackageName, "anim", "screen_appear_from_top");

		mDrawableGray = R.drawable.edittext_round_gray;
		mDrawableWhite = R.drawable.edittext_round_white;

		imageViews[0] = mImageViewOne;
		imageViews[1] = mImageViewTwo;
		imageViews[2] = mImageViewThree;
		imageViews[3] = mImageViewFour;

	}

	private void getExtras() {
		// Defaults to true while no passcode has been saved; in that mode the forgot link is
		// hidden.
		mIsFirstTimeUser = PassCodeUtils.getFirstTimeUserFlag(this);
		if (mIsFirstTimeUser) {
			mTextViewHeader.setText(PassCodeConstants.MSG_SET_PASSCODE);
			mTextViewForgotPasscode.setVisibility(View.GONE);
		} else {
			mTextViewHeader.setText(PassCodeConstants.MSG_ENTER_PASSWORD);
			mTextViewForgotPasscode.setVisibility(View.VISIBLE);
		}
	}

	private void initListeners() {
		mPassCodeEditText.addTextChangedListener(this);
		mImageViewOne.setOnTouchListener(this);
		mImageViewTwo.setOnTouchListener(this);
		mImageViewThree.setOnTouchListener(this);
		mImageViewFour.setOnTouchListener(this);
		mTextViewForgotPasscode.setOnClickListener(this);
	}

	/**
	 * The empty setText re-enters afterTextChanged, which repaints but does not validate.
	 */
	private void clearEdit() {
		mPassCodeEditText.setText("");
		fillPassCodeColors("");
	}

	/**
	 * Gray for each typed digit and white for the rest; for example, "123" gives three gray dots
	 * and one white.
	 */
	private void fillPassCodeColors(String passCode) {
		int count = passCode.length();
		for (int i = 0; i < imageViews.length; i++) {
			if (i < count) {
				imageViews[i].setBackgroundResource(mDrawableGray);
			} else {
				imageViews[i].setBackgroundResource(mDrawableWhite);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Closes this screen and opens the home screen, so back leaves the app instead of showing
		// the activity underneath.
		finish();
		showHome();
	}
	
	/**
	 * HOME category with NEW_TASK starts the launcher in its own task.
	 */
	private void showHome(){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Hands the match flag back under KEY_PASSCODE_MATCH_FLAG with RESULT_OK, sets the close
	 * animation and finishes.
	 */
	private void setResult(boolean isPassCodeMatched) {
		Intent intent = new Intent();
		intent.putExtra(PassCodeConstants.KEY_PASSCODE_MATCH_FLAG,
				isPassCodeMatched);
		setResult(RESULT_OK, intent);
		overridePendingTransition(mEnterAnimation, mExitAnimation);
		finish();
	}

	/**
	 * Logs out and restarts from the package launch intent; NEW_TASK is needed when starting from
	 * the application context, and CLEAR_TASK wipes the current task.
	 */
	private void showApplicationLauncherActivity() {
		Context ctx = getApplicationContext();
		AuthUtils.doLogOut(ctx);
		PackageManager pm = ctx.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(ctx.getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ctx.startActivity(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		// The flag and header are saved so the mode and prompt survive recreation; the code is
		// saved only after a first set-up entry.
		bundle.putBoolean("flag", mIsFirstTimeUser);
		bundle.putString("textviewheader", mTextViewHeader.getText().toString());
		if (savedPassCode.length() != 0) {
			bundle.putString("code", savedPassCode);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			String val = savedInstanceState.getString("code");
			// onCreate has already read the flag from preferences; the bundle value replaces it.
			mIsFirstTimeUser = savedInstanceState.getBoolean("flag");

			String enteredPasscode = savedInstanceState
					.getString("textviewheader");
			mTextViewHeader.setText(enteredPasscode);

			// Replaying the saved first entry rebuilds set-up state: the new instance has an empty
			// savedPassCode, so validatePassCode("1234") stores it again and shows the re-enter
			// prompt.
			if (val != null && val.length() > 0) {
				fillPassCodeColors(val);
				if (val.length() == imageViews.length) {
					validatePassCode(val);
				}
			}
		}
	}

	/**
	 * Set-up example: 1234 then 1234 saves and returns true. 1234 then 1243 clears both entries
	 * and shows the mismatch prompt, so the next entry counts as a first entry again. Unlock
	 * compares with the stored passcode, ignoring case, and either returns true or shows the
	 * invalid prompt for another try.
	 */
	private void validatePassCode(String enteredPassCode) {
		if (mIsFirstTimeUser) {
			if (savedPassCode.length() == 0) {
				savedPassCode = enteredPassCode;
				mTextViewHeader.setText(PassCodeConstants.MSG_RE_ENTER_PASSWORD);
				clearEdit();
			} else {
				confirmedPassCode = enteredPassCode;
				if (savedPassCode.equalsIgnoreCase(confirmedPassCode)) {
					savePassCodeInfo(confirmedPassCode);
				} else {
					savedPassCode = "";
					confirmedPassCode = "";
					mTextViewHeader.setText(PassCodeConstants.MSG_DID_NOT_MATCH);
					clearEdit();
				}
			}
		} else {
			String lastEnteredPassCode = PassCodeUtils.getPassCode(this);
			if (enteredPassCode.equalsIgnoreCase(lastEnteredPassCode)) {
				setResult(true);
			} else {
				mTextViewHeader.setText(PassCodeConstants.MSG_INVALID);
				clearEdit();
			}
		}
	}

	/**
	 * Persists the passcode and clears the first-time flag before returning success, so later
	 * launches open in unlock mode.
	 */
	private void savePassCodeInfo(String enteredPassCode) {
		PassCodeUtils.savePassCode(this, enteredPassCode);
		PassCodeUtils.setFirstTimeUserFlag(this, false);
		setResult(true);
	}

	@Override
	public void afterTextChanged(Editable passCodeEditable) {
		fillPassCodeColors(passCodeEditable.toString());
		if (passCodeEditable.toString().length() == imageViews.length) {
			validatePassCode(passCodeEditable.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			v.performClick();
			break;

		default:
			break;
		}
		mPassCodeEditText.requestFocus();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refocuses the input and requests the keyboard each time the screen resumes.
		mPassCodeEditText.requestFocus();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public void onClick(View v) {
		dismissKeyboard();
		showApplicationLauncherActivity();
	}
	
	private void dismissKeyboard(){
		// Toggles the soft keyboard through the system InputMethodManager.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
	}

}
