// Stand-in for the AR engine's POI (engine not served): id, anchor and the object it shows.
package com.pelvalia.data;

public class POI {
   public final String id;
   public final Anchor anchor;
   public final PoiObject object = new PoiObject();

   public POI(String id, Anchor anchor) {
      this.id = id;
      this.anchor = anchor;
   }

   public static class PoiObject {
      public String url;
      public Viewport viewport;
   }

   public static class Viewport {
      public final int width;
      public final int height;
      public boolean scrollable;
      public boolean zoomable;
      public boolean interactive;

      public Viewport(int width, int height) {
         this.width = width;
         this.height = height;
      }
   }
}
