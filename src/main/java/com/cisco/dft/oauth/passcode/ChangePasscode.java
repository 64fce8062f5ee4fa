/*
 * Activity for changing the four-digit passcode: the user confirms the stored passcode, types a
 * new one, then types the new one again before it is saved. Digits go into mEditText, and
 * afterTextChanged repaints the four dot images. Once four characters are present,
 * afterTextChanged hands the entry to validatePassCode. The header text doubles as the state of
 * the flow, so each step is chosen by comparing the header with PassCodeConstants messages, and
 * savedPassCode holds the first new entry between steps. Instance-state callbacks carry the header
 * and savedPassCode across recreation, and the forgot-passcode link logs out and restarts the app
 * instead.
 */
package com.cisco.dft.oauth.passcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cisco.dft.oauth.activities.R;
import com.cisco.dft.oauth.utils.AuthUtils;
import com.cisco.dft.oauth.utils.GetIds;

/**
 * Implements TextWatcher for the passcode input and OnClickListener for the cancel button and the
 * forgot-passcode link.
 */
public class ChangePasscode extends Activity implements TextWatcher, View.OnClickListener {

    /**
     * Application context kept in a static field; it is set only when the forgot-passcode link
     * restarts the app.
     */
    private static Context mCtx;
    private EditText mEditText;
    private ImageView mImageViewOne;
    private ImageView mImageViewTwo;
    private ImageView mImageViewThree;
    private ImageView mImageViewFour;
    private Button mButtonCancel;
    /**
     * Animation resource ids looked up by name, applied by setResult when the screen closes.
     */
    private int mEnterAnimation, mExitAnimation;
    private RelativeLayout mRelative_layout_Cancel;
    private TextView mTextViewHeader, mTextViewForgotPasscode;
    private int mDrawableGray, mDrawableWhite;
    private String mPackageName;
    /**
     * First entry of the new passcode, kept until the re-entry is compared with it; it is emptied
     * again on a mismatch.
     */
    private String savedPassCode = "";


    /**
     * The four dot images in order; the array length of four is the passcode length that triggers
     * validation.
     */
    private ImageView[] imageViews = new ImageView[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPackageName = getPackageName();
        // The layout and the view ids below are resolved by name against the app package through
        // GetIds, not through R constants.
        setContentView(GetIds.getResourseIdByName(mPackageName, "layout", "layout_passcode"));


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
        mButtonCancel = (Button) findViewById(GetIds.getResourseIdByName(mPackageName, "id", "id_button_cancel"));
        mRelative_layout_Cancel = (RelativeLayout) findViewById(GetIds.getResourseIdByName(mPackageName, "id","id_relative_layout_cancel"));
        mTextViewForgotPasscode = (TextView) findViewById(GetIds.getResourseIdByName(mPackageName, "id", "id_textview_forgot_passcode"));
        mEditText = (EditText) findViewById(GetIds.getResourseIdByName(mPackageName, "id", "id_edittext_focus"));

        // Shows the cancel row so the user can abandon the change from this screen.
        mRelative_layout_Cancel.setVisibility(View.VISIBLE);

        // Focus on the edit text lets typed digits reach afterTextChanged.
        mEditText.requestFocus();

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
        // The opening header is the current-passcode prompt, which validatePassCode treats as the
        // check-the-old-passcode step; clearEdit then paints all four dots white.
        mTextViewHeader.setText(PassCodeConstants.MSG_CURRENT_PASSWORD);
        clearEdit();
    }


    private void initListeners() {
        mEditText.addTextChangedListener(this);
        mButtonCancel.setOnClickListener(this);
        mTextViewForgotPasscode.setOnClickListener(this);
    }

    /**
     * Setting empty text re-enters afterTextChanged with an empty string, which only repaints; the
     * explicit repaint gives the same white dots directly.
     */
    private void clearEdit() {
        mEditText.setText("");
        fillPassCodeColors("");
    }

    /**
     * Returns RESULT_OK with the match flag under KEY_PASSCODE_MATCH_FLAG, closes the screen and
     * applies the hide/appear animations; in this class it is called only from onBackPressed with
     * false.
     */
    private void setResult(boolean isPassCodeMatched) {
        Intent intent = new Intent();
        intent.putExtra(PassCodeConstants.KEY_PASSCODE_MATCH_FLAG, isPassCodeMatched);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(mEnterAnimation, mExitAnimation);
    }

    /**
     * Logs out through AuthUtils and relaunches the package's launch activity. NEW_TASK is
     * required when starting from the application context, and CLEAR_TASK removes the existing
     * task so the app restarts from its entry point.
     */
    private void showApplicationLauncherActivity() {
        mCtx = getApplicationContext();
        AuthUtils.doLogOut(mCtx);
        PackageManager pm = mCtx.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(mCtx.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mCtx.startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The header is saved because it encodes the current step; the code is stored only while a
        // first new entry is pending.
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

            String enteredPassword = savedInstanceState.getString("textviewheader");
            // In the re-enter step the stored code is the pending first entry, so it goes back
            // into savedPassCode, and val is blanked to skip repainting and validation.
            if (enteredPassword.equalsIgnoreCase(PassCodeConstants.MSG_RE_ENTER_PASSWORD)) {
                savedPassCode = val;
                val = "";
            }
            mTextViewHeader.setText(enteredPassword);

            // In other steps a stored code is repainted and, at four characters, replayed through
            // validatePassCode against the restored header.
            if (val != null && val.length() > 0) {
                fillPassCodeColors(val);
                if (val.length() == imageViews.length) {
                    validatePassCode(val);
                }
            }
        }
    }

    /**
     * Picks the step from the header. After the new-passcode or mismatch prompt, the entry is kept
     * and re-entry is requested. At re-entry the entry is compared with savedPassCode: a match
     * saves it, and a mismatch sends the user back to entering a new passcode. Under any other
     * header (current or invalid) the entry is checked against the stored passcode. Example:
     * stored 1234, entries 1234, 5678, 5678 give the new-passcode prompt, then the re-enter
     * prompt, then save and close. Comparisons ignore case.
     */
    private void validatePassCode(String enteredPassCode) {
        String text = mTextViewHeader.getText().toString().trim();
        // Stored passcode, or an empty string when none has been saved.
        String lastEnteredPassCode = PassCodeUtils.getPassCode(this);
        if (text.equalsIgnoreCase(PassCodeConstants.MSG_NEW_PASSCODE) || text.equalsIgnoreCase(PassCodeConstants.MSG_DID_NOT_MATCH)) {
            mTextViewHeader.setText(PassCodeConstants.MSG_RE_ENTER_PASSWORD);
            savedPassCode = enteredPassCode;
            clearEdit();
        } else if (text.equalsIgnoreCase(PassCodeConstants.MSG_RE_ENTER_PASSWORD)) {
            mTextViewForgotPasscode.setVisibility(View.GONE);
            if (savedPassCode.equalsIgnoreCase(enteredPassCode)) {
                clearEdit();
                savePassCodeInfo(enteredPassCode);
            } else {
                mTextViewHeader.setText(PassCodeConstants.MSG_DID_NOT_MATCH);
                savedPassCode = "";
                clearEdit();
            }
        } else if (enteredPassCode.equalsIgnoreCase(lastEnteredPassCode)) {
            mTextViewHeader.setText(PassCodeConstants.MSG_NEW_PASSCODE);
            mTextViewForgotPasscode.setVisibility(View.GONE);
            clearEdit();
        } else {
            mTextViewHeader.setText(PassCodeConstants.MSG_INVALID);
            clearEdit();
        }
    }

    /**
     * Persists the new passcode and clears the first-time flag so Passcode opens in unlock mode.
     * It then closes without setting a result.
     */
    private void savePassCodeInfo(String enteredPassCode) {
        PassCodeUtils.savePassCode(this, enteredPassCode);
        PassCodeUtils.setFirstTimeUserFlag(this, false);
        finish();
    }

    /**
     * Paints the first passCode.length() dots gray and the rest white; for example, "12" gives two
     * gray and two white, and any length above four leaves all four gray.
     */
    private void fillPassCodeColors(String passCode) {
        int count = passCode.length();
        for (int i = 0; i < 4; i++) {
            if (i < count) {
                imageViews[i].setBackgroundResource(mDrawableGray);
            } else {
                imageViews[i].setBackgroundResource(mDrawableWhite);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable passCodeEditable) {
        fillPassCodeColors(passCodeEditable.toString());
        if (passCodeEditable.toString().length() == imageViews.length) {
            validatePassCode(passCodeEditable.toString());
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refocuses the input and asks for the soft keyboard each time the screen returns, since
        // entry goes through the edit text.
        mEditText.requestFocus();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }


    @Override
    public void onClick(View v) {
        // Cancel closes the screen with no result; the forgot link hides the keyboard, logs out
        // and restarts the app.
        if (v == mButtonCancel) {
            finish();
        } else if (v == mTextViewForgotPasscode) {
            dismissKeyboard();
            showApplicationLauncherActivity();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(false);
    }

    private void dismissKeyboard(){
        // Toggles the soft keyboard through the system InputMethodManager.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }
}
