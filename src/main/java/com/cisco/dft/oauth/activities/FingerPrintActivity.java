/*
 * Shows a screen with a checkbox for fingerprint login, records the choice, and then opens the
 * activity class passed in the launching intent's nextActivity extra. A checked box turns the
 * passcode off. An unchecked box turns it on and clears the first-time multi-user flag. The choice
 * is saved under the key fp in AuthPreferences before navigation.
 */
package com.cisco.dft.oauth.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.cisco.dft.oauth.passcode.PassCodeUtils;
import com.cisco.dft.oauth.utils.AuthPreferences;
import com.cisco.dft.oauth.utils.GetIds;

import java.util.List;

public class FingerPrintActivity extends Activity {
    private String pacName;
    private Context mCtx;
    /**
     * Read from the launching intent's extras, so the starter must put a Class under nextActivity,
     * otherwise getExtras or the cast fails.
     */
    private Class<?> nextActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        pacName = getPackageName();
        mCtx = getApplicationContext();
        // The layout and view ids are resolved by name at runtime through GetIds with this package
        // name, so those resources must exist in the host package.
        int layoutDlg = GetIds.getResourseIdByName(getPackageName(), "layout", "fingerprintscreen");
        setContentView(layoutDlg);
        nextActivity = (Class<?>) getIntent().getExtras().get("nextActivity");
        final CheckBox cb = (CheckBox) findViewById(GetIds.getResourseIdByName(pacName, "id", "id_switch_fp"));
        Button btnOk = (Button) findViewById(GetIds.getResourseIdByName(pacName, "id", "id_btn_ok"));
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isFpEnabled = cb.isChecked();
                if(isFpEnabled){
                    PassCodeUtils.enablePasscode(mCtx, false,"Login");
                }
                else{
                    // When no fingerprint is chosen, the passcode is enabled, and it is enabled
                    // again if PassCodeUtils reports one as already configured.
                    PassCodeUtils.enablePasscode(mCtx, true,"Login1");
                    PassCodeUtils.setFirstTimeMultiUserFlag(mCtx, false);
                    boolean isPasscodeConfigured = PassCodeUtils.isPassCodeConfigured(mCtx);
                    if(isPasscodeConfigured){
                        PassCodeUtils.enablePasscode(mCtx, true,"Login2");
                    }
                }
                AuthPreferences.saveKeyInfo(mCtx, "fp", isFpEnabled);
                Intent intent = new Intent(FingerPrintActivity.this,nextActivity);
                startNextActivity(intent);
                // startNextActivity also finishes on success. When no activity resolves, the toast
                // shows and this call still closes the screen.
                finish();
            }
        });
    }

    private void startNextActivity(Intent intent) {
        // Checks that some activity matches the intent before starting it, so an unresolvable
        // target leads to a toast instead of a launch.
        final List<ResolveInfo> resolved = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolved.size() > 0)
        {
            startActivity(intent);
            finish();
        }else{
            Toast.makeText(mCtx, "Activity Not Found", Toast.LENGTH_SHORT).show();
        }
    }

}
