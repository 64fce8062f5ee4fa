/*
 * Shows a list that mixes section headers and items. Their text comes from a separately supplied
 * list of Row objects, not from the cursor's columns. The cursor only supplies positions:
 * getItemViewType and bindView take cursor.getPosition() and look up the Row at that index in
 * rows. A Section gets the row_section layout and view type 1, an Item gets row_item and type 0,
 * and both show their text in textView1.
 */
package com.cisco.androidcisco.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.dalrolio.android.webimageview.ImageLoader;

import java.util.List;

public class Product_A_Z_Adapter extends SimpleCursorAdapter {
    private final LayoutInflater mInflater;
    private final int mListItemLayoutId;
    /**
     * Must be set through setRows before the list draws, with an entry for every cursor position,
     * because getItem indexes it directly. A null or shorter list makes getItem throw.
     */
    private List<Row> rows;
    public void setRows(List<Row> rows) {
        this.rows = rows;
    }
    /**
     * Overrides the cursor-based lookup, so callers of getItem receive a Row rather than the
     * cursor.
     */
    @Override
    public Row getItem(int position) {
        return rows.get(position);
    }

    public Product_A_Z_Adapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to, 0);

        mInflater = LayoutInflater.from(context);
        mListItemLayoutId = layout;
        ImageLoader.initialize(context, null);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        int type = getItemViewType(cursor.getPosition());
        View view = null;
        if (type == 0) {
            if (view == null) {
                // Inflates through the parent's context. Both layouts are cast to LinearLayout, so
                // each layout's root must be one.
                view = (LinearLayout) ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_item, parent, false);
            }

        } else {
            if (view == null) {
                view = (LinearLayout) ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_section, parent, false);
            }

        }

        return view;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        if(cursor != null){
        TextView tvItemTitle = (TextView) view.findViewById(R.id.textView1);

        int type = getItemViewType(cursor.getPosition());
        if (type == 0) {
            // getItemViewType returns 0 for any row that is not a Section, so a Row subclass other
            // than Item would fail this cast.
            Item c = (Item) getItem(cursor.getPosition());
            tvItemTitle.setText(c.text);
        }else{
            Section c = (Section) getItem(cursor.getPosition());
            tvItemTitle.setText(c.text);
        }
    }
    }

    public static abstract class Row {
    }

    public static final class Section extends Row {
        public final String text;

        public Section(String text) {
            this.text = text;
        }
    }

    public static final class Item extends Row {
        public final String text;

        public Item(String text) {
            this.text = text;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the distinct values getItemViewType returns, 0 and 1, so the list keeps
        // separate recycle pools for sections and items.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        System.out.print("!!!! getItemViewType ");
        System.out.print("!!!! getItemViewType "+getItem(position).getClass().getSimpleName());
        if (getItem(position) instanceof Section) {
            System.out.print("!!!!SECTION");
            return 1;
        } else {
            return 0;
        }


    }

}
