// Stand-in for the AR engine's JNINode (engine not served; the native scene graph is not rebuilt): a labelled node.
package com.pelvalia.player.scenegraph;

public class JNINode {
  private String label;

  public void setLabel(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }

  public void destroy() {
  }
}
