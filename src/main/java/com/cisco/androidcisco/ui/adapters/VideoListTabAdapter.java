/*
 * Binds cursor rows to video tab items that show a thumbnail, a title, a duration and a
 * publication date. The thumbnail comes from column 4, with a bundled placeholder when it is null
 * or empty, and the title from column 1. The duration comes from the "length" field of the JSON in
 * column 3, and the publication date from column 5. All of it runs inside an outer try, so a
 * failure is printed and the row keeps whatever was set before it.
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
import com.dalrolio.android.webimageview.ImageLoader;
import com.dalrolio.android.webimageview.WebImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListTabAdapter  extends SimpleCursorAdapter implements Filterable {
    private final LayoutInflater mInflater;
    private final int mListItemLayoutId;

    public VideoListTabAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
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

            try {

                TextView tvItemTitle = (TextView) view.findViewById(R.id.tv_video_item_title);
                WebImageView imgItem = (WebImageView) view.findViewById(R.id.img_video_thumb);
                TextView tvItemTime = (TextView) view.findViewById(R.id.tv_time_video);
                TextView tvItemDate = (TextView) view.findViewById(R.id.tv_video_item_pubDate);


                // An empty string counts as missing here, just like null.
                if(cursor.getString(4)!=null && !cursor.getString(4).equals("")){
                    imgItem.setImageUrl(cursor.getString(4));
                }else {
                        imgItem.setImageResource(R.drawable.ic_list_placeholder);
                }

                // The title and thumbnail are set before any parsing, so they still show when the
                // duration or date step fails below.
                tvItemTitle.setText(cursor.getString(1));

                // Parse duration from the JSON in column 3
                int duration = 0;
                JSONObject jsonObject = null;
                // If column 3 is not valid JSON or has no "length", the JSON catch below skips
                // both the time and the date, which stay empty.
                tvItemTime.setText("");
                tvItemDate.setText("");
                try {
                    jsonObject = new JSONObject(cursor.getString(3));
                    // The length is read as milliseconds and shown in UTC with "mm:ss", so 125000
                    // shows "02:05" and any hour part is dropped. Unlike VideoListAdapter, no "
                    // min" suffix is added.
                    duration = jsonObject.getInt("length");            // Length
                    Date mdate = new Date(duration);
                    DateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault() );
                    formatter.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                    String dateFormatted = formatter.format(mdate);

                    tvItemTime.setText(dateFormatted);
                    // Parse pubdate
                    String mStrDate = cursor.getString(5);
                    // Column 5 must hold epoch milliseconds as a decimal string. A null or
                    // non-numeric value throws NumberFormatException, which the JSON catch below
                    // does not take. The outer catch then prints it after the time has already
                    // been shown, and the date stays empty.
                    mdate = new Date(Long.valueOf(mStrDate));

                    // Uses the device's default locale and time zone: a short month name, a
                    // two-digit day and a four-digit year.
                    formatter= new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
                    dateFormatted = formatter.format(mdate);

                    tvItemDate.setText(dateFormatted);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } catch (Exception ex) {
                // This catches every other failure, such as a missing view or a bad column index,
                // and only prints it.
                ex.printStackTrace();
            }
        }
    }
}
