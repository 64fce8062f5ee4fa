// Stand-in for the Brightcove player SDK's EventType (not served): the event names the app listens to.
package com.brightcove.player.event;

public class EventType {
    public static final String DID_SET_SOURCE = "didSetSource";
    public static final String DID_PLAY = "didPlay";
    public static final String DID_PAUSE = "didPause";
}
