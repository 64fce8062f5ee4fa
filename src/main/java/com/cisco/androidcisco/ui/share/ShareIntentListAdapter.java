/*
 * An ArrayAdapter over mixed items that builds each row itself: it reuses or inflates the given
 * layout, then fills the share_label text and share_icon image according to the item's type.
 * ResolveInfo items load their label and icon through the PackageManager. LabeledIntent items
 * prefer their non-localized label and fall back to their icon resource. An item of any other type
 * leaves the label and image empty.
 */
package com.cisco.androidcisco.ui.share;

import android.app.Activity;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.androidcisco.R;

/**
 * Rows of ShareHelper's "Share with..." dialog. Items are ResolveInfo (installed send targets) or
 * LabeledIntent (the Facebook/Twitter fallbacks); getItem returns them as they were given.
 */
public class ShareIntentListAdapter extends ArrayAdapter<Object> {
    private final Activity context;
    private final int layoutId;

    public ShareIntentListAdapter(Activity context, int layoutId, Object[] items) {
        super(context, layoutId, items);
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // The list may pass back an old row, so each row is reset below with both text and icon.
        if (row == null)
            row = context.getLayoutInflater().inflate(layoutId, parent, false);
        TextView label = (TextView) row.findViewById(R.id.share_label);
        ImageView image = (ImageView) row.findViewById(R.id.share_icon);
        PackageManager pm = context.getPackageManager();
        Object item = getItem(position);
        CharSequence text = null;
        Drawable icon = null;
        if (item instanceof ResolveInfo) {
            ResolveInfo info = (ResolveInfo) item;
            text = info.loadLabel(pm);
            icon = info.loadIcon(pm);
        } else if (item instanceof LabeledIntent) {
            LabeledIntent intent = (LabeledIntent) item;
            // A plain CharSequence label wins; otherwise loadLabel resolves the intent's label
            // through the PackageManager.
            text = intent.getNonLocalizedLabel() != null ? intent.getNonLocalizedLabel() : intent.loadLabel(pm);
            icon = intent.loadIcon(pm);
            // The fallbacks name packages that are not installed, so their icons are this app's.
            if (icon == null && intent.getIconResource() != 0) {
                // A resource that cannot be loaded throws here; the row then shows no icon.
                try {
                    icon = ContextCompat.getDrawable(context, intent.getIconResource());
                } catch (Exception e) {
                }
            }
        }
        // Set even when null, so a reused row does not keep the previous item's label or icon.
        label.setText(text);
        image.setImageDrawable(icon);
        return row;
    }
}
