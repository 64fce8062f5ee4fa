// Stand-in for the AR engine's AnchorPoi (engine not served): a POI placed on another POI.
package com.pelvalia.data;

public class AnchorPoi extends Anchor {
   private final String poiId;

   public AnchorPoi(String poiId) {
      this.poiId = poiId;
   }

   public String getPoiId() {
      return poiId;
   }

   @Override
   public AnchorType getType() {
      return AnchorType.POI;
   }
}
