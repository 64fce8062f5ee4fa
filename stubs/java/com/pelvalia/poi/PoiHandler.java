// Stand-in for the AR engine's PoiHandler (engine not served): fires a POI's actions as its location changes.
package com.pelvalia.poi;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.MainHandler;
import com.pelvalia.player.event.PoiEvent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PoiHandler {
   protected final Layer20 layer;
   protected final ActionSet actionSet;
   protected final Handler handler = new Handler(Looper.getMainLooper());
   protected final Set<String> triggeredPoiIds = Collections.synchronizedSet(new HashSet<String>());

   public PoiHandler(Layer20 layer, ActionSet actionSet) {
      this.layer = layer;
      this.actionSet = actionSet;
   }

   public void onLocationChanged(Location loc) {
   }

   // Each action that shouldTrigger allows marks the POI as triggered and posts a PoiEvent on the bus.
   public void onPoiLocationChanged(POI poi, Location loc) {
      for (Action action : actionSet.get(poi.id)) {
         if (shouldTrigger(poi, action)) {
            triggeredPoiIds.add(poi.id);
            MainHandler.getBus().post(new PoiEvent(poi));
         }
      }
   }

   protected boolean shouldTrigger(POI poi, Action action) {
      return true;
   }
}
