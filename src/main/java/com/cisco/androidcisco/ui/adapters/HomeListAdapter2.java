/*
 * Feeds a RecyclerView of cards from a cursor and opens a detail screen when a card is tapped.
 * onCreateViewHolder inflates R.layout.cards and makes the adapter itself the click listener of
 * every card. onBindViewHolder fills the title, thumbnail and date from the row. onClick maps the
 * tapped card back to its row and starts HomeVideoActivity for home_item_video rows or
 * HtmlActivity for the rest, passing row values and the channel title given to the constructor as
 * extras.
 */
package com.cisco.androidcisco.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.parseicons.ImageLoader;
import com.cisco.androidcisco.ui.activity.HomeVideoActivity;
import com.cisco.androidcisco.ui.activity.HtmlActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeListAdapter2 extends CursorRecyclerViewAdapter<HomeListAdapter2.ViewHolder> implements View.OnClickListener{
	public ImageLoader imgLoader;
	Activity activity;
	Cursor mCursor;
	String channel_title;
	View itemView;

	public HomeListAdapter2(Activity context, Cursor cursor, String channel_title) {
		super(context, cursor);
		activity = context;
		imgLoader = new ImageLoader(context);
		this.mCursor = cursor;
		this.channel_title = channel_title;

	}

	public void setOnItemClickListener(OnItemClickListener listener) {

		onItemClickListener=listener;
	}

	@Override
	public void onClick(final View view) {
		// Each card is a direct child of the RecyclerView, so its parent is the list. The position
		// is looked up when the card is tapped instead of being stored at bind time, which lets
		// one listener serve every card. A card that is not laid out reports NO_POSITION, and the
		// tap is ignored.
		RecyclerView recyclerView = (RecyclerView)view.getParent();
		final int itemPosition = recyclerView.getChildLayoutPosition(view);

		if (itemPosition != RecyclerView.NO_POSITION) {      	
			final Cursor item = getItem(itemPosition);


			// For videos, column 4 holds a JSON object whose content and link fields become the
			// CONTENT and URL extras. Malformed JSON or a missing key throws JSONException, which
			// is only printed, so no screen opens.
			if(item.getString(3).equals("home_item_video")) {
				Intent i = new Intent(activity, HomeVideoActivity.class);
				try {
					JSONObject json = new JSONObject(item.getString(4));
					i.putExtra("CONTENT", json.getString("content"));
					i.putExtra("URL", json.getString("link"));
					i.putExtra("NAME", item.getString(2));
					i.putExtra("THUMBNAIL_URL", item.getString(5));
					i.putExtra("ID", item.getString(0));
					i.putExtra("DATE", item.getString(6));
					i.putExtra("TYPE_CONTENT", channel_title);
					activity.startActivity(i);			

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else
			{
				// Other kinds use column 4 directly as the page URL and pass neither a thumbnail
				// nor content.
				Intent i = new Intent(activity, HtmlActivity.class);
				i.putExtra("URL", item.getString(4));
				i.putExtra("NAME", item.getString(2));
				i.putExtra("ID", item.getString(0));
				i.putExtra("DATE", item.getString(6));
				i.putExtra("TYPE_CONTENT", channel_title);
				activity.startActivity(i);			
			}
		}     	        

	}
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.cards, parent, false);
		// The adapter is the listener for every card. itemView is overwritten by each inflation,
		// so it only points to the card created last.
		itemView.setOnClickListener(this);
		ViewHolder vh = new ViewHolder(itemView);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, Cursor cursor, int  position) {

		viewHolder.tvNewsItemTitle.setText(cursor.getString(2));
		if(cursor.getString(3).equals("home_item_video")) {
			imgLoader.DisplayImage(cursor.getString(5), viewHolder.imgItem);
			viewHolder.imgItem.setVisibility(View.VISIBLE);
		}
		else 
			viewHolder.imgItem.setVisibility(View.GONE);			

		// Parses the same input pattern as HomeListAdapter, but the output puts a comma after the
		// day. The date is cleared first, so a null or unparsable value leaves the field empty
		// instead of showing a reused row's date.
		SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
		SimpleDateFormat formater = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.US);
		viewHolder.tvNewsItemDate.setText("");
		if(cursor.getString(6) != null) {
			Date parsed; try {
				parsed = formater.parse(cursor.getString(6));
				viewHolder.tvNewsItemDate.setText(format.format(parsed));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up the card's title, date and thumbnail views once per inflation, so binding does not
	 * have to search for them.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder{
		CardView cv;
		TextView personName;
		TextView share;
		TextView more;
		TextView tvNewsItemTitle;
		TextView tvNewsItemDate;
		ImageView imgItem;

		public ViewHolder(View itemView) {
			super(itemView);

			cv = (CardView)itemView.findViewById(R.id.cv);
			tvNewsItemTitle = (TextView)itemView.findViewById(R.id.tv_home_item_title);
			tvNewsItemDate = (TextView)itemView.findViewById(R.id.tv_home_item_date);
			imgItem = (ImageView) itemView.findViewById(R.id.img_thumb);

		}
	}

	private OnItemClickListener onItemClickListener;
	public interface OnItemClickListener{
		void onItemClicked(Cursor item);
	}


}
