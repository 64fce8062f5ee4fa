/*
 * Pairs a POI with the URL its web page tried to open.
 */
package com.pelvalia.player.rendering.renderable;

import com.pelvalia.data.POI;

public class PoiUrlRequest {
  public final POI poi;
  public final String url;

  public PoiUrlRequest(POI poi, String url) {
    this.poi = poi;
    this.url = url;
  }
}
