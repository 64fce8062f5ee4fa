/*
 * POI handler that moves each POI location change onto the handler's thread. It fires only
 * auto-trigger actions, and only for POIs not yet in triggeredPoiIds.
 */
package com.pelvalia.player.vision.location;

import android.location.Location;

import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.poi.ActionSet;
import com.pelvalia.poi.PoiHandler;

/**
 * Forwards POI location changes to the handler thread.
 */
public class PoiLocationTracker extends PoiHandler {
  private static final String TAG = PoiLocationTracker.class.getSimpleName();
  /**
   * An empty Location with this class's tag as provider, passed on when a POI update has no
   * location.
   */
  final Location fallbackLocation = new Location(TAG);
  
  /**
   * Create a new PoiLocationTracker.
   */
  public PoiLocationTracker(Layer20 layerData, ActionSet actionSet) {
    super(layerData, actionSet);
  }

  /**
   * The empty body means device location updates are ignored here.
   */
  @Override
  public void onLocationChanged(Location loc) {
  }

  @Override
  public void onPoiLocationChanged(final POI poi, final Location loc) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // PoiLocationTracker.super reaches PoiHandler's implementation from inside the Runnable;
        // calling this override would just post again.
        PoiLocationTracker.super.onPoiLocationChanged(poi, ((loc != null ? loc : fallbackLocation)));
      }
    });
  }

  @Override
  protected boolean shouldTrigger(POI poi, Action action) {
    return action.isAutoTrigger() && !triggeredPoiIds.contains(poi.id);
  }  
}
