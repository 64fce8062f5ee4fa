package com.cisco.androidcisco.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

/**
 * daimajia's swipe cursor adapter with the generateView / fillValues pair: generateView may make a
 * new row (null leaves it to newView), fillValues wires each row after it is bound.
 */
public abstract class SimpleCursorSwipeAdapter extends com.daimajia.swipe.adapters.SimpleCursorSwipeAdapter {

	protected SimpleCursorSwipeAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = generateView(position, parent);
		}
		View v = super.getView(position, convertView, parent);
		fillValues(position, v);
		return v;
	}
}
