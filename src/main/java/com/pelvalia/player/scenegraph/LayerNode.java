/*
 * Scene-graph node for one layer, holding its objects, annotations and POIs in maps keyed by name
 * or base id. addPoi and removePoi also keep two secondary indexes. One groups POIs anchored to a
 * reference image under a layer-prefixed key. The other groups POIs anchored to another POI under
 * that POI's id. An AnchorIndex is built from the layer data when some is given and destroyed
 * along with the node.
 */
package com.pelvalia.player.scenegraph;

import com.pelvalia.data.AnchorPoi;
import com.pelvalia.data.AnchorReferenceImage;
import com.pelvalia.data.AnchorType;
import com.pelvalia.data.POI;
import com.pelvalia.util.LayerData;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LayerNode extends JNINode {
  private static final String TAG = LayerNode.class.getSimpleName();
  private String layerName;

  private Map layerObjects;
  
  private Map annotations;
  private Map pois;
  private AnchorIndex anchorIndex;
  /**
   * Maps a key from anchorKey() to a set of PoiEntry. Sets are created on first use and stay in
   * the map even when emptied.
   */
  private Map referenceImagePois;

  /**
   * Maps the anchoring POI's id, with no layer prefix, to the set of POIs placed relative to it.
   */
  private Map poiAnchors;

  public LayerNode(String layerName, LayerData layerData) {
    this.layerName = layerName;
    // Without layer data anchorIndex stays null, and getAnchorIndex then returns null.
    if (layerData != null) {
      anchorIndex = new AnchorIndex(layerData);
    }
    layerObjects = new HashMap<String, LayerObject>();
    annotations = new HashMap();
    pois = new HashMap();
    referenceImagePois = new HashMap();
    poiAnchors = new HashMap();
    setLabel("layer:" + layerName);
  }

  public LayerObject getObject(String name) {
    return (LayerObject)layerObjects.get(name);
  }
  
  public String getName() {
    return layerName;
  }
  
  public void putAnnotation(String baseId, AnnotationEntry annotationEntry) {
    annotations.put(baseId, annotationEntry);
  }
  
  public void addPoi(String baseId, PoiEntry poiEntry) {
    pois.put(baseId, poiEntry);
    POI poi = poiEntry.getPoi();
    if (poi.anchor.getType() == AnchorType.REFERENCE_IMAGE) {
      String anchorId =
          anchorKey(((AnchorReferenceImage) poi.anchor).getReferenceImageId());
      // The set is created on demand. An entry equal to one already in the set is not added again.
      if (!referenceImagePois.containsKey(anchorId)) {
        referenceImagePois.put(anchorId, new HashSet());
      }
      Set poiSet = (Set)referenceImagePois.get(anchorId);
      // Only the per-anchor set is locked while adding; the maps themselves are not.
      synchronized (poiSet) {
        poiSet.add(poiEntry);
      }
    }
    if (poi.anchor.getType() == AnchorType.POI) {
      String anchorId = ((AnchorPoi) poi.anchor).getPoiId();
      if (!poiAnchors.containsKey(anchorId)) {
        poiAnchors.put(anchorId, new HashSet());
      }
      Set poiSet = (Set)poiAnchors.get(anchorId);
      synchronized (poiSet) {
        poiSet.add(poiEntry);
      }
    }
  }
  
  public void addObject(String name, LayerObject object) {
    layerObjects.put(name, object);
  }

  public AnnotationEntry getAnnotation(String baseId) {
    return (AnnotationEntry)annotations.get(baseId);
  }

  /**
   * A live view of the map's values, so later puts and removes show through it.
   */
  public Collection getAnnotations() {
    return annotations.values();
  }

  public AnnotationEntry removeAnnotation(String baseId) {
    AnnotationEntry annotationEntry = (AnnotationEntry)annotations.remove(baseId);
    return annotationEntry;
  }

  public Collection getPois() {
    return pois.values();
  }

  public AnchorIndex getAnchorIndex() {
    return anchorIndex;
  }

  /**
   * Example: layer "city" with image "42" gives "city_42", so the same image id in different
   * layers maps to separate sets.
   */
  public String anchorKey(String referenceImageId) {
    return layerName + "_" + referenceImageId;
  }

  /**
   * Expects a key already built by anchorKey(). Returns null if no POI was ever added under it.
   */
  public Set getReferenceImagePois(String anchorId) {
    return (Set)referenceImagePois.get(anchorId);
  }

  @Override
  public void destroy() {
    // The base node is torn down before the anchor index.
    super.destroy();
    if (anchorIndex != null) {
      anchorIndex.destroy();
    }
  }

  public Set getPoisByAnchor(String anchorId) {
    return (Set)poiAnchors.get(anchorId);
  }

  public PoiEntry getPoi(String id) {
    return (PoiEntry)pois.get(id);
  }

  /**
   * The id must name a stored POI. The entry is also taken out of whichever anchor set addPoi put
   * it in.
   */
  public PoiEntry removePoi(String id) {
    PoiEntry poiEntry = (PoiEntry)pois.remove(id);
    POI poi = poiEntry.getPoi();
    if (poi.anchor.getType() == AnchorType.REFERENCE_IMAGE) {
      String anchorId =
          anchorKey(((AnchorReferenceImage) poi.anchor).getReferenceImageId());
      if (referenceImagePois.containsKey(anchorId)) {
        ((Set)referenceImagePois.get(anchorId)).remove(poiEntry);
      }
    }
    if (poi.anchor.getType() == AnchorType.POI) {
      String anchorId = ((AnchorPoi) poi.anchor).getPoiId();
      if (poiAnchors.containsKey(anchorId)) {
        ((Set)poiAnchors.get(anchorId)).remove(poiEntry);
      }
    }
    return poiEntry;
  }
}
