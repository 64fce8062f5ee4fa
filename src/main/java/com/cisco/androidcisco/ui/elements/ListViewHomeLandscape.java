/*
 * A plain ListView subclass: each of its three constructors only passes its arguments on to
 * ListView's, so it behaves as a ListView and adds nothing.
 */
package com.cisco.androidcisco.ui.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The news list of the phone home screen.
 */
public class ListViewHomeLandscape extends ListView {

	public ListViewHomeLandscape(Context context) {
		super(context);
	}

	public ListViewHomeLandscape(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewHomeLandscape(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
