/*
 * Shows a fingerprint prompt dialog over its own screen and reports the outcome to the activity
 * that started it. onCreate requests the fingerprint permission and builds the dialog; once the
 * permission is granted, processAuthentication checks the lock screen and enrolled fingerprints,
 * generates a keystore key, initialises a cipher with it and starts listening. FpListener
 * callbacks update the dialog's icon and status text, and a recognised finger ends the activity
 * through setResult. The dialog's buttons lead either to logout and an app relaunch or, with
 * multi-security on, back to the caller asking for the passcode; the back key goes to the home
 * screen.
 */
package com.cisco.dft.oauth.fingerprint;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.dft.oauth.passcode.PassCodeUtils;
import com.cisco.dft.oauth.utils.AuthUtils;
import com.cisco.dft.oauth.utils.GetIds;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

@SuppressLint({"TrulyRandom", "NewApi"})
public class FingerPrintAuthentication extends Activity implements DialogInterface.OnCancelListener {

	// Matched in onRequestPermissionsResult to recognise the answer to the request made in
	// initiateObjects.
	private final static int FINGERPRINT_PERMISSION_REQUEST_CODE = 0;
	
	private Context mCtx;
 
	private TextView mTvFlDesc;
	
	private TextView mTvStatus;
	
	private ImageView mIvFpCion;
	
	private String TAG = "FingerPrint";
	
	private KeyStore mKeyStore;
	private KeyGenerator mKeyGenerator;
	private Cipher mCipher;
	
	private FingerprintManager mFingerprintManager;
	private KeyguardManager mKeyguardManager;
	private CancellationSignal mCancellationSignal;
	// Alias under which createKey stores the AES key and from which initCipher reads it back.
	private static final String KEY_NAME = "my_key";

	// Errors from onAuthenticationError are shown only while this is false; startListening resets
	// it for each new session.
	boolean mSelfCancelled;
	 
	private FpListener mFpListener;
	
	private String mPackageName;
	
	// Drawable ids resolved by name in showDialog; showError, the success callback and
	// mResetErrorTextRunnable switch the icon among them.
	private int ic_fp_40px;
	private int ic_fingerprint_error;
	private int ic_fingerprint_success;
	

	// Transition resources resolved in onCreate and applied by setResult when the activity closes.
	private int mEnterAnimation;
	private int mExitAnimation;
	AlertDialog dialog;
	// Label for the positive button, set in onCreate; it is empty unless multi-security is
	// enabled, and then the button is not added at all.
	String text_button_positive = "";
	private boolean isMultiSecurityEnabled = false;
	   /**
     * Stops listening for fingerprints.
     */
    public void stopListening() {
        // The signal is nulled after cancel, so a second call does nothing; startListening relies
        // on this to end any earlier session before starting one.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }
    
    private void showDialog(){
	     // Layout, view and drawable ids are looked up by name in the running package through
	     // GetIds.
	     dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog).create();
		    View v = View.inflate(getApplicationContext(), GetIds.getResourseIdByName(mPackageName,"layout","layout_fingerprint_dialog"), null);
		      
		     mIvFpCion = (ImageView) v.findViewById(GetIds.getResourseIdByName(mPackageName,"id","fingerprint_icon"));	
		     mTvFlDesc = (TextView) v.findViewById(GetIds.getResourseIdByName(mPackageName, "id", "fingerprint_description"));
		     mTvStatus = (TextView) v.findViewById(GetIds.getResourseIdByName(mPackageName, "id", "fingerprint_status"));
		     mTvFlDesc.setText(Constants.FP_DESC);
		     mTvStatus.setText(Constants.TOUCH_SENSOR);
		     mTvFlDesc.setTextColor(Color.BLACK);
		     mTvStatus.setTextColor(Color.BLACK); 
		      
		    ic_fp_40px = GetIds.getResourseIdByName(mPackageName,"drawable", "fingerprint");
		    ic_fingerprint_error = GetIds.getResourseIdByName(mPackageName,"drawable", "ic_fingerprint_error");
		    ic_fingerprint_success = GetIds.getResourseIdByName(mPackageName,"drawable", "ic_fingerprint_success");
		    mIvFpCion.setImageResource(ic_fp_40px);    
		    dialog.setView(v);
		    // Not cancelable, so back and outside touches never cancel it; the key listener below
		    // handles back instead.
		    dialog.setCancelable(false);
		    // Cancel abandons fingerprint sign-in: the dialog closes, the sensor stops, and
		    // showApplicationLauncherActivity logs out and restarts the app.
		    dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"CANCEL ", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					stopListening();
					showApplicationLauncherActivity();
				}
			});
		    
		    // Only with multi-security does the dialog offer a passcode route, which returns to
		    // the caller with isShowPasscode true.
		    if(isMultiSecurityEnabled){
		    	dialog.setButton(DialogInterface.BUTTON_POSITIVE,text_button_positive, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						stopListening();
						showError("Use Password");
						showSecurity();
					}
				});
		    }
		     
		     dialog.show(); 
		      
		     dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface arg0, int keyCode,
						                                     KeyEvent event) {
						    // Back records the background time for the passcode logic, stops the
						    // sensor and leaves for the home screen.
						    if(keyCode==KeyEvent.KEYCODE_BACK){
						    	PassCodeUtils.setBackgroundTime(getApplicationContext());
						         stopListening();
						         finish();
						         showHome();
						         dialog.dismiss();
						    }
						    // Returning true for every key consumes all key events, not only back.
						    return true;
						}
						});
    }
    
    private void showSecurity(){
    	if(isMultiSecurityEnabled){
    		// With multi-security the activity finishes asking the caller for the passcode;
    		// otherwise there is no fallback, so the user is logged out and the app restarted.
    		setResult(false,true);
    	}else{
    		showApplicationLauncherActivity();
    	}
    }
    
    private void showApplicationLauncherActivity(){
    	// Logs out first so the relaunched app starts signed out; NEW_TASK with CLEAR_TASK
    	// discards the existing task, including this activity.
    	AuthUtils.doLogOut(mCtx);
    	PackageManager pm = mCtx.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(mCtx.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mCtx.startActivity(intent);
    }

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run first: it sets mCtx, which isMultiSecurityEnabled below reads, and sends the
		// permission request whose answer starts authentication.
		initiateObjects();

		mPackageName = getPackageName();
		mCancellationSignal = new CancellationSignal();
		// Read before showDialog because it decides whether the positive button is added.
		isMultiSecurityEnabled = PassCodeUtils.isMultiSecurityEnabled(mCtx);
		
		text_button_positive = isMultiSecurityEnabled ? "USE PASSCODE" : "";
		showDialog();
       
		setContentView(GetIds.getResourseIdByName(mPackageName,"layout","layout_fingerprint"));

		mEnterAnimation = GetIds.getResourseIdByName(mPackageName,"anim","screen_hide_to_bottom");
		mExitAnimation = GetIds.getResourseIdByName(mPackageName,"anim","screen_appear_from_top");

		// It must exist before startListening hands it to authenticate, which only happens once
		// processAuthentication runs from the permission answer.
		mFpListener = new FpListener();

	 
	}

	@SuppressWarnings("deprecation")
	private void showError(CharSequence error) {
		// Cancelling any pending reset before reposting means the prompt returns
		// ERROR_TIMEOUT_MILLIS after the latest error: errors at 0 ms and 1000 ms reset at 2600
		// ms, not 1600 ms.
		mIvFpCion.setImageResource(ic_fingerprint_error);
		mTvStatus.setText(error); 
		mTvStatus.setTextColor(Color.RED);
		mTvStatus.removeCallbacks(mResetErrorTextRunnable);
		mTvStatus.postDelayed(mResetErrorTextRunnable,
				ERROR_TIMEOUT_MILLIS);
	} 

	private boolean isFingerprintAuthAvailable() {
		 return mFingerprintManager.isHardwareDetected()
			        && mFingerprintManager.hasEnrolledFingerprints();
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void startListening(FingerprintManager.CryptoObject cryptoObject) {
		// Without hardware or an enrolled finger this returns silently, leaving the dialog showing
		// its prompt with no sensor listening.
		if (!isFingerprintAuthAvailable()) {
			return;
		}
		// Ends any earlier session so only one authenticate call is active, then gives this one a
		// fresh signal that stopListening can cancel.
		stopListening();
		mCancellationSignal = new CancellationSignal();
		mSelfCancelled = false;

		mFingerprintManager.authenticate(cryptoObject, mCancellationSignal,0 /* flags */, mFpListener, null);
	}

	public class FpListener extends FingerprintManager.AuthenticationCallback {

		@Override
		public void onAuthenticationError(int errMsgId, CharSequence errString) {
			// Shows the system's error text unless the cancellation came from this activity.
			if (!mSelfCancelled) {
				showError(errString);

				mIvFpCion.postDelayed(new Runnable() {
					@Override
					public void run() {
					 
					}
				}, ERROR_TIMEOUT_MILLIS);
			}
		}

		@Override
		public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
			showError(helpString.toString());
		}

		@Override
		public void onAuthenticationFailed() {
			showError(
					 "Authentication failed");
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onAuthenticationSucceeded(
				FingerprintManager.AuthenticationResult result) {
			// Stops the sensor and closes the dialog before reporting; setResult(true, false) then
			// finishes with the match flag set.
			stopListening();
			dialog.dismiss();
			mTvStatus.removeCallbacks(mResetErrorTextRunnable);
			mIvFpCion.setImageResource(ic_fingerprint_success);
			mTvStatus.setTextColor(Color.GREEN);
			mTvStatus.setText(Constants.FP_SUCCESS);
			setResult(true,false);
		
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Only the first grant result is checked, since exactly one permission is requested; a
		// denial or empty result just shows a toast and leaves the dialog waiting.
		if (requestCode == FINGERPRINT_PERMISSION_REQUEST_CODE
				&& grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			processAuthentication();
		} else {
			showMsg(Constants.MSG_PERMISSION_DENIED);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Finishes without setting a result and sends the user to the home screen.
		finish();
		showHome();
	};

	@SuppressLint("TrulyRandom")
	private boolean initCipher() {
		boolean isCipherInitialized = true;
		try {
			// The Android key store has to be loaded before getKey can read the alias.
			mKeyStore.load(null);
			SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
			mCipher.init(Cipher.ENCRYPT_MODE, key);
		} catch (KeyPermanentlyInvalidatedException e) {
			isCipherInitialized = false;
		} catch (KeyStoreException | CertificateException
				| UnrecoverableKeyException | IOException
				| NoSuchAlgorithmException | InvalidKeyException e) {
			Log.e(TAG, "Failed to initialize Cipher :" + e.toString());
			// Any other key store or key failure is fatal and surfaces as a RuntimeException.
			throw new RuntimeException("Failed to initialize Cipher", e);
		}

		return isCipherInitialized;
	}

	private void initiateObjects() { 
		 
		mCtx = getApplicationContext();

		// The answer arrives asynchronously in onRequestPermissionsResult, which is what starts
		// authentication.
		requestPermissions(new String[] { Manifest.permission.USE_FINGERPRINT },FINGERPRINT_PERMISSION_REQUEST_CODE);
		mFingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
	 	mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		
		try {
			// Failures to obtain the key store, key generator or AES/CBC/PKCS7 cipher are rethrown
			// unchecked, so the activity cannot run without them.
			mKeyStore = KeyStore.getInstance("AndroidKeyStore");
		} catch (KeyStoreException e) {
			Log.e(TAG, "Failed to get an instance of KeyStore "+ e.toString());
			throw new RuntimeException("Failed to get an instance of KeyStore",e);
		}
	
		
		try {
			mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,"AndroidKeyStore");
		} catch (NoSuchAlgorithmException | NoSuchProviderException e) {
			Log.e(TAG,"Failed to get an instance of KeyGenerator " + e.toString());
			throw new RuntimeException("Failed to get an instance of KeyGenerator",e);
		}

		try {
			mCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
					+ KeyProperties.BLOCK_MODE_CBC + "/"
					+ KeyProperties.ENCRYPTION_PADDING_PKCS7);
		} catch ( NoSuchAlgorithmException | NoSuchPaddingException e) {
			Log.e(TAG, "Failed to get an instance of Cipher "+ e.toString());
			throw new RuntimeException("Failed to get an instance of Cipher",e);
		}
	}

	private void processAuthentication() {
		// Checks in order: a secure lock screen, then at least one enrolled fingerprint; if either
		// is missing a toast is shown and nothing listens.
		if (!mKeyguardManager.isKeyguardSecure()) {
			// Show a message that the user hasn't set up a lock screen.
			showMsg( Constants.MSG_LOC_NOT_SETUP);

		} else if (!mFingerprintManager.hasEnrolledFingerprints()) {
			// This happens when no fingerprints are registered.
			showMsg( Constants.MSG_REGISTER_FP);
		} else {
			// A new key is generated on every pass, so the cipher below is initialised with the
			// key just created under KEY_NAME.
			createKey();
			if (initCipher()) {
				// Wrapping the cipher ties the fingerprint match to a key that needs user
				// authentication before use.
				FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(
						mCipher);
				startListening(cryptoObject);
			} else {
				if (Constants.VERBOSE)
					System.out.println("Init cipher is not initialized");
			}
		}
	}

	@SuppressLint("NewApi")
	public void createKey() { 
		try {
			mKeyStore.load(null);
			// AES for encrypt and decrypt with CBC and PKCS7 padding, matching the cipher from
			// initiateObjects; setUserAuthenticationRequired makes the key usable only after the
			// user authenticates.
			mKeyGenerator
					.init(new KeyGenParameterSpec.Builder(
							KEY_NAME,
							KeyProperties.PURPOSE_ENCRYPT
									| KeyProperties.PURPOSE_DECRYPT)
							.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
							.setUserAuthenticationRequired(true)
							.setEncryptionPaddings(
									KeyProperties.ENCRYPTION_PADDING_PKCS7)
							.build());
			mKeyGenerator.generateKey();
		} catch (NoSuchAlgorithmException
				| InvalidAlgorithmParameterException | CertificateException
				| IOException e) {
			Log.e(TAG, "Failed while creating key :" + e.toString());
			throw new RuntimeException(e);
		}
	}

	private void showMsg(String msg) {
		Toast.makeText(mCtx, msg, Toast.LENGTH_LONG).show();
	}
	 
	@Override
	protected void onRestart() {
		// Runs before super so that returning to the activity requests the permission again and,
		// once granted, restarts authentication with a fresh key.
		initiateObjects();
		super.onRestart();
	}
	
	 
	private void showHome(){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// CLEAR_TOP plus NEW_TASK start the home screen as its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(intent);
	}
	private void setResult(boolean isPassCodeMatched,boolean isShowPasscode){
		// Both outcomes return RESULT_OK; the caller tells them apart through these two extras:
		// success sends (true, false), the passcode route (false, true).
		Intent intent = new Intent();
		intent.putExtra("Passcode Match Flag", isPassCodeMatched);
		intent.putExtra("First Time Multi User", isShowPasscode);
		setResult(RESULT_OK, intent);
	
		// Applies the animations resolved in onCreate to the transition as this activity finishes.
		overridePendingTransition(mEnterAnimation, mExitAnimation);
		finish();
	}
	// How long an error or help message stays before mResetErrorTextRunnable restores the prompt.
	static final long ERROR_TIMEOUT_MILLIS = 1600;
	@Override
	public void onCancel(DialogInterface dialog) {
		// Same as back: finish with no result and show the home screen.
		finish();
		showHome();
	}
	 

	// Restores the idle prompt: black "Touch sensor" text and the default fingerprint icon.
	Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            mTvStatus.setTextColor(Color.BLACK);
            mTvStatus.setText("Touch sensor");
            mIvFpCion.setImageResource(ic_fp_40px);
        }
    };
	 
	 
}
