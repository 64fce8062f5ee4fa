// Stand-in for the AR engine's AnchorReferenceImage (engine not served): a POI placed on a reference image.
package com.pelvalia.data;

public class AnchorReferenceImage extends Anchor {
   private final String referenceImageId;

   public AnchorReferenceImage(String referenceImageId) {
      this.referenceImageId = referenceImageId;
   }

   public String getReferenceImageId() {
      return referenceImageId;
   }

   @Override
   public AnchorType getType() {
      return AnchorType.REFERENCE_IMAGE;
   }
}
