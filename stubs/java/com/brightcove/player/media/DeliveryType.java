// Stand-in for the Brightcove player SDK's DeliveryType (not served).
package com.brightcove.player.media;

public enum DeliveryType {
    MP4
}
