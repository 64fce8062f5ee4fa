package com.cisco.androidcisco.parseicons;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads list thumbnails and icons into ImageViews through Picasso. A null or empty URL leaves the
 * view as it is.
 */
public class ImageLoader {

	private final Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	public void DisplayImage(String url, ImageView imageView) {
		if (url == null || url.equals("")) {
			return;
		}
		Picasso.with(context).load(url).into(imageView);
	}
}
