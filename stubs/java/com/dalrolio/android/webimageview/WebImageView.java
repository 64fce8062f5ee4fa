// Stand-in for the WebImageView library: an ImageView that loads its image from a URL through Picasso.
package com.dalrolio.android.webimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class WebImageView extends ImageView {

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** A null or empty URL clears the image. */
    public void setImageUrl(String url) {
        Picasso picasso = Picasso.with(getContext());
        if (url == null || url.trim().length() == 0) {
            picasso.cancelRequest(this);
            setImageDrawable(null);
        } else {
            picasso.load(url).into(this);
        }
    }
}
