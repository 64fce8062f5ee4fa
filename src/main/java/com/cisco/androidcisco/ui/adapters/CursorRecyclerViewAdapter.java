package com.cisco.androidcisco.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over a Cursor. Item ids are the rows' _id; subclasses bind the cursor
 * already moved to the item's row.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	private Cursor mCursor;
	private int mRowIdColumn;

	public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
		mCursor = cursor;
		mRowIdColumn = cursor != null ? cursor.getColumnIndex("_id") : -1;
		setHasStableIds(true);
	}

	public abstract void onBindViewHolder(VH viewHolder, Cursor cursor, int position);

	@Override
	public void onBindViewHolder(VH viewHolder, int position) {
		if (!mCursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position " + position);
		}
		onBindViewHolder(viewHolder, mCursor, position);
	}

	/**
	 * The cursor moved to the position, or null when there is none.
	 */
	public Cursor getItem(int position) {
		if (mCursor != null && mCursor.moveToPosition(position)) {
			return mCursor;
		}
		return null;
	}

	@Override
	public int getItemCount() {
		return mCursor != null ? mCursor.getCount() : 0;
	}

	@Override
	public long getItemId(int position) {
		if (mCursor != null && mRowIdColumn >= 0 && mCursor.moveToPosition(position)) {
			return mCursor.getLong(mRowIdColumn);
		}
		return RecyclerView.NO_ID;
	}

	/**
	 * Shows the new cursor and closes the old one.
	 */
	public void swapCursor(Cursor newCursor) {
		if (newCursor == mCursor) {
			return;
		}
		Cursor old = mCursor;
		mCursor = newCursor;
		mRowIdColumn = newCursor != null ? newCursor.getColumnIndex("_id") : -1;
		notifyDataSetChanged();
		if (old != null) {
			old.close();
		}
	}
}
