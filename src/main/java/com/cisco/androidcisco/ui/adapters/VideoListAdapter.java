/*
 * Binds cursor rows to video list items with a title from column 1, a duration and a circular
 * thumbnail. The duration is the "length" field of a JSON object stored in column 3. It is shown
 * as minutes and seconds followed by " min". Thumbnails are loaded with Picasso from the URL in
 * column 4.
 */
package com.cisco.androidcisco.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.squareup.picasso.Picasso;
import com.dalrolio.android.webimageview.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListAdapter extends SimpleCursorAdapter implements Filterable {
    private final LayoutInflater mInflater;
    private final int mListItemLayoutId;

    public VideoListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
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

                TextView tvItemTitle = (TextView) view.findViewById(R.id.tv_video_item_title);
                CircleImageView imgItem = (CircleImageView) view.findViewById(R.id.img_video_thumb);
                TextView tvItemTime = (TextView) view.findViewById(R.id.tv_video_time);
                // Stays 0 when column 3 is not valid JSON or lacks "length", so such a row shows
                // "00:00 min".
                int duration = 0;
                try {
                    JSONObject jsonObject = new JSONObject(cursor.getString(3));
                    duration = jsonObject.getInt("length");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The length is treated as milliseconds from the epoch. Formatting in UTC with
                // "mm:ss" turns 125000 into "02:05", and any hour part is dropped, so 3725000 also
                // shows "02:05".
                Date mdate = new Date(duration);
                DateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
                formatter.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                String dateFormatted = formatter.format(mdate);

                tvItemTime.setText(dateFormatted + " min");

                tvItemTitle.setText(cursor.getString(1));

                String thumbUrl = cursor.getString(4);
                // An empty string is turned into null before the load, so only a null or non-empty
                // URL reaches Picasso.
                Picasso.with(context)
                        .load(thumbUrl != null && thumbUrl.isEmpty() ? null : thumbUrl)
                        .into(imgItem);



        }
    }
}
