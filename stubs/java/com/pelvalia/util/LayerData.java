// Stand-in for the AR engine's LayerData (engine not served): a layer's content, as far as the present code names it.
package com.pelvalia.util;

public class LayerData {
}
