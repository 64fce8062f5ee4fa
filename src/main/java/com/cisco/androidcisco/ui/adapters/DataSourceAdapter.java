/*
 * Binds list rows from a cursor whose columns hold a title (1), text checked for an epub ending
 * (3), an image URL (4) and two subtitles (8 and 9), styled by codes passed to the constructor.
 * newView inflates the given layout and binds at once. bindView loads the image with Picasso into
 * a small or a circular view, colors and shows or hides each subtitle, and ends by setting the
 * arrow and title color from column 3. The view type reported to the list depends on which of
 * columns 8, 9 and 4 are non-null.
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

import de.hdodenhof.circleimageview.CircleImageView;

public class DataSourceAdapter extends SimpleCursorAdapter{
	private final int mListItemLayoutId;
	private final int numberOfLines;
	private final LayoutInflater mInflater;
	private final Context context;
	/**
	 * Style codes set by the constructor. For each color code, 1 applies R.color.title, 3 applies
	 * colorAccent, and any other value keeps the layout's own color. Icon size 1 selects the small
	 * image view, and any other value selects the circular one.
	 */
	boolean cell_style_show_icon                        = false;
	boolean cell_style_show_chevron                     = false;
	int     cell_style_icon_size			            = 2;
	int 	cell_style_title_color                      = 1;
	int     cell_style_sub_title1_color                 = 2;
	int     cell_style_sub_title2_color                 = 2;
	
	public DataSourceAdapter(Context context, int layout, Cursor c,
                             String[] from, int[] to, int numberOfLines, boolean show_icon, boolean show_arrow,
                             int icon_size, int title_color, int subtitle1_color, int subtitle2_color) {

		super(context, layout, c, from, to, 0);
		mInflater = LayoutInflater.from(context);
		mListItemLayoutId = layout;
		this.numberOfLines = numberOfLines;
		this.context = context;
		this.cell_style_show_icon = show_icon;
		this.cell_style_show_chevron = show_arrow;
		this.cell_style_icon_size  = icon_size;
		this.cell_style_title_color  = title_color;
		this.cell_style_sub_title1_color  = subtitle1_color;
		this.cell_style_sub_title2_color  = subtitle2_color;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		final View view = mInflater.inflate(mListItemLayoutId, parent, false);
		bindView(view, context, cursor);
		
		return view;
	}

	/**
	 * Picks a type from the first non-null column in the order 8, 9, 4, giving 0, 2 or 3, and
	 * gives 1 when all three are null. An empty string counts as present here, whereas bindView
	 * treats it as missing. For example, a row with only an image URL gives 3.
	 */
	private int getItemViewType(Cursor cursor) {
		String metadataSubTitle = cursor.getString(8);
		if (metadataSubTitle != null) {
			return 0;
		}
		String metadataExtraData = cursor.getString(9);
		if (metadataExtraData != null) {
			return 2;
		}
		String imageUrl = cursor.getString(4);
		if (imageUrl != null) {
			return 3;
		}
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		// getItem moves the adapter's cursor to that row and returns it, so the overload above
		// reads that row. bindView passes the cursor's own position, so the move lands on the row
		// already being bound.
		Cursor cursor = (Cursor) getItem(position);
		return getItemViewType(cursor);
	}

	@Override
	public int getViewTypeCount() {
		// The types returned are 0 to 3, all below this count, as the list requires.
		return 10;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		if (cursor != null) {
			int position = cursor.getPosition();
			int itemViewType = getItemViewType(position);

			TextView title = (TextView) view.findViewById(R.id.title);
			int titleColor = title.getTextColors().getDefaultColor();
			TextView subtitle1 = (TextView) view.findViewById(R.id.subtitle1);
			TextView subtitle2 = (TextView) view.findViewById(R.id.subtitle2);
			ImageView imageSmall = (ImageView) view.findViewById(R.id.img_small);
			ImageView imageArrow = (ImageView) view.findViewById(R.id.img_arrow);

			CircleImageView imageNorm = (CircleImageView) view.findViewById(R.id.img);

			// The image is shown only when column 4 holds non-empty text and icons are enabled.
			// Otherwise both image views are hidden, so a reused row drops its earlier picture.
			if( cursor.getString(4) != null && !cursor.getString(4).equals("") && cell_style_show_icon) {
				if (cell_style_icon_size == 1) {
					imageSmall.setVisibility(View.VISIBLE);
					Picasso.with(context).load(cursor.getString(4)).into(imageSmall);
				} else {
					imageNorm.setVisibility(View.VISIBLE);
					Picasso.with(context).load(cursor.getString(4)).into(imageNorm);
				}
			} else {
				imageSmall.setVisibility(View.GONE);
				imageNorm.setVisibility(View.GONE);
			}
			if (cell_style_show_chevron)
				imageArrow.setVisibility(View.VISIBLE);


			title.setText(cursor.getString(1));
			if (cell_style_title_color == 1) {

				title.setTextColor(context.getResources().getColor(R.color.title));

			} else if (cell_style_title_color == 3) {
				title.setTextColor(context.getResources().getColor(R.color.colorAccent));
			}

			// A subtitle is shown only when its column is non-empty. Otherwise it is hidden.
			if( cursor.getString(8) != null && !cursor.getString(8).equals("")) {
				if (cell_style_sub_title1_color == 1) {
					subtitle1.setTextColor(context.getResources().getColor(R.color.title));
				} else if (cell_style_sub_title1_color == 3) {
					subtitle1.setTextColor(context.getResources().getColor(R.color.colorAccent));
				}
				subtitle1.setVisibility(View.VISIBLE);
				subtitle1.setText(cursor.getString(8));
			} else {
				subtitle1.setVisibility(View.GONE);
			}
			if( cursor.getString(9) != null && !cursor.getString(9).equals("")) {
				if (cell_style_sub_title2_color == 1){
					subtitle2.setTextColor(context.getResources().getColor(R.color.title));
				}else if (cell_style_sub_title2_color == 3) {
					subtitle2.setTextColor(context.getResources().getColor(R.color.colorAccent));
				}
				subtitle2.setVisibility(View.VISIBLE);
				subtitle2.setText(cursor.getString(9));
			} else {
				subtitle2.setVisibility(View.GONE);
			}

			// Column 3 must be non-null, or endsWith throws. Both branches hide the arrow and
			// replace the title color chosen above, so this step, not the chevron flag or the
			// title color code, decides how the finished row looks.
			if(!cursor.getString(3).endsWith("epub")) {
				imageArrow.setVisibility(View.GONE);
				title.setTextColor(context.getResources().getColor(R.color.colorAccent));
			}
			else {
				imageArrow.setVisibility(View.GONE);
				title.setTextColor(context.getResources().getColor(R.color.secondaryTextColor));
			}
		}		
	}
}
