// Stand-in for the AR engine's TextureType (engine not served).
package com.pelvalia.core.texture;

public enum TextureType {
   IMAGE, VIEW
}
