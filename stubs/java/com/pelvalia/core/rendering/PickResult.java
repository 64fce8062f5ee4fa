// Stand-in for the AR engine's PickResult (engine not served): where a touch hit a surface, each axis from -0.5 to 0.5.
package com.pelvalia.core.rendering;

public class PickResult {
   public float touchX;
   public float touchY;
}
