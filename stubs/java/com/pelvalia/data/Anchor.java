// Stand-in for the AR engine's anchor base type (engine not served): what a POI is placed on.
package com.pelvalia.data;

public abstract class Anchor {
   public abstract AnchorType getType();
}
