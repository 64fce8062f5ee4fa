/*
 * Shows a cursor of channels as list rows with a title, a description and an add/remove button.
 * Each row is coloured by its active flag. Columns are read by fixed index: 0 id, 1 title, 3 a
 * JSON string that may hold sourceId, 5 active flag, 7 hide-button flag and 8 description.
 * Pressing the button toggles the channel in several steps. It updates the shared
 * SearchHomeTabActionBar.listFeeds list and persists the change through setFeedActive. It then
 * recolours the row, shows a toast near the list, and sends an analytics event.
 */
package com.cisco.androidcisco.ui.adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.androidcisco.CiscoApplication;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.ui.fragment.HomeTabFragment;
import com.cisco.androidcisco.ui.search.SearchHomeTabActionBar;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.utils.Login;
import com.dalrolio.android.webimageview.ImageLoader;

import org.json.JSONObject;

public class HomeMenuListAdapter extends SimpleCursorAdapter {

	private final LayoutInflater mInflater;
	private Activity activity;
	private final int mListItemLayoutId;
	/**
	 * This field is replaced on each bind, so it refers only to the last bound row.
	 */
	ViewHolder holder;
	Context mContext;

	public HomeMenuListAdapter(Activity act, Context context, int layout,
							   Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to, 0);
		mInflater = LayoutInflater.from(context);
		mListItemLayoutId = layout;
		activity = act;
		mContext = context;
		ImageLoader.initialize(context, null);
	}

	/**
	 * CursorAdapter.getView calls bindView again after newView, so a new row is bound twice.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final View view = mInflater.inflate(mListItemLayoutId, parent, false);
		bindView(view, context, cursor);
		return view;
	}

	/**
	 * A new holder is built on every bind, and the button listener reads the holder from the
	 * button tag when clicked.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (cursor != null) {
			holder = new ViewHolder();
			holder.tvItemTitle = (TextView) view
					.findViewById(R.id.tv_home_menu_title);
			holder.tvItemContent = (TextView) view
					.findViewById(R.id.tv_home_menu_content);
			holder.ibItemAdd = (ImageButton) view.findViewById(R.id.imgb_add);
			try {
				// Active rows show the accept icon with black text. All others show the add icon
				// with the unavailable colour.
				if (cursor.getInt(5) == 1) {
					holder.ibItemAdd.setImageResource(R.drawable.ic_accept);
					holder.tvItemTitle.setTextColor(context.getResources()
							.getColor(R.color.black));
					holder.tvItemContent.setTextColor(context.getResources()
							.getColor(R.color.black));
				} else {
					holder.ibItemAdd.setImageResource(R.drawable.ic_content_new);
					holder.tvItemTitle.setTextColor(context.getResources()
							.getColor(R.color.text_color_not_available));
					holder.tvItemContent.setTextColor(context.getResources()
							.getColor(R.color.text_color_not_available));
				}
				holder.id = cursor.getString(0);
				// This reads mCursor instead of the cursor parameter. CursorAdapter has already
				// moved mCursor to this row. If the JSON has no sourceId key, the holder's
				// sourceId is null.
				JSONObject json = new JSONObject(mCursor.getString(3));
				holder.sourceId = json.has("sourceId") ? json
						.getString("sourceId") : null;
				holder.isActive = cursor.getInt(5);
				holder.tvItemContent.setText(cursor.getString(8));
				holder.tvItemTitle.setText(cursor.getString(1));

				// When column 7 is 1 the button is hidden and the row cannot be toggled.
				if (cursor.getInt(7) == 1) {
					holder.ibItemAdd.setVisibility(View.GONE);
				} else {
					holder.ibItemAdd.setVisibility(View.VISIBLE);
					holder.ibItemAdd.setTag(holder);
					holder.ibItemAdd.setOnClickListener(new View.OnClickListener() {
						ViewHolder vh;

						@Override
						public void onClick(View v) {
							try {
								// toast position derived from the visible area of the row's parent
								int x = 0, y = 0;
								Rect gvr = new Rect();
								// The button's grandparent is the view whose visible area places
								// the toast.
								View v0 = (View) v.getParent();
								View v1 = (View) v0.getParent();
								boolean result = v1.getGlobalVisibleRect(gvr);
								if (result) {
									int width = gvr.right - gvr.left;
									int height = gvr.bottom - gvr.top;
									x = width / 2 -50;
									y = height / 2 + gvr.top;
								}

								vh = (ViewHolder) v.getTag();
								// An active channel is switched off here, and the else branch
								// mirrors it to switch one on.
								if (vh.isActive == 1) {
									Boolean isExisted = false;
									// Every entry with this id gets the new state, since the loop
									// does not stop at the first match. An entry is appended only
									// when none matched.
									for (int i = 0; i < SearchHomeTabActionBar.listFeeds
											.size(); i++) {
										SearchHomeTabActionBar.Feed f = SearchHomeTabActionBar.listFeeds
												.get(i);
										if (TextUtils.equals(f.id, vh.id)) {
											f.isActive = 0;
											isExisted = true;
										}
									}
									if (!isExisted) {
										SearchHomeTabActionBar.Feed f = new SearchHomeTabActionBar.Feed();
										f.id = vh.id;
										f.sourceId = vh.sourceId;
										f.isActive = 0;
										SearchHomeTabActionBar.listFeeds.add(f);
									}
									setFeedActive(activity, vh.id, vh.sourceId,
											0);
									// The click already runs on the UI thread, so runOnUiThread
									// runs this at once.
									activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											vh.ibItemAdd
													.setImageResource(R.drawable.ic_content_new);
											vh.tvItemTitle
													.setTextColor(mContext
															.getResources()
															.getColor(
																	R.color.text_color_not_available));
											vh.tvItemContent
													.setTextColor(mContext
															.getResources()
															.getColor(
																	R.color.text_color_not_available));
										}
									});
									// The holder flag is flipped so that the next press toggles
									// back.
									vh.isActive = 0;
									Toast t = Toast.makeText(
											mContext,
											CiscoApplication
													.getContext()
													.getResources()
													.getString(R.string.removed),
											Toast.LENGTH_SHORT);
									t.setGravity(Gravity.TOP | Gravity.RIGHT,x, y);
									t.show();
									// The event label is the row title with " - MINUS" for a
									// removal and " - PLUS" for an addition.
									GAManager
											.SendSendingActionStat(
													activity,
													activity.getTitle()
															.toString(),
													vh.tvItemTitle.getText()
															+ " - MINUS",
													Login.IsLogin(activity));
								} else {
									Boolean isExisted = false;
									for (int i = 0; i < SearchHomeTabActionBar.listFeeds
											.size(); i++) {
										SearchHomeTabActionBar.Feed f = SearchHomeTabActionBar.listFeeds
												.get(i);
										if (TextUtils.equals(f.id, vh.id)) {
											f.isActive = 1;
											isExisted = true;
										}
									}
									if (!isExisted) {
										SearchHomeTabActionBar.Feed f = new SearchHomeTabActionBar.Feed();
										f.id = vh.id;
										f.sourceId = vh.sourceId;
										f.isActive = 1;
										SearchHomeTabActionBar.listFeeds.add(f);
									}
									setFeedActive(activity, vh.id, vh.sourceId,
											1);
									activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											vh.ibItemAdd
													.setImageResource(R.drawable.ic_accept);
											vh.tvItemTitle
													.setTextColor(mContext
															.getResources()
															.getColor(
																	R.color.black));
											vh.tvItemContent
													.setTextColor(mContext
															.getResources()
															.getColor(
																	R.color.black));
										}
									});
									Toast t = Toast
											.makeText(
													mContext,
													CiscoApplication
															.getContext()
															.getResources()
															.getString(
																	R.string.added),
													Toast.LENGTH_SHORT);
									t.setGravity(Gravity.TOP | Gravity.RIGHT,x, y);
									t.show();
									vh.isActive = 1;
									GAManager
											.SendSendingActionStat(
													activity,
													activity.getTitle()
															.toString(),
													vh.tvItemTitle.getText()
															+ " - PLUS",
													Login.IsLogin(activity));
								}
							} catch (Exception ex) {
							}
						}
					});
				}
			} catch (Exception ex) {
				// A bind error is only logged and leaves the row partly bound.
				Log.i("cursor", "error" + ex.toString());
			}
		}
	}

	/**
	 * Keeps a row's views and the ids and active flag that the toggle needs.
	 */
	public static class ViewHolder {
		TextView tvItemTitle;
		TextView tvItemContent;
		ImageButton ibItemAdd;
		public String sourceId;
		public int isActive;
		public String id;
	}

	/**
	 * Writes is_active to every feed whose source_id matches. On the channel with this id it
	 * writes is_active and clears pubDate. It then deletes every channel whose parent_id is this
	 * id. Finally it resets HomeTabFragment.isUpdate to false. The method is static, so any
	 * context can call it.
	 */
	public static void setFeedActive(Context mContext, String channelId,
									 String sourceId, int active) {
		ContentResolver mContentResolver = mContext.getContentResolver();
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("is_active", active);
		mContentResolver.update(CiscoContract.Feeds.CONTENT_URI, mContentValues,
				NewsProvider.createFullColumnName("feeds", "source_id")
						+ " = ?", new String[]{sourceId});
		ContentValues channelValues = new ContentValues();
		channelValues.put("is_active", active);
		// pubDate is set to null on the channel row together with the new active flag.
		channelValues.putNull("pubDate");
		mContentResolver.update(CiscoContract.Channels.CONTENT_URI,
				channelValues,
				NewsProvider.createFullColumnName("channels", "_id")
						+ " = ?", new String[]{channelId});
		mContentResolver.delete(CiscoContract.Channels.CONTENT_URI,
				NewsProvider.createFullColumnName("channels",
						"parent_id") + " = ?",
				new String[]{String.valueOf(channelId)});
		// The static flag is cleared after every call, whatever the two updates and the delete
		// affected.
		HomeTabFragment.isUpdate = false;
	}

}
