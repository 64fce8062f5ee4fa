// Stand-in for the AR engine's Settings (engine not served).
package com.pelvalia.util;

public class Settings {
   public static boolean redrawOnPageFinished;
}
