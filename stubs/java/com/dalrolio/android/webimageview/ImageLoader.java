// Stand-in for the WebImageView library's loader set-up: Picasso needs none, so only the context is kept.
package com.dalrolio.android.webimageview;

import android.content.Context;

public final class ImageLoader {

    private static Context sContext;

    private ImageLoader() {
    }

    public static void initialize(Context context, Object options) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }
}
