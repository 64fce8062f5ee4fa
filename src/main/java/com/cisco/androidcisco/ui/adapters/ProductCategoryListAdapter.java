/*
 * Binds each cursor row to an inflated layout, showing the title from column 1 and a circular
 * image that Picasso loads from column 4, or from column 6 when column 4 is empty. newView
 * inflates the configured layout and binds it straight away, so new and recycled rows take the
 * same binding path.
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
import com.squareup.picasso.Picasso;
import com.dalrolio.android.webimageview.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProductCategoryListAdapter extends SimpleCursorAdapter {

    private final LayoutInflater mInflater;
    private final int mListItemLayoutId;

    public ProductCategoryListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to, 0);
        mInflater = LayoutInflater.from(context);
        mListItemLayoutId = layout;
        ImageLoader.initialize(context, null);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing the parent with attachToRoot false applies its layout params without attaching
        // the row, which the list does itself.
        final View view = mInflater.inflate(mListItemLayoutId, parent, false);
        bindView(view, context, cursor);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (cursor != null) {
            TextView tvItemTitle = ((TextView) view.findViewById(R.id.tv_section_item_title));
            CircleImageView imgItem = (CircleImageView) view.findViewById(R.id.img_section_item);

            // A null or empty string in column 4 falls through to column 6.
            if (cursor.getString(4) != null && !cursor.getString(4).equals("")) {
                String url = cursor.getString(4);
                Picasso.with(context)
                        .load(url)
                        .into(imgItem);
            } else if (cursor.getString(6) != null && !cursor.getString(6).equals("")) {
                Picasso.with(context)
                        .load(cursor.getString(6))
                        .into(imgItem);
            } else {
                // Cancelling the pending load stops a recycled view from later showing the image
                // of the row it held before.
                Picasso.with(context).cancelRequest(imgItem);
                imgItem.setImageDrawable(null);
            }

            imgItem.setVisibility(View.VISIBLE);
            tvItemTitle.setText(cursor.getString(1));
        }
    }
}
