/*
 * Base activity that puts the app behind passcode or fingerprint screens. onPause and onStop turn
 * the passcode on when the app goes to the background, and onStop also records the background
 * time. onResume asks PassCodeUtils whether a lock screen is needed and opens one with request
 * code 1. onActivityResult then reopens the passcode screen for a second multi-user entry, sends
 * the task to the back on a mismatch, or turns the passcode off on a match. The static isRelaunch
 * flag makes the resume that follows a second-user relaunch skip the lock check until onStop
 * clears it.
 */
package com.cisco.dft.oauth.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cisco.dft.oauth.fingerprint.FingerPrintAuthentication;
import com.cisco.dft.oauth.fingerprint.FingerPrintUtils;
import com.cisco.dft.oauth.passcode.PassCodeUtils;
import com.cisco.dft.oauth.passcode.Passcode;
import com.cisco.dft.oauth.utils.GetIds;

public class SecurityActivity extends Activity{
    /**
     * Static, so one value is shared by every SecurityActivity instance in the process.
     */
    static boolean isRelaunch = false;
    private Context mCtx;
    private int mEnterAnimation;
    private int mExitAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the PassCodeUtils calls in onResume, onStop and the screen helpers.
        mCtx = getApplicationContext();

    }
    @Override
    protected void onPause() {
        super.onPause();
        if(PassCodeUtils.isApplicationSentToBackground(this)){
            PassCodeUtils.enablePasscode(this, true,"OnPause");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while isRelaunch is true, so the resume after a result does not open a second
        // lock screen beside the one started in onActivityResult.
        if (!isRelaunch) {
            if(PassCodeUtils.requiresPassCodeScreen(mCtx)){
                showPasscodeScreen("onresume"); 
                PassCodeUtils.showPasscode = false;
            }else{
                PassCodeUtils.enablePasscode(this, false,"OnResume");
            }
        }
    }
    @Override
    protected void onStop() {
        boolean isSent = PassCodeUtils.isApplicationSentToBackground(mCtx);
        // Passes whether the app left the foreground. onBackPressed passes true unconditionally.
        PassCodeUtils.setBackgroundTime(mCtx, isSent);    	
        if(isSent){
            PassCodeUtils.enablePasscode(this, true,"OnResume");
        }    	
        // Cleared here so that the next resume after a stop checks the lock again.
        isRelaunch = false;
        super.onStop();
    }

    private void showPasscodeScreen(String val){
        boolean passcodeStatus = PassCodeUtils.isPasscodeEnabled(this);
        boolean isPasscodeConfigured = PassCodeUtils.isPassCodeConfigured(mCtx);
        // When this starts the passcode screen, the branch below only runs to put the fingerprint
        // screen over it. Both use request code 1.
        if(PassCodeUtils.isMultiSecurityEnabled(mCtx) && PassCodeUtils.getFirstTimeMultiUserFlag(mCtx)){
            //multi security enabled and first time: open passcode screen
            showPassCodeActivity(); 
            PassCodeUtils.setFirstTimeMultiUserFlag(mCtx, false);
            if(!FingerPrintUtils.isShowFingerPrintScreen(mCtx))
                return;
        }
        // When both apply, the fingerprint screen takes precedence. The passcode screen is shown
        // only if a passcode is configured.
        if(passcodeStatus){
            if(FingerPrintUtils.isShowFingerPrintScreen(mCtx)){
                showFingerPrintScreen();
            }else{
                if(isPasscodeConfigured){
                    showPassCodeActivity();
                }
            }
        }
    }
    private void showPassCodeActivity(){
        // Both launch helpers use this same pair of animations, looked up by name in the running
        // package.
        mEnterAnimation = GetIds.getResourseIdByName(getPackageName(),"anim", "screen_hide_to_top");
        mExitAnimation = GetIds.getResourseIdByName(getPackageName(),"anim", "screen_appear_from_bottom");
        Intent passcodeIntent = new Intent(this, Passcode.class);
        startActivityForResult(passcodeIntent, 1);
        overridePendingTransition(mEnterAnimation, mExitAnimation);
    }
    private void showFingerPrintScreen(){
        mEnterAnimation = GetIds.getResourseIdByName(getPackageName(),"anim", "screen_hide_to_top");
        mExitAnimation = GetIds.getResourseIdByName(getPackageName(),"anim", "screen_appear_from_bottom");
        Intent passcodeIntent = new Intent(this, FingerPrintAuthentication.class);
        startActivityForResult(passcodeIntent, 1);
        overridePendingTransition(mEnterAnimation, mExitAnimation);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is shared by the passcode and fingerprint screens, so both results are
        // handled here alike.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Missing extras default to false. A result without them therefore counts as a
                // mismatch and sends the task to the back.
                boolean passwordMatchFlag = data.getBooleanExtra("Passcode Match Flag", false);
                isRelaunch = data.getBooleanExtra("First Time Multi User", false);
                if(isRelaunch){
                    //open another screen to get password from second user
                    showPassCodeActivity(); 
                }else{
                    if(!passwordMatchFlag){
                        // Moves the whole task to the background instead of finishing, and leaves
                        // the passcode enabled.
                        moveTaskToBack(true);
                    }else{
                        PassCodeUtils.enablePasscode(this, false,"On Actresult");
                    }
                }
            }
        }
    }
    @Override
    public void onBackPressed() {
        // A back press records background time as if the app had been sent away, so the time away
        // is measured from here.
        PassCodeUtils.setBackgroundTime(getApplicationContext(), true);
        super.onBackPressed();
    }    
}
