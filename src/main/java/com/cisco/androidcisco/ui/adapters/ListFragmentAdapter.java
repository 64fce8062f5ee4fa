/*
 * Binds each cursor row into one inflated list-item layout, reading a title from column 1, a type
 * string from column 2, an icon URL from column 4, an icon flag from column 5, a description from
 * column 6 and a count from column 7. newView stores the title's default colors and typeface
 * before binding, and bindView reapplies them on each bind before the per-type styling. The
 * private type helper maps the flag and type string to view types 0 to 4.
 */
package com.cisco.androidcisco.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Typeface;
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

public class ListFragmentAdapter extends SimpleCursorAdapter {

    private final LayoutInflater mInflater;

    private final int mListItemLayoutId;
    private Boolean isShowIcon;
    private String metadata;
    /**
     * The title's default colors and typeface from the layout, stored by newView. bindView resets
     * every title to them, so they must be set before the first bind.
     */
    private ColorStateList mTitleColors;
    private Typeface mTitleTypeface;

    public ListFragmentAdapter(Context context, int layout, Cursor c, String[] from, int[] to, Boolean isShowIcon, String metadata) {
        super(context, layout, c, from, to, 0);
        mInflater = LayoutInflater.from(context);
        mListItemLayoutId = layout;
        ImageLoader.initialize(context, null);
        this.isShowIcon = isShowIcon;
        this.metadata = metadata;
    }

    // 0 when column 5 is set, otherwise derived from the item type in column 2
    private int getItemViewType(Cursor cursor) {
        // Worked cases: flag 1 gives 0 whatever the type. With any other flag, "html" gives 2,
        // "video_category" 3, "data_source" 4 and any other string 1. Column 2 must be non-null
        // whenever the flag is not 1, because equals is called on it.
        return cursor.getInt(5) == 1 ? 0 : (cursor.getString(2).equals("html") ? 2 : (cursor.getString(2).equals("video_category") ? 3 : (cursor.getString(2).equals("data_source") ? 4 :  1)));
    }

    @Override
    public int getItemViewType(int position) {
        // getItem on a cursor adapter moves the shared cursor to the given position and returns
        // it, so the helper then reads that row.
        Cursor cursor = (Cursor) getItem(position);
        return getItemViewType(cursor);
    }

    @Override
    public int getViewTypeCount() {
        // The list keeps a separate pool of reusable views for each type. The types returned here
        // run from 0 to 4, inside this count.
        return 10;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v;
        v = mInflater.inflate(mListItemLayoutId, parent, false);
        final TextView tvTitle = (TextView) v.findViewById(R.id.tv_section_item_title);
        mTitleColors = tvTitle.getTextColors();
        mTitleTypeface = tvTitle.getTypeface();

        bindView(v, context, cursor);
        return v;
    }
    @Override
    public void bindView(View v, Context context, Cursor cursor) {

        if (cursor != null) {
            getItemViewType(cursor.getPosition());
            final TextView tvItemTitle = (TextView) v.findViewById(R.id.tv_section_item_title);

            tvItemTitle.getTextColors().getDefaultColor();
            // Reset first: the branches below change the title color and only data_source changes
            // the typeface, so without this a reused view would keep the previous row's title
            // look.
            tvItemTitle.setTextColor(mTitleColors);
            tvItemTitle.setTypeface(mTitleTypeface);
            final CircleImageView imgItem = (CircleImageView) v.findViewById(R.id.img_section_item);
            final TextView tvItemDesc = (TextView) v.findViewById(R.id.tv_section_item_count);
            final TextView tvItemCounter = (TextView) v.findViewById(R.id.tv_counter);
            final TextView tvItemCounterCircle = (TextView) v.findViewById(R.id.tv_counter_data_source_circle);
            final ImageView imageArrow = (ImageView) v.findViewById(R.id.img_arrow);

            // Picasso loads asynchronously, so the drawable arrives after bindView returns. A null
            // or empty URL cancels any pending load for the view and clears its image.
            if (cursor.getInt(5) == 1) {

                if (cursor.getString(4) != null && !cursor.getString(4).equals("")) {
                    String url = cursor.getString(4);

                    Picasso.with(context)
                            .load(url)
                            .into(imgItem);
                    if (imgItem.getDrawable() == null) {
                    }

                } else {
                    Picasso.with(context).cancelRequest(imgItem);
                    imgItem.setImageDrawable(null);
                }

                // The icon's visibility is changed only here and in the data_source branch, which
                // hides it.
                imgItem.setVisibility(View.VISIBLE);
            }

            // The literal text "null" is treated like a missing value, so either one hides the
            // description.
            if(cursor.getString(6) != null && !cursor.getString(6).equals("null")) {
                tvItemDesc.setText(cursor.getString(6));
                tvItemDesc.setVisibility(View.VISIBLE);
            } else {
                tvItemDesc.setVisibility(View.GONE);

            }  if("video_category".equals(cursor.getString(2))) {
                // INVISIBLE keeps the counter's space in the row, while the circle counter and the
                // arrow are removed from the layout.
                tvItemCounter.setVisibility(View.INVISIBLE);
                tvItemCounterCircle.setVisibility(View.GONE);
                imageArrow.setVisibility(View.GONE);

            } else if("data_source".equals(cursor.getString(2))) {
                // Data source rows get a black, light sans-serif title and no icon or arrow. Their
                // count is drawn in the circle counter rather than the plain one.
                tvItemTitle.setTextColor(context.getResources().getColor(R.color.black));
                tvItemTitle.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                imgItem.setVisibility(View.GONE);
                imageArrow.setVisibility(View.GONE);

                // Example: a count of "3" shows 3 on the red circle, "0" shows 0 on the grey
                // circle, and a null count hides both counters while keeping the plain counter's
                // space.
                if(cursor.getString(7) != null && cursor.getInt(7) > 0) {
                    tvItemCounter.setVisibility(View.GONE);
                    tvItemCounterCircle.setText(cursor.getString(7));
                    tvItemCounterCircle.setVisibility(View.VISIBLE);
                    tvItemCounterCircle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_image_red));
                } else if (cursor.getString(7) != null && cursor.getInt(7) == 0) {
                    tvItemCounter.setVisibility(View.GONE);
                    tvItemCounterCircle.setText(cursor.getString(7));
                    tvItemCounterCircle.setVisibility(View.VISIBLE);
                    tvItemCounterCircle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_image_grey));
                } else {
                    tvItemCounter.setVisibility(View.INVISIBLE);
                    tvItemCounterCircle.setVisibility(View.GONE);

                }
            } else if ("html".equals(cursor.getString(2))) {
                imageArrow.setVisibility(View.GONE);
                tvItemTitle.setTextColor(context.getResources().getColor(R.color.colorAccent));

            } else {
                imageArrow.setVisibility(View.GONE);
                tvItemTitle.setTextColor(context.getResources().getColor(R.color.secondaryTextColor));

                // Any other type shows its count in the plain counter only when it is positive.
                // Zero or null leaves the counter invisible but still taking space.
                if(cursor.getString(7) != null && cursor.getInt(7) > 0) {
                    tvItemCounter.setText(cursor.getString(7));
                    tvItemCounter.setVisibility(View.VISIBLE);
                    tvItemCounterCircle.setVisibility(View.GONE);

                } else {
                    tvItemCounter.setVisibility(View.INVISIBLE);
                    tvItemCounterCircle.setVisibility(View.GONE);
                }

            }

            tvItemTitle.setText(cursor.getString(1));


        }
    }
}
