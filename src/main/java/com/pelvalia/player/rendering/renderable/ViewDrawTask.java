/*
 * Copies the view's drawing cache onto the renderable's canvas and flags a new frame.
 */
package com.pelvalia.player.rendering.renderable;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;

class ViewDrawTask implements Runnable {
  final ViewRenderable renderable;

  ViewDrawTask(ViewRenderable renderable) {
    this.renderable = renderable;
  }

  public void run() {
    renderable.view.invalidate();
    Bitmap viewImage = renderable.view.getDrawingCache();
    if (viewImage != null) {
      // Clearing to transparent first stops a translucent page from blending over the previous
      // frame.
      renderable.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
      renderable.canvas.drawBitmap(viewImage, 0, 0, renderable.paint);
    }
    renderable.newFrameDrawn = true;
  }
}
