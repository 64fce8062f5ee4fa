package com.cisco.androidcisco.ui.adapters;

import android.content.Context;
import android.database.Cursor;

/**
 * Product group rows of ProductsFragment, bound exactly as the tablet's ProductTabGroupsListAdapter
 * binds them (title column 1, image column 4 or 7).
 */
public class ProductGroupsListAdapter extends ProductTabGroupsListAdapter {

    public ProductGroupsListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }
}
