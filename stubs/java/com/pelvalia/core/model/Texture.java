// Stand-in for the AR engine's Texture (engine not served): an image to draw on a POI's surface.
package com.pelvalia.core.model;

import android.graphics.Bitmap;

public class Texture {
   protected Bitmap bitmap;

   public Bitmap getBitmap() {
      return bitmap;
   }
}
