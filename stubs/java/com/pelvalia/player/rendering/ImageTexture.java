// Stand-in for the AR engine's ImageTexture (engine not served): an image file decoded and scaled to a size.
package com.pelvalia.player.rendering;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvalia.core.model.Texture;

class ImageTexture extends Texture {
   final String imagePath;
   final int width;
   final int height;

   ImageTexture(String imagePath, int width, int height) {
      this.imagePath = imagePath;
      this.width = width;
      this.height = height;
   }

   boolean load() {
      Bitmap image = BitmapFactory.decodeFile(imagePath);
      if (image == null) {
         return false;
      }
      bitmap = width > 0 && height > 0 ? Bitmap.createScaledBitmap(image, width, height, true) : image;
      return true;
   }
}
