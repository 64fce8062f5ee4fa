// Stand-in for the AR engine's AnchorIndex (engine not served; no tracker is rebuilt): the anchor index of a layer.
package com.pelvalia.player.scenegraph;

import com.pelvalia.util.LayerData;

public class AnchorIndex {
  LayerData layerData;

  public AnchorIndex(LayerData layerData) {
    this.layerData = layerData;
  }

  public void destroy() {
    layerData = null;
  }
}
