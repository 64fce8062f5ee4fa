/*
 * Binds home list rows from a cursor: the title from column 2, the item kind from column 3, a
 * thumbnail URL from column 5, publish date text from column 6 and a category from column 7. Rows
 * of kind home_item_video load their thumbnail through the project's ImageLoader and show the
 * arrow with the title color. Every other kind hides both and uses the accent color. newView
 * inflates the given layout and binds at once.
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
import com.cisco.androidcisco.parseicons.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HomeListAdapter extends SimpleCursorAdapter{
	private final int mListItemLayoutId;
	private final LayoutInflater mInflater;
	public ImageLoader imgLoader;
	
	public HomeListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {

		super(context, layout, c, from, to, 0);
		mInflater = LayoutInflater.from(context);
		mListItemLayoutId = layout;
		imgLoader = new ImageLoader(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		final View view = mInflater.inflate(mListItemLayoutId, parent, false);
		bindView(view, context, cursor);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		if (cursor != null) {
			TextView tvNewsItemTitle = (TextView) view.findViewById(R.id.tv_home_item_title);
			TextView tvNewsItemDate = (TextView) view.findViewById(R.id.tv_home_item_date);
			TextView tvNewsCategory = (TextView) view.findViewById(R.id.tv_home_item_category);
			ImageView imgItem = (ImageView) view.findViewById(R.id.img_thumb);
			ImageView imgArrow = (ImageView) view.findViewById(R.id.img_arrow);

			tvNewsItemTitle.setText(cursor.getString(2));
			// Column 3 must be non-null, since equals is called on it. Only videos load and show
			// the image, and other rows hide it, so a reused row does not keep an earlier
			// thumbnail.
			if(cursor.getString(3).equals("home_item_video")) {
				imgLoader.DisplayImage(cursor.getString(5), imgItem);
				imgItem.setVisibility(View.VISIBLE);
			}
			else 
				imgItem.setVisibility(View.GONE);
			
			// The literal text null in column 7 is treated the same as a missing value. Both clear
			// the category, so a reused row shows none of its previous text.
			if(cursor.getString(7) != null && !cursor.getString(7).equals("null"))
				tvNewsCategory.setText(cursor.getString(7));
			else
				tvNewsCategory.setText("");
			
			// This repeats the kind test above and sets the arrow and title color for both
			// outcomes, so a reused row always gets the values that fit its kind.
			if(!cursor.getString(3).equals("home_item_video"))
			{
				tvNewsItemTitle.setTextColor(context.getResources().getColor(R.color.colorAccent));
				imgArrow.setVisibility(View.GONE);
			}
			else
			{
				imgArrow.setVisibility(View.VISIBLE);
				tvNewsItemTitle.setTextColor(context.getResources().getColor(R.color.title));
			}
				
			
			// Stored dates use weekday, day, month, year, 24-hour time and zone, and are shown as
			// full month name, day, year. Locale.US keeps parsing and output in English on any
			// device locale. Missing text or text that fails to parse leaves the date view empty.
			SimpleDateFormat format = new SimpleDateFormat("MMMM dd yyyy", Locale.US);
		    SimpleDateFormat formater = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.US);
		    tvNewsItemDate.setText("");
		    if(cursor.getString(6) != null) {
		    	Date parsed; try {
			    	parsed = formater.parse(cursor.getString(6));
			    	tvNewsItemDate.setText(format.format(parsed));
			    } catch (ParseException e) {
			        e.printStackTrace();
			    }
		    }
		}	
	}
}
