// Stand-in for the AR engine's ViewRenderable (engine not served): an off-screen view copied into a bitmap, one frame per preRender.
package com.pelvalia.player.rendering.renderable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.RenderContext;
import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;

public abstract class ViewRenderable {
  final Context context;
  final Handler handler;
  protected final int pixelWidth;
  protected final int pixelHeight;
  final Paint paint = new Paint();
  final ViewDrawTask drawTask = new ViewDrawTask(this);
  View view;
  Bitmap bitmap;
  Canvas canvas;
  volatile boolean newFrameDrawn;

  public ViewRenderable(Context context, Handler h, int width, int height, GenericShaderManager shaderManager,
      RenderContext gl) {
    this.context = context;
    this.handler = h;
    this.pixelWidth = width;
    this.pixelHeight = height;
  }

  protected abstract View createView(Context context);

  // Called by the subclass once its own fields are set, since createView reads them.
  protected void initializeView() {
    view = createView(context);
    bitmap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
    canvas = new Canvas(bitmap);
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public void destroy() {
    handler.removeCallbacks(drawTask);
    view = null;
  }

  public boolean handleTouch(MotionEvent event, PickResult pickResult) {
    return false;
  }

  public boolean isTouchSupported() {
    return false;
  }

  // Asks the view's thread for the next frame; true when a frame was drawn since the last call.
  protected boolean preRender() {
    if (view == null) {
      return false;
    }
    handler.removeCallbacks(drawTask);
    handler.post(drawTask);
    boolean drawn = newFrameDrawn;
    newFrameDrawn = false;
    return drawn;
  }
}
