package com.cisco.androidcisco.imageswitcher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageSwitcher;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Loads the carousel's images through Picasso and shows each one in the ImageSwitcher, so the
 * switcher's in/out animations run.
 */
public class ImageLoader {

	private final Activity activity;
	private final Handler handler;
	/**
	 * Picasso keeps targets only weakly, so the pending one is held here.
	 */
	private Target target;

	public ImageLoader(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void DisplayImage(String url, final ImageSwitcher imageSwitcher) {
		if (url == null || url.equals("")) {
			return;
		}
		target = new Target() {
			@Override
			public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageSwitcher.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap));
					}
				});
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		};
		Picasso.with(activity).load(url).into(target);
	}
}
