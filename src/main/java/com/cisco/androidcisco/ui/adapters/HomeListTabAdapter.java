/*
 * Binds home tab rows from a cursor and adds share and save controls for each row, backed by
 * MyOfflineFile. Each bindView builds a new ViewHolder with the row's id, URL, title, thumbnail,
 * date and kind, sets it as the save icon's tag and wires the click handlers. A save tap deletes
 * the offline copy when the row is marked saved. Otherwise, on API 23 and above without storage
 * permission, it hands the holder to the registered SaveClickListener, and when permission is
 * granted it calls savePermissionGranted. That method stores html pages directly, and videos
 * either directly or after DownloadUrlVideoTask returns a URL.
 */
package com.cisco.androidcisco.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.myofflinefiles.MyOfflineFile;
import com.cisco.androidcisco.service.DownloadUrlVideoTask;
import com.cisco.androidcisco.ui.share.ShareHelper;
import com.dalrolio.android.webimageview.ImageLoader;
import com.dalrolio.android.webimageview.WebImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HomeListTabAdapter extends SimpleCursorAdapter {
    private final int mListItemLayoutId;
    private final LayoutInflater mInflater;
    /**
     * offFile performs every save and delete. typeContent and permissions come from the
     * constructor and are passed unchanged to each save. mOnSaveClick stays null until
     * setOnSaveClickButtonListener is called.
     */
    MyOfflineFile offFile;
    ViewHolder holder;
    Activity activity;
    String typeContent = "";
    String permissions;
    SaveClickListener mOnSaveClick;

    public HomeListTabAdapter(Activity context, int layout, Cursor c, String[] from, int[] to, String content, String permis) {

        super(context, layout, c, from, to, 0);
        mInflater = LayoutInflater.from(context);
        mListItemLayoutId = layout;
        ImageLoader.initialize(context, null);
        offFile = new MyOfflineFile(context, context.getContentResolver());
        typeContent = content;
        activity = context;
        permissions = permis;

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        final View view = mInflater.inflate(mListItemLayoutId, parent, false);
        bindView(view, context, cursor);
        return view;
    }

    @Override
    public void bindView(View view, Context ctx, Cursor cursor) {
        final Context context = ctx;
        if (cursor != null) {
            holder = new ViewHolder();

            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rv_home_view);
            RelativeLayout rlImg = (RelativeLayout) view.findViewById(R.id.rv_home_image);
            TextView tvNewsItemTitle = (TextView) view.findViewById(R.id.tv_home_item_title);
            int titleColor = tvNewsItemTitle.getTextColors().getDefaultColor();
            TextView tvNewsItemDate = (TextView) view.findViewById(R.id.tv_home_item_pubDate);
            TextView tvNewsItemMetadata = (TextView) view.findViewById(R.id.tv_home_item_metadata);
            WebImageView imgItem = (WebImageView) view.findViewById(R.id.img_home_thumb);
            holder.imgSave = (ImageView) view.findViewById(R.id.img_home_save);
            holder.imgShare = (ImageView) view.findViewById(R.id.img_home_share);

            tvNewsItemTitle.setText(cursor.getString(2));

            // Column 3 must be non-null. Only home_item_video is treated as a video; any other
            // value is recorded as home_item_html, which decides how savePermissionGranted stores
            // the row.
            if (cursor.getString(3).equals("home_item_video")) {
                imgItem.setImageUrl(cursor.getString(5));
                rlImg.setVisibility(View.VISIBLE);
                holder.contentType = "home_item_video";

                tvNewsItemTitle.setTextColor(context.getResources().getColor(R.color.secondaryTextColor));
            } else {
                rlImg.setVisibility(View.GONE);
                holder.contentType = "home_item_html";

                tvNewsItemTitle.setTextColor(context.getResources().getColor(R.color.colorAccent));
            }

            // Column 7 must be non-null, because toUpperCase is called on it.
            tvNewsItemMetadata.setText(cursor.getString(7).toUpperCase());

            // Column 8 equal to 1 marks the row as already saved. The save icon becomes a delete
            // icon, and isSave records the state that the click handler checks.
            if (cursor.getInt(8) == 1) {
                holder.imgSave.setImageResource(R.drawable.delete_icon);
                holder.isSave = 1;
            } else {
                holder.imgSave.setImageResource(R.drawable.bookmark_icon);
                holder.isSave = 0;
            }

            holder.id = cursor.getString(0);
            holder.url = cursor.getString(4);
            holder.name = cursor.getString(2);
            holder.thumb = cursor.getString(5);
            holder.date = cursor.getString(6);
            holder.content = "";

            // the shared field is overwritten on every bind, so keep this row's holder
            final ViewHolder rowHolder = holder;
            holder.imgShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ShareHelper share = new ShareHelper(activity, rowHolder.name, rowHolder.url);
                    share.share();
                }
            });

            // The tag lets the click handler read this row's holder from the tapped view. A tap
            // changes only isSave, and the icon is set from column 8 only when the row is bound
            // again.
            holder.imgSave.setTag(holder);

            holder.imgSave.setOnClickListener(new View.OnClickListener() {
                ViewHolder vh;

                public void onClick(View v) {
                    vh = (ViewHolder) v.getTag();
                    if (vh.isSave == 1) {
                        offFile.Delete(vh.id, false, true);
                        vh.isSave = 0;
                    } else {
                        // SDK_INT above 22 means API 23 or later, where storage permission is
                        // granted at run time. Without the permission the holder goes to
                        // mOnSaveClick, and if no listener was set the tap does nothing.
                        if (Build.VERSION.SDK_INT > 22) {
                            String[] PERMISSIONS_STORAGE = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                savePermissionGranted(vh);
                            } else {
                                if (mOnSaveClick != null) {
                                    mOnSaveClick.onSaveClick(vh);
                                }
                            }
                        } else {
                            savePermissionGranted(vh);
                        }
                    }
                }
            });

            SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
            SimpleDateFormat formater = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.US);
            tvNewsItemDate.setText("");
            if (cursor.getString(6) != null) {
                Date parsed;
                try {
                    parsed = formater.parse(cursor.getString(6));
                    tvNewsItemDate.setText(format.format(parsed));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves the holder's item for offline use and sets isSave to 1. Only the two kinds set in
     * bindView are handled, and any other contentType saves nothing.
     */
    public void savePermissionGranted(final ViewHolder vh) {

        if (vh.contentType.equals("home_item_video")) {
            if (vh.convUrl == null) {
                // A URL that contains rackcdn after its first character is saved as it is and kept
                // in convUrl. indexOf returns -1 when the text is absent and 0 when the URL starts
                // with it, and both of those cases take the download path.
                if (vh.url.indexOf("rackcdn") > 0) {
                    vh.convUrl = vh.url;
                    offFile.Save(vh.id, vh.convUrl, vh.name, vh.thumb, vh.date, "video_content", vh.content, typeContent, permissions);

                    vh.isSave = 1;

                } else {
                    // The task finds the URL asynchronously. The save and the isSave update happen
                    // only in its callback, so isSave stays 0 until the task finishes.
                    DownloadUrlVideoTask task = new DownloadUrlVideoTask(activity, vh.url);
                    task.setOnTaskFinishedEvent(new DownloadUrlVideoTask.OnTaskExecutionFinished() {
                        public void OnTaskFihishedEvent(String result) {
                            vh.convUrl = result;

                            offFile.Save(vh.id, vh.convUrl, vh.name, vh.thumb, vh.date, "video_content", vh.content, typeContent, permissions);

                            vh.isSave = 1;
                        }
                    });
                    task.execute();
                }
            } else {
                // convUrl was already found for this holder, so it is reused without running the
                // task again.
                offFile.Save(vh.id, vh.convUrl, vh.name, vh.thumb, vh.date, "video_content", vh.content, typeContent, permissions);
                vh.isSave = 1;
            }
        } else if (vh.contentType.equals("home_item_html")) {
            // Pages are saved by their URL with an empty thumbnail and null content.
            offFile.Save(vh.id, vh.url, vh.name, "", vh.date, "html", null, typeContent, permissions);
            vh.isSave = 1;
        }
    }

    public void setOnSaveClickButtonListener(final SaveClickListener listener) {
        this.mOnSaveClick = listener;
    }

    public interface SaveClickListener {
        void onSaveClick(ViewHolder v);
    }


    /**
     * Scales by densityDpi divided by DENSITY_DEFAULT, which is 160. For example, 10 dp at 480 dpi
     * gives 10 × 3 = 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Holds one row's values for sharing and saving. bindView creates a new instance for every
     * bind, so convUrl keeps the found video URL only for that instance.
     */
    public static class ViewHolder {
        public String id;
        public String url;
        public String name;
        public String thumb;
        public String date;
        public String content;
        public String contentType;
        public int isSave;
        public String convUrl;
        ImageView imgShare;
        ImageView imgSave;
    }
}
