/*
 * Binds cursor rows to list items with a circular thumbnail, an accent-colored title from column 1
 * and a hidden arrow. Thumbnails are loaded asynchronously with Picasso from the URL in column 4,
 * falling back to column 6. When both columns are null or empty, the image view is cleared
 * instead.
 */
package com.cisco.androidcisco.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.squareup.picasso.Picasso;
import com.dalrolio.android.webimageview.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProductSubCategoryListAdapter extends SimpleCursorAdapter {
    private final LayoutInflater mInflater;
    private final int mListItemLayoutId;

    public ProductSubCategoryListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to, 0);

        mInflater = LayoutInflater.from(context);
        mListItemLayoutId = layout;
        ImageLoader.initialize(context, null);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final View view = mInflater.inflate(mListItemLayoutId, parent, false);
        // CursorAdapter's getView binds again after newView, so a fresh row is bound twice.
        bindView(view, context, cursor);
        return view;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

        if(cursor!=null) {

            TextView tvItemTitle = (TextView) view.findViewById(R.id.tv_section_item_title);
            CircleImageView imgItem = (CircleImageView) view.findViewById(R.id.img_section_item);
            ImageView imgArrow = (ImageView) view.findViewById(R.id.img_arrow);

            if(cursor.getString(4)!=null && !cursor.getString(4).equals("")){
               Picasso.with(context)
                        .load(cursor.getString(4))
                        .into(imgItem);
            }else {
                // Column 6 is used only when column 4 is null or empty.
                if(cursor.getString(6)!=null && !cursor.getString(6).equals("")){
                    Picasso.with(context)
                            .load(cursor.getString(6))
                            .into(imgItem);
                } else {
                    // Cancelling first stops a load started for this recycled view's previous row
                    // from finishing later over the cleared image. Setting a null drawable then
                    // removes that row's old picture.
                    Picasso.with(context).cancelRequest(imgItem);
                    imgItem.setImageDrawable(null);
                }
            }

                imgItem.setVisibility(View.VISIBLE);


            tvItemTitle.setText(cursor.getString(1));

            // The title color and hidden arrow are applied on every bind, whatever the row's data.
            tvItemTitle.setTextColor(context.getResources().getColor(R.color.colorAccent));
            imgArrow.setVisibility(View.GONE);
        }
    }
}
