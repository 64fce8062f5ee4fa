// Stand-in for the Brightcove player SDK's Event (not served): an event of a type.
package com.brightcove.player.event;

public class Event {
    private final String type;

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
