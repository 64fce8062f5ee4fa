/*
 * Holds one static helper, startLayar, which ignores its arguments.
 */
package com.cisco.androidcisco.utils.ui;

import android.content.Context;

public class LayarUtils {
    public static void startLayar(Context context, String data) {
    }
}
