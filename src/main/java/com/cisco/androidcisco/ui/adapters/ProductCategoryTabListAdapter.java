/*
 * Binds cursor rows to list items that show a title and a thumbnail. The title comes from column
 * 1. The thumbnail URL comes from column 4, falling back to column 6 and then to a bundled large
 * placeholder. newView inflates the layout given to the constructor and binds it straight away.
 */
package com.cisco.androidcisco.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.dalrolio.android.webimageview.ImageLoader;
import com.dalrolio.android.webimageview.WebImageView;

public class ProductCategoryTabListAdapter extends SimpleCursorAdapter {
    private final LayoutInflater mInflater;
    private final int mListItemLayoutId;

    public ProductCategoryTabListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to, 0);

        mInflater = LayoutInflater.from(context);
        mListItemLayoutId = layout;
        // Initializes the WebImageView library's static ImageLoader with this context before any
        // row is bound.
        ImageLoader.initialize(context, null);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final View view = mInflater.inflate(mListItemLayoutId, parent, false);
        // CursorAdapter's getView calls bindView again after newView, so a fresh row is bound
        // twice and binding must be safe to repeat.
        bindView(view, context, cursor);
        return view;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        try {

            if(cursor!=null) {

                TextView tvItemTitle = (TextView) view.findViewById(R.id.tv_product_group_item_title);
                WebImageView imgItem = (WebImageView) view.findViewById(R.id.img_product_group_thumb);

                // An empty string counts as missing, so a row with "" in column 4 and a URL in
                // column 6 shows the column 6 image.
                if(cursor.getString(4)!=null && !cursor.getString(4).equals("")){
                    imgItem.setImageUrl(cursor.getString(4));
                }else {
                    if(cursor.getString(6)!=null && !cursor.getString(6).equals("")){
                        imgItem.setImageUrl(cursor.getString(6));
                    }else {
                        imgItem.setImageResource(R.drawable.ic_list_placeholder_big);
                    }
                }

                imgItem.setVisibility(View.VISIBLE);

                tvItemTitle.setText(cursor.getString(1));
            }
        }catch (Exception e){
            // Any failure while reading columns or using the views is only logged under the
            // "cursor" tag. A recycled row then keeps whatever it showed before.
            Log.i("cursor", "error1 "+e.toString());

        }
    }
}
