// Stand-in for the AR engine's PoiEntry (engine not served): a POI in the scene graph.
package com.pelvalia.player.scenegraph;

import com.pelvalia.data.POI;

public class PoiEntry {
  private final POI poi;

  public PoiEntry(POI poi) {
    this.poi = poi;
  }

  public POI getPoi() {
    return poi;
  }
}
