/*
 * Fills a list row from a cursor by inflating the layout given to the constructor and writing
 * column 1 of the current row into the channel_title text view. newView inflates and binds at
 * once, so a new row is filled before it is returned, and bindView repeats the same step when a
 * row is reused. A null cursor leaves the row as it is.
 */
package com.cisco.androidcisco.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.dalrolio.android.webimageview.ImageLoader;

public class BrightcoverVideoFragmentAdapter extends SimpleCursorAdapter{
	private final int mListItemLayoutId;
	private final LayoutInflater mInflater;
	private Boolean isShowIcon;
	
	
	public BrightcoverVideoFragmentAdapter(Context context, int layout, Cursor c, String[] from, int[] to, Boolean isShowIcon) {

		super(context, layout, c, from, to, 0);
		mInflater = LayoutInflater.from(context);
		mListItemLayoutId = layout;
		ImageLoader.initialize(context, null);
		this.isShowIcon = isShowIcon;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		final View view = mInflater.inflate(mListItemLayoutId, parent, false);
		bindView(view, context, cursor);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		if (cursor != null) {
			TextView tvItemTitle = (TextView) view.findViewById(R.id.channel_title);
			tvItemTitle.setText(cursor.getString(1));
		}	
	}
}
