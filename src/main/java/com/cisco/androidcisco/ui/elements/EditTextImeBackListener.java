/*
 * Callback contract for the back key pressed while an EditTextBackEvent's keyboard is showing.
 */
package com.cisco.androidcisco.ui.elements;

public interface EditTextImeBackListener {
    public abstract void onImeBack(EditTextBackEvent ctrl, String text);
}
