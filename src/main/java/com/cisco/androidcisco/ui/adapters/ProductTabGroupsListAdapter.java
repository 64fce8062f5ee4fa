/*
 * Binds cursor rows to list items that show a title from column 1 and a thumbnail. The thumbnail
 * URL is read from column 4, then from column 7. A small bundled placeholder is shown when both
 * are null or empty.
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

public class ProductTabGroupsListAdapter extends SimpleCursorAdapter {
    private final LayoutInflater mInflater;
    private final int mListItemLayoutId;

    public ProductTabGroupsListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to, 0);

        mInflater = LayoutInflater.from(context);
        // newView inflates exactly this layout, using the parent for layout parameters without
        // attaching to it.
        mListItemLayoutId = layout;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final View view = mInflater.inflate(mListItemLayoutId, parent, false);
        bindView(view, context, cursor);
        return view;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

        // Column 7 is read only when column 4 is empty, so the cursor needs at least eight
        // columns. There is no catch here, so a bad column index propagates out of bindView.
        if(cursor!=null) {


            TextView tvItemTitle = (TextView) view.findViewById(R.id.tv_product_group_item_title);
            WebImageView imageView = (WebImageView) view.findViewById(R.id.img_product_group_thumb);

            tvItemTitle.setText(cursor.getString(1));

            // The view is made visible before its image is chosen, so it shows even when only the
            // placeholder applies.
            imageView.setVisibility(View.VISIBLE);

            if(cursor.getString(4)!=null && !cursor.getString(4).equals("")){
                imageView.setImageUrl(cursor.getString(4));
            }else {
                if(cursor.getString(7)!=null && !cursor.getString(7).equals("")){
                    imageView.setImageUrl(cursor.getString(7));
                }else {
                    imageView.setImageResource(R.drawable.ic_list_placeholder);
                }
            }
        }
    }
}
