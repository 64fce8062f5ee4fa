// Stand-in for the Brightcove player SDK's Video (not served): source collections by delivery type.
package com.brightcove.player.model;

import com.brightcove.player.media.DeliveryType;

import java.util.Map;

public class Video {
    private final Map<DeliveryType, SourceCollection> sourceCollections;

    public Video(Map<DeliveryType, SourceCollection> sourceCollections) {
        this.sourceCollections = sourceCollections;
    }

    public Map<DeliveryType, SourceCollection> getSourceCollections() {
        return sourceCollections;
    }
}
