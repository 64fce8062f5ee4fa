// Stand-in for the AR engine's Layer20 (engine not served).
package com.pelvalia.data.layer;

import com.pelvalia.util.LayerData;

public class Layer20 extends LayerData {
}
