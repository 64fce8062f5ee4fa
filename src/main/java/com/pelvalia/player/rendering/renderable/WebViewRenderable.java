/*
 * Shows a POI's web page as a textured surface in the 3D scene. The page is sized from the POI's
 * viewport, or 512x512 pixels when there is none. Its links go through WebViewPageClient, and a
 * JsBridge is handed to Downloader with the POI's URL. No frame renders until the client reports
 * the page finished. Touches on the surface are mapped back into view pixels and passed to the
 * WebView when the viewport is interactive.
 */
package com.pelvalia.player.rendering.renderable;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.RenderContext;
import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;
import com.pelvalia.data.POI;
import com.pelvalia.data.POI.Viewport;
import com.pelvalia.player.MainHandler;
import com.pelvalia.player.event.PoiEvent;
import com.pelvalia.util.Downloader;

public class WebViewRenderable extends ViewRenderable {

  static final String TAG = WebViewRenderable.class.getSimpleName();

  WebView webView;
  POI poi;
  /**
   * Width over height of the page (1 for the 512x512 default), used to turn touch x from surface
   * units into a fraction of the view's width.
   */
  private float aspectRatio;
  /**
   * WebViewPageClient sets this when the page finishes loading; preRender holds frames back until
   * then.
   */
  boolean pageLoaded;
  /**
   * Makes sure a PoiEvent is posted only for the first touch the WebView accepts.
   */
  private boolean clickSent;
  private Viewport viewport;
  private WebViewClient webClient = new WebViewPageClient(this);
  JsBridge jsBridge;

  /**
   * Creates a new Renderable for the provided POI
   *
   * @param context
   *          the application context
   * @param h
   *          the handler
   * @param poi
   *          the POI this object represents
   * @param shaderManager
   *          the shader manager
   * @param gl
   *          the render context
   */
  public WebViewRenderable(Context context, Handler h, POI poi, 
      GenericShaderManager shaderManager, RenderContext gl) {
    // Sizes are computed by static helpers because instance fields cannot be used before the super
    // call.
    super(context, h, getWidth(poi), getHeight(poi), shaderManager, gl);
    Log.d(TAG, "WebkitRenderable constructor");
    this.poi = poi;
    this.viewport = poi.object.viewport;
    this.aspectRatio = (float)getWidth(poi) / (float)getHeight(poi);
    initializeView();
  }

  /**
   * A POI object without a viewport falls back to 512 pixels in each dimension.
   */
  public static int getWidth(POI poi) {
    return poi.object.viewport != null ? poi.object.viewport.width : 512;
  }

  public static int getHeight(POI poi) {
    return poi.object.viewport != null ? poi.object.viewport.height : 512;
  }

  @Override
  protected View createView(Context context) {
    Log.d(TAG, "createView");

    webView = new WebView(context);
    webView.layout(0, 0, getWidth(poi), getHeight(poi));
    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setGeolocationEnabled(true);
    webView.getSettings().setGeolocationDatabasePath(
        context.getCacheDir().getAbsolutePath());
    // A missing viewport counts as not scrollable, so scrollbars are hidden.
    if (viewport == null || !viewport.scrollable) {
      webView.setHorizontalScrollBarEnabled(false);
      webView.setVerticalScrollBarEnabled(false);
    }

    if (viewport != null) {
      webView.getSettings().setSupportZoom(viewport.zoomable);
    }
    // A transparent background lets areas the page does not paint stay see-through on the surface.
    webView.setBackgroundColor(0x00000000);
    // ViewDrawTask copies the drawing cache onto the renderable's canvas.
    webView.setDrawingCacheEnabled(true);
    webView.setWebViewClient(webClient);
    webView.setWebChromeClient(new WebViewChromeClient(this));

    jsBridge = new JsBridge(this);
    Downloader.execute(jsBridge, new String[] {poi.object.url});
    return webView;
  }

  @Override
  public void destroy() {
    if (webView != null) {
      webView.destroy();
      webView = null;
    }
    super.destroy();
  }

  @Override
  public boolean handleTouch(MotionEvent event, PickResult pickResult) {
    boolean eventHandled = false;
    Log.d(TAG, "handleTouch: " + pickResult.touchX + ", " + pickResult.touchY);
    
    // Multi-touch is not forwarded, and handleTouch then returns false.
    if (event.getPointerCount() <= 1) {
      // The touch is copied so its location can be changed without altering the caller's event;
      // both branches recycle the copy.
      MotionEvent accTouchEvent = MotionEvent.obtain(event);

      if (accTouchEvent != null) {
        // The x,y coordinates of the touch event are in respect to the 3D
        // surface. We need to translate those values so they are in respect to
        // the view.
        accTouchEvent.setLocation(
            (pickResult.touchX / aspectRatio + 0.5f) * pixelWidth,
            (0.5f - pickResult.touchY) * pixelHeight);
        // Example: with a 1024x512 page (aspect 2), surface point (0.5, 0.25) maps to
        // (0.75·pixelWidth, 0.25·pixelHeight). Surface y grows upward, so it is flipped.
        if (webView.dispatchTouchEvent(accTouchEvent)) {
          if (!clickSent) {
            MainHandler.getBus().post(new PoiEvent(poi));
            clickSent = true;
          }
          eventHandled = true;
          accTouchEvent.recycle();
        } else {
          accTouchEvent.recycle();
        }
      }
    }
    return eventHandled;
  }

  @Override
  public boolean isTouchSupported() {
    // Touch is only supported when the viewport enables it
    return viewport != null
        && viewport.interactive;
  }

  @Override
  protected boolean preRender() {
    if (!pageLoaded) {
      return false;
    }
    return super.preRender();
  }
}
