// Stand-in for the AR engine's JsBridge (engine not served): the task that fetches a POI page and loads it into the renderable's WebView.
package com.pelvalia.player.rendering.renderable;

import android.os.AsyncTask;
import android.util.Log;

import com.pelvalia.util.Downloader;

import java.io.IOException;

class JsBridge extends AsyncTask<String, Void, String> {
  final WebViewRenderable renderable;
  private String url;

  JsBridge(WebViewRenderable renderable) {
    this.renderable = renderable;
  }

  @Override
  protected String doInBackground(String... urls) {
    url = urls[0];
    try {
      return new String(Downloader.download(url), "UTF-8");
    } catch (IOException e) {
      Log.w(WebViewRenderable.TAG, "POI page not loaded: " + url, e);
      return null;
    }
  }

  @Override
  protected void onPostExecute(String page) {
    if (page != null && renderable.webView != null) {
      renderable.webView.loadDataWithBaseURL(url, page, "text/html", "UTF-8", null);
    }
  }
}
