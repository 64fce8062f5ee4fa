// Stand-in for the AR engine's AnchorType (engine not served).
package com.pelvalia.data;

public enum AnchorType {
   POI, REFERENCE_IMAGE
}
