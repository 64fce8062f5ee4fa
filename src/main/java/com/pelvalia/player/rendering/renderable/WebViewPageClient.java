/*
 * Posts each link navigation as a PoiUrlRequest and marks the page loaded when it finishes, which
 * lets the renderable start rendering.
 */
package com.pelvalia.player.rendering.renderable;

import android.content.Intent;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvalia.player.MainHandler;
import com.pelvalia.util.Settings;

class WebViewPageClient extends WebViewClient {
  final WebViewRenderable renderable;

  WebViewPageClient(WebViewRenderable renderable) {
    this.renderable = renderable;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    MainHandler.getBus().post(new PoiUrlRequest(renderable.poi, url));
    // Returning true stops the WebView from loading the URL itself.
    return true;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    renderable.pageLoaded = true;
    CookieSyncManager.getInstance().sync();
    if (Settings.redrawOnPageFinished) {
      view.getContext().sendBroadcast(new Intent("com.pelvalia.redraw_ui"));
    }
  }
}
