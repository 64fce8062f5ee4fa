/*
 * Static helpers for showing error toasts, reading the platform SDK level and checking for
 * telephony support. setErrorShow keeps a flag in the cisco_settings preferences so that, while
 * offline, only the first error toast is shown. hasTelephony builds on getSDKVersion to choose
 * between assuming telephony and asking the PackageManager.
 */
package com.cisco.androidcisco.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.cisco.androidcisco.CiscoApplication;

import java.lang.reflect.Method;

public class AppUtils {

    public static void setErrorShow(Context context, String mes) {
        if (!NetHelper.haveNetworkConnection(context)) {
            // Without a connection the error is shown only once
            SharedPreferences storage = context.getSharedPreferences("cisco_settings", Context.MODE_PRIVATE);
            // The flag defaults to true and is set to false after the first offline toast; this
            // class never sets it back to true. Online calls leave it untouched.
            boolean isError = storage.getBoolean("is_error_show", true);

            if (isError) {
                Toast.makeText(context, mes, Toast.LENGTH_LONG).show();
                storage.edit().putBoolean("is_error_show", false).commit();
            }
        } else {
            Toast.makeText(context, mes, Toast.LENGTH_LONG).show();
        }
    }

    public static int getSDKVersion() {
        Class<Build.VERSION> build_versionClass = null;

        try {
            build_versionClass = Build.VERSION.class;
        } catch (Exception ex1) {
        }

        int retval = -1;

        try {
            // Reads Build.VERSION.SDK_INT through reflection; if that lookup throws, retval stays
            // -1 and the method returns 3.
            retval = (Integer) build_versionClass.getField("SDK_INT").get(build_versionClass);
        } catch (Exception ex) {
        }

        if(retval == -1) {
            retval = 3;
        }

        return retval;
    }

    public static boolean hasTelephony() {
        boolean retVal = false;

        TelephonyManager tm = (TelephonyManager) CiscoApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null) {
            // Below SDK level 5, a present TelephonyManager alone counts as telephony support.
            if (getSDKVersion() < 5) {
                retVal = true;
            } else {
                PackageManager pm = CiscoApplication.getContext().getPackageManager();
                if (pm != null) {
                    try {
                        // hasSystemFeature is called reflectively
                        Class<?>[] parameters = new Class[1];
                        parameters[0] = String.class;

                        Method method = pm.getClass().getMethod("hasSystemFeature", parameters);

                        Object[] args = new String[1];
                        args[0] = "android.hardware.telephony";

                        // Any exception, or a result that is not a Boolean, leaves retVal false.
                        Object object = method.invoke(pm, args);

                        if (object instanceof Boolean) {
                            retVal = ((Boolean)object).booleanValue();
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }

        return retVal;
    }
}
