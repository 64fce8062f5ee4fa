// Stand-in for the AR engine's LayerObject (engine not served).
package com.pelvalia.player.scenegraph;

public class LayerObject {
}
