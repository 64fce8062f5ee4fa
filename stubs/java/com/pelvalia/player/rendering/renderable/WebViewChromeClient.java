// Stand-in for the AR engine's WebViewChromeClient (engine not served): the POI WebView's chrome client.
package com.pelvalia.player.rendering.renderable;

import android.webkit.WebChromeClient;

class WebViewChromeClient extends WebChromeClient {
  final WebViewRenderable renderable;

  WebViewChromeClient(WebViewRenderable renderable) {
    this.renderable = renderable;
  }
}
