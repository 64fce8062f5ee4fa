/*
 * Overrides onKeyPreIme, which sees keys before the input method handles them, to pass the
 * listener this view and its current text when BACK is released. The key event then still goes
 * through EditText's own handling.
 */
package com.cisco.androidcisco.ui.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells its listener when BACK closes the soft keyboard.
 */
public class EditTextBackEvent extends EditText {

	private EditTextImeBackListener mOnImeBack;

	public EditTextBackEvent(Context context) {
		super(context);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only ACTION_UP counts, so one BACK press calls the listener once rather than for both
		// down and up.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (mOnImeBack != null) {
				mOnImeBack.onImeBack(this, getText().toString());
			}
		}
		// Returning the parent's result leaves BACK free to close the keyboard as usual.
		return super.onKeyPreIme(keyCode, event);
	}

	public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
		mOnImeBack = listener;
	}
}
