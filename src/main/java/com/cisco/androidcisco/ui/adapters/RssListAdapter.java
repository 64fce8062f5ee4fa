/*
 * Binds feed rows from a cursor and normalizes their dates. bindView puts column 1 in the title
 * and passes column 5 through formatDate, which relies on parseDate. parseDate takes the ISO-8601
 * path when the string is shaped like yyyy-MM-ddT…, and otherwise tries the RFC822 patterns in
 * order. A parsed date is printed as a US month name, day and year.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * RSS item rows. Reads the projection of RssFeedListFragment: 1 title, 5 pubDate. The date is
 * shown as "MMMM dd yyyy"; RSS items carry RFC-822 dates, Atom entries ISO-8601 ones. A date that
 * fits neither is shown as it came.
 */
public class RssListAdapter extends SimpleCursorAdapter {
    /**
     * Tried first to last, and the first pattern that parses wins. Both numeric (Z) and named (z)
     * zones are listed, along with shorter forms that have no weekday, no seconds, or no time.
     */
    private static final String[] RFC822 = {"EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss z",
            "dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss z", "EEE, dd MMM yyyy HH:mm Z", "EEE, dd MMM yyyy"};
    private final LayoutInflater mInflater;
    private final int mListItemLayoutId;

    public RssListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        // Flags 0 means the adapter neither requeries nor registers a content observer by itself.
        super(context, layout, c, from, to, 0);
        mInflater = LayoutInflater.from(context);
        mListItemLayoutId = layout;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(mListItemLayoutId, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (cursor != null) {
            TextView tvTitle = (TextView) view.findViewById(R.id.channel_title);
            TextView tvDate = (TextView) view.findViewById(R.id.post_date);
            tvTitle.setText(cursor.getString(1));
            tvDate.setText(formatDate(cursor.getString(5)));
        }
    }

    public static String formatDate(String pubDate) {
        // A null date shows as empty text.
        if (pubDate == null)
            return "";
        Date date = parseDate(pubDate.trim());
        // For example, "Tue, 10 Jun 2003 04:00:00 GMT" prints as "June 10 2003", though the
        // printed day follows the device's default time zone. Text that does not parse is shown
        // exactly as it came.
        return date == null ? pubDate : new SimpleDateFormat("MMMM dd yyyy", Locale.US).format(date);
    }

    private static Date parseDate(String value) {
        // Only strings with '-' at index 4 and 'T' at index 10 take the ISO path. A date-only
        // "2003-12-13" is ten characters long, so it falls through to the RFC patterns, and none
        // of them match it.
        if (value.length() > 10 && value.charAt(4) == '-' && value.charAt(10) == 'T') {
            // ISO-8601 (Atom): drop fractions, turn "Z" and "+hh:mm" into "+hhmm".
            String s = value.replaceFirst("\\.\\d+", "").replaceFirst("Z$", "+0000")
                    .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
            // A value with no zone is read as UTC. Traces: "2003-12-13T18:30:02.25+01:00" becomes
            // "2003-12-13T18:30:02+0100", and "2003-12-13T18:30:02" gets "+0000" appended.
            if (!s.matches(".*[+-]\\d{4}$"))
                s = s + "+0000";
            return parse(s, "yyyy-MM-dd'T'HH:mm:ssZ");
        }
        for (String pattern : RFC822) {
            Date date = parse(value, pattern);
            if (date != null)
                return date;
        }
        return null;
    }

    /**
     * A new formatter is made on each call. A ParseException becomes null, which lets parseDate
     * move on to the next pattern.
     */
    private static Date parse(String value, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
