// Stand-in for the Brightcove player SDK's Source (not served): one playable address under "url".
package com.brightcove.player.model;

import java.util.Map;

public class Source {
    private final Map<String, Object> properties;

    public Source(Map<String, Object> properties) {
        this.properties = properties;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
