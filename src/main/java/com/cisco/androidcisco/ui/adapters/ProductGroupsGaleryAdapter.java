/*
 * Binds cursor rows to gallery cells that show a title, a thumbnail and a selection background.
 * One selected value is kept in mSelectedItem, and bindView compares it with each row's column 0,
 * giving the bordered background only to the matching row. setmSelectedItem just stores the new
 * value, so only cells bound after the change reflect it. Thumbnails come from column 4, then
 * column 7, then a bundled placeholder.
 */
package com.cisco.androidcisco.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.dalrolio.android.webimageview.ImageLoader;
import com.dalrolio.android.webimageview.WebImageView;

public class ProductGroupsGaleryAdapter extends SimpleCursorAdapter {
    private final LayoutInflater mInflater;
    private final int mListItemLayoutId;
    /**
     * Holds a column 0 value, not a list position. Starting at 0 means that at first only a row
     * whose column 0 is 0 is highlighted.
     */
    private int mSelectedItem;

    public ProductGroupsGaleryAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to, 0);

        mInflater = LayoutInflater.from(context);
        mListItemLayoutId = layout;
        ImageLoader.initialize(context, null);
        mSelectedItem = 0;
    }

    public int getmSelectedItem() {
        return mSelectedItem;
    }

    public void setmSelectedItem(int mSelectedItem) {
        this.mSelectedItem = mSelectedItem;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final View view = mInflater.inflate(mListItemLayoutId, parent, false);
        bindView(view, context, cursor);
        return view;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

        if(cursor!=null) {

            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_gallery);
            TextView tvItemTitle = (TextView) view.findViewById(R.id.tv_producr_group_title);
            WebImageView imgItem = (WebImageView) view.findViewById(R.id.img_product_group_thumb);
            try {

                // Each bind sets one of the two backgrounds, so a recycled cell never keeps the
                // border of the row it showed before.
                if(mSelectedItem == cursor.getInt(0)){
                    relativeLayout.setBackgroundResource(R.drawable.border_image_select);
                }else{
                    relativeLayout.setBackgroundResource(R.color.background_cisco);
                }

                if(cursor.getString(4)!=null && !cursor.getString(4).equals("")){
                    imgItem.setImageUrl(cursor.getString(4));
                }else {
                    // Column 7 is tried only when column 4 is null or empty. With both missing,
                    // the large placeholder is shown.
                    if(cursor.getString(7)!=null && !cursor.getString(7).equals("")){
                        imgItem.setImageUrl(cursor.getString(7));
                    }else {
                        imgItem.setImageResource(R.drawable.ic_list_placeholder_big);
                    }
                }

                imgItem.setVisibility(View.VISIBLE);

                tvItemTitle.setText(cursor.getString(1));
            } catch (Exception ex) {
                // findViewById returns null for a missing id without throwing, so a layout lacking
                // one of the three views fails inside this try and is only logged.
                Log.i("cursor", "error" + ex.toString());
            }
        }
    }
}
