/*
 * Binds cursor rows into one inflated product-group layout. It takes the title from column 1, a
 * thumbnail loaded from the URL in column 4 when the constructor flag is on, a description from
 * column 6 and a count from column 7. newView inflates the layout and binds it at once.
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
import com.dalrolio.android.webimageview.WebImageView;

public class ListTabAdapter extends SimpleCursorAdapter {

    private final LayoutInflater mInflater;

    private final int mListItemLayoutId;
    private Boolean isShowIcon;

    public ListTabAdapter(Context context, int layout, Cursor c, String[] from, int[] to, Boolean isShowIcon) {
        super(context, layout, c, from, to, 0);
        mInflater = LayoutInflater.from(context);
        mListItemLayoutId = layout;
        this.isShowIcon = isShowIcon;

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v;
        v = mInflater.inflate(mListItemLayoutId, parent, false);

        bindView(v, context, cursor);
        return v;
    }
    @Override
    public void bindView(View v, Context context, Cursor cursor) {

        if (cursor != null) {

            final TextView tvItemTitle = (TextView) v.findViewById(R.id.tv_product_group_item_title);
            final WebImageView imageView = (WebImageView) v.findViewById(R.id.img_product_group_thumb);
            final TextView tvItemDesc = (TextView) v.findViewById(R.id.tv_section_item_count);
            final TextView tvItemCounter = (TextView) v.findViewById(R.id.tv_counter);

            tvItemTitle.setText(cursor.getString(1));

            // The flag is unboxed here, so it must be non-null.
            if (isShowIcon) {
                imageView.setVisibility(View.VISIBLE);
                if (cursor.getString(4) != null && !cursor.getString(4).equals("")) {
                    String url = cursor.getString(4);

                    imageView.setImageUrl(url);

                } else {
                    // A null or empty URL sets the placeholder in place of whatever image a reused
                    // view still holds.
                    imageView.setImageResource(R.drawable.ic_list_placeholder);
                }
            } else {
                imageView.setVisibility(View.GONE);
            }

            // The text "null" counts as missing, just like a null column.
            if(cursor.getString(6) != null && !cursor.getString(6).equals("null")) {
                tvItemDesc.setText(cursor.getString(6));
                tvItemDesc.setVisibility(View.VISIBLE);
            } else {
                tvItemDesc.setVisibility(View.GONE);

            }if(cursor.getString(7) != null && cursor.getInt(7) > 0 ) {
                // Only a positive count is shown. For example, "5" shows 5, while "0" or a null
                // column removes the counter from the layout.
                tvItemCounter.setText(cursor.getString(7));
                tvItemCounter.setVisibility(View.VISIBLE);

            } else {
                tvItemCounter.setVisibility(View.GONE);

            }



        }
    }

}
