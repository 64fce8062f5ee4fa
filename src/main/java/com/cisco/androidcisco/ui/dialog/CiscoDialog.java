/*
 * Lets callers reach a wrapper's underlying Dialog and ask it to react to rotation.
 */
package com.cisco.androidcisco.ui.dialog;

import android.app.Dialog;

public interface CiscoDialog {

    public Dialog getDialog();
    public void Rotate();
}
