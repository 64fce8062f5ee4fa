package com.cisco.androidcisco.ui.elements.gridview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's staggered grid: Etsy's grid under the app's package name, used in layouts.
 */
public class StaggeredGridView extends com.etsy.android.grid.StaggeredGridView {

	public StaggeredGridView(Context context) {
		super(context);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
