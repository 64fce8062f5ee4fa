/*
 * Shows rows of a cursor as cards in a RecyclerView, as either video entries with a thumbnail or
 * html entries without one. Each card can be shared, saved for offline use, or removed from
 * offline storage, and tapping a card opens a video or html screen. The cursor columns are read by
 * fixed index: 0 id, 2 name, 3 type, 4 url, 5 thumbnail, 6 date, 7 metadata and 8 saved flag. A
 * save click on API 23 and above first checks write storage permission. Without it, the click goes
 * to the registered listener; with it, or on older releases, the click goes to
 * savePermissionGranted. That method writes through MyOfflineFile, either at once or after
 * DownloadUrlVideoTask returns a resolved video url.
 */
package com.cisco.androidcisco.ui.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.myofflinefiles.MyOfflineFile;
import com.cisco.androidcisco.service.DownloadUrlVideoTask;
import com.cisco.androidcisco.ui.activity.HomeVideoActivity;
import com.cisco.androidcisco.ui.activity.HtmlActivity;
import com.cisco.androidcisco.ui.fragment.HomeTabFragment;
import com.cisco.androidcisco.ui.share.ShareHelper;
import com.dalrolio.android.webimageview.ImageLoader;
import com.dalrolio.android.webimageview.WebImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The adapter also acts as the click listener for every row view it inflates.
 */
public class HomeListTabAdapterRecycle extends CursorRecyclerViewAdapter<HomeListTabAdapterRecycle.ViewHolder> implements
		View.OnClickListener {

	private final LayoutInflater mInflater;
	private final int mListItemLayoutId;
	/**
	 * Offline store used for Save and Delete on this adapter's rows.
	 */
	MyOfflineFile offFile;
	String permissions;
	/**
	 * Set through setOnSaveClickListener and may stay null, in which case a save click without
	 * storage permission does nothing.
	 */
	SaveButtonClickListener mOnSaveClick;
	/**
	 * Holds only the most recently inflated row.
	 */
	View itemView;
	/**
	 * Passed to every Save call and sent as the TYPE_CONTENT extra when a row is opened.
	 */
	String typeContent = "";

	/**
	 * The constructor sets activity, which the click handlers, the permission check and the colour
	 * lookups all use. ImageLoader is initialised here, before any WebImageView in a row loads a
	 * thumbnail.
	 */
	public HomeListTabAdapterRecycle(Activity context, int layout, Cursor c,
                                     String[] from, int[] to, String content, String permis) {
		super(context, c);
		mInflater = LayoutInflater.from(context);
		mListItemLayoutId = layout;
		ImageLoader.initialize(context, null);
		offFile = new MyOfflineFile(context, context.getContentResolver());
		this.typeContent = content;
		activity = context;
		this.permissions = permis;
	}



	/**
	 * Every holder field is reassigned on each bind, because holders are recycled and would
	 * otherwise keep the previous row's values.
	 */
	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, Cursor cursor, int position) {

		if (cursor != null) {
			viewHolder.tvNewsItemTitle.setText(cursor.getString(2));
			// Column 3 is compared with a literal, so any type other than home_item_video is shown
			// and saved as html.
			if (cursor.getString(3).equals("home_item_video")) {
				viewHolder.imgItem.setImageUrl(cursor.getString(5));
				viewHolder.rlImg.setVisibility(View.VISIBLE);
				viewHolder.contentType = "home_item_video";
				viewHolder.tvNewsItemTitle.setTextColor(activity.getResources().getColor(R.color.secondaryTextColor));
			} else {
				viewHolder.rlImg.setVisibility(View.GONE);
				viewHolder.contentType = "home_item_html";
				viewHolder.tvNewsItemTitle.setTextColor(activity.getResources().getColor(R.color.colorAccent));
			}
			// Column 7 is uppercased, so it must not be null.
			viewHolder.tvNewsItemMetadata.setText(cursor.getString(7).toUpperCase());

            // Only a saved flag of exactly 1 shows the delete icon and marks the holder as saved.
            // Any other value shows the bookmark icon.
            if(cursor.getInt(8) == 1){
                viewHolder.imgSave.setImageResource(R.drawable.delete_icon);
                viewHolder.isSave = 1;
            }else{
                viewHolder.imgSave.setImageResource(R.drawable.bookmark_icon);
                viewHolder.isSave = 0;
            }
			viewHolder.id = cursor.getString(0);
			viewHolder.url = cursor.getString(4);
			// urlShare and nameShare are static and are overwritten on every bind, so they hold
			// the last bound row, not the tapped one.
			urlShare = cursor.getString(4);
			viewHolder.name = cursor.getString(2);
			nameShare = cursor.getString(2);
			viewHolder.thumb = cursor.getString(5);
			viewHolder.date = cursor.getString(6);
			viewHolder.content = "";
			// The listener reads the holder's fields when clicked, so it shares whichever row the
			// holder shows at that moment.
			viewHolder.imgShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// share the item this holder currently shows
					ShareHelper obj = new ShareHelper(activity, viewHolder.name,
							viewHolder.url);
					obj.share();
				}
			});
			// The tag lets the save listener get the holder from the clicked view.
			viewHolder.imgSave.setTag(viewHolder);
			viewHolder.imgSave.setOnClickListener(new View.OnClickListener() {
				ViewHolder vh;

				@Override
				public void onClick(View v) {
                    vh = (ViewHolder) v.getTag();
                    // Removing a save only flips the holder flag, so the next click saves again.
                    // The icon is set again only when onBindViewHolder binds this row.
                    if (vh.isSave == 1) {
                        offFile.Delete(vh.id, false, true);
                        vh.isSave = 0;
                    } else {
						// Runtime permission checks apply from API 23, so releases at 22 and below
						// save without asking.
						if (Build.VERSION.SDK_INT > 22) {
							String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
							// without storage permission the listener is asked to request it
							if (ContextCompat.checkSelfPermission(activity,
									Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
								if (mOnSaveClick != null) {
									mOnSaveClick.onSaveClick(vh);
								}
							} else {
								savePermissionGranted(vh);
							}
						} else {
							savePermissionGranted(vh);
						}
					}
				}

			});

			// Both formats use Locale.US, so month and day names parse and print in English
			// whatever the device locale is.
			SimpleDateFormat month_date = new SimpleDateFormat("MMM dd, yyyy",
					Locale.US);

			// Parses an RFC 822 style date with a 24-hour clock and reformats it as month
			// abbreviation, day and year. On a null or unparsable date the text is left empty.
			SimpleDateFormat formater = new SimpleDateFormat(
					"E, dd MMM yyyy HH:mm:ss z", Locale.US);
			Date date;
			// The text is cleared first, so a recycled card does not show the previous row's date.
			viewHolder.tvNewsItemDate.setText("");
			try {
				if (cursor.getString(6) != null) {
					date = formater.parse(cursor.getString(6));
					viewHolder.tvNewsItemDate.setText(month_date.format(date));
				}
			} catch (ParseException e1) {
				// A parse failure is only logged and the date stays blank.
				e1.printStackTrace();
			}
			
		}

	}

	/**
	 * Saves the holder's item according to its contentType. Html entries and videos that already
	 * have a direct url are saved at once. Other videos are saved only after the url task calls
	 * back. A contentType that is neither value saves nothing.
	 */
	public void savePermissionGranted(ViewHolder vh){
		if (vh.contentType.equals("home_item_video")) {
			// convUrl is filled after a resolved save, which lets later saves of this holder skip
			// resolving the url again.
			if (vh.convUrl == null) {
				// urls on the CDN are already direct video urls
				if (vh.url.indexOf("rackcdn") > 0) {
					vh.convUrl = vh.url;
				offFile.Save(vh.id, vh.convUrl, vh.name,
						vh.thumb, vh.date, "video_content",
						vh.content, typeContent, permissions);
				vh.isSave = 1;
				} else {
					// Final copies for the anonymous callback. The save happens only when the task
					// reports a result, and it uses the row's fields as they were when saving
					// started.
					final ViewHolder vhf = vh;
					final String saveId = vh.id;
					final String saveName = vh.name;
					final String saveThumb = vh.thumb;
					final String saveDate = vh.date;
					final String saveContent = vh.content;
					DownloadUrlVideoTask task = new DownloadUrlVideoTask(
							activity, vh.url);
					task.setOnTaskFinishedEvent(new DownloadUrlVideoTask.OnTaskExecutionFinished() {

						@Override
						public void OnTaskFihishedEvent(String result) {
							offFile.Save(saveId, result, saveName,
									saveThumb, saveDate, "video_content",
									saveContent, typeContent, permissions);
							// The holder may have been bound to another row while the task ran, so
							// only the holder that still shows the same id gets the resolved url
							// and the saved flag.
							if (TextUtils.equals(saveId, vhf.id)) {
								vhf.convUrl = result;
								vhf.isSave = 1;
							}
						}
					});
					// The task runs asynchronously, and isSave stays 0 until the callback runs.
					task.execute();

				}

			} else {
				offFile.Save(vh.id, vh.convUrl, vh.name, vh.thumb,
						vh.date, "video_content", vh.content, typeContent, permissions);
				vh.isSave = 1;

			}
		} else if (vh.contentType.equals("home_item_html")) {
			// Html entries are saved with their page url, an empty thumbnail and null content.
			offFile.Save(vh.id, vh.url, vh.name, "", vh.date,
					"html", null, typeContent, permissions);
			vh.isSave = 1;
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Rows are inflated from R.layout.solvent_list, not from the layout id passed to the
		// constructor.
		itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.solvent_list, parent, false);
		itemView.setOnClickListener(this);
		ViewHolder vh = new ViewHolder(itemView);
		return vh;
	}
	Activity activity;
	public static String urlShare, nameShare;

	/**
	 * Clears any active search, finds the tapped row's position in its parent RecyclerView, and
	 * opens a video or html screen with that row's fields as extras. The row view's direct parent
	 * is cast to RecyclerView.
	 */
	@Override
	public void onClick(View v) {

		if (HomeTabFragment.searchActionBar != null) {
			HomeTabFragment.searchActionBar.clearSearch();
		}

		RecyclerView recycler_view = (RecyclerView) v.getParent();
		int itemPosition = recycler_view.getChildLayoutPosition(v);

		// NO_POSITION is returned for a view that is not laid out yet or is being removed, so the
		// tap is ignored.
		if (itemPosition != RecyclerView.NO_POSITION) {
			Cursor item = getItem(itemPosition);
			if (item != null) {

				Intent intent;
				// Only the video screen receives the CONTENT and THUMBNAIL_URL extras.
				if (item.getString(3).equals("home_item_video")) {
					intent = new Intent(activity, HomeVideoActivity.class);
					try {
						intent.putExtra("CONTENT",
								"");
						intent.putExtra("URL",
								item.getString(4));
						intent.putExtra("NAME",
								item.getString(2));
						intent.putExtra(
								"THUMBNAIL_URL",
								item.getString(5));
						intent.putExtra("ID",
								item.getString(0));
						intent.putExtra("DATE",
								item.getString(6));
						intent.putExtra(
								"TYPE_CONTENT",
								typeContent);
						activity.startActivity(intent);
					} catch (Exception e) {
						// Failures while starting the video screen are only logged. The html
						// branch has no such catch.
						e.printStackTrace();
					}
				} else {
					intent = new Intent(activity, HtmlActivity.class);
					intent.putExtra("URL",
							item.getString(4));
					intent.putExtra("NAME",
							item.getString(2));
					intent.putExtra("ID",
							item.getString(0));
					intent.putExtra("DATE",
							item.getString(6));
					intent.putExtra(
							"TYPE_CONTENT",
							typeContent);
					activity.startActivity(intent);
				}
			}
		}

	}

	/**
	 * Holds one card's views together with the data of the row it is showing. The cv initializer
	 * runs after super(view), so itemView is already set when it runs.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		// cards view
		CardView cv = (CardView) itemView.findViewById(R.id.card_view);
		// relative layout for all view of cards
		RelativeLayout rlView;
		// layout for imageView of cards
		RelativeLayout rlImg;
		// TextView of cards title
		TextView tvNewsItemTitle;
		// TextView of cards published date
		TextView tvNewsItemDate;
		// TextView of cards metadata
		TextView tvNewsItemMetadata;
		// ImageView of cards
		WebImageView imgItem;
		// Content type
		public String contentType;
		// Image save
		ImageView imgSave;
		// Image share
		ImageView imgShare;
		// Content id
		public String id;
		// Content url
		public String url;
		// Content date
		public String date;
		// Content thumb
		public String thumb;
		// Content name
		public String name;
		// Content converted url
		public String convUrl;
		// Default title text color
		public int defaultColor;
		// Check if save or not
		public int isSave;
		// content
		public String content;

		public ViewHolder(View view) {
			super(view);

			rlView = (RelativeLayout) view.findViewById(R.id.rv_home_view);
			rlImg = (RelativeLayout) view.findViewById(R.id.rv_home_image);
			tvNewsItemTitle = (TextView) view.findViewById(R.id.tv_home_item_title);
			// This captures the title colour from the layout before any bind changes it.
			defaultColor = tvNewsItemTitle.getTextColors().getDefaultColor();
			tvNewsItemDate = (TextView) view.findViewById(R.id.tv_home_item_pubDate);
			tvNewsItemMetadata = (TextView) view.findViewById(R.id.tv_home_item_metadata);
			imgItem = (WebImageView) view.findViewById(R.id.img_home_thumb);
			imgSave = (ImageView) view.findViewById(R.id.img_home_save);
			imgShare = (ImageView) view.findViewById(R.id.img_home_share);
		}
	}

	/**
	 * Receives the holder of a save click made on API 23 or above without write storage
	 * permission.
	 */
	public interface SaveButtonClickListener {
		void onSaveClick(ViewHolder v);
	}

	public void setOnSaveClickListener(final SaveButtonClickListener listener) {
		mOnSaveClick = listener;
	}

}
