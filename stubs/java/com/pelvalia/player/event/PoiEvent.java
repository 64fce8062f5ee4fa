// Stand-in for the AR engine's PoiEvent (engine not served): posted on the bus when a POI is touched or triggered.
package com.pelvalia.player.event;

import com.pelvalia.data.POI;

public class PoiEvent {
   public final POI poi;

   public PoiEvent(POI poi) {
      this.poi = poi;
   }
}
