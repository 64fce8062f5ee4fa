// Stand-in for the Brightcove player SDK's SourceCollection (not served): the sources of one delivery type, in order.
package com.brightcove.player.model;

import java.util.Set;

public class SourceCollection {
    private final Set<Source> sources;

    public SourceCollection(Set<Source> sources) {
        this.sources = sources;
    }

    public Set<Source> getSources() {
        return sources;
    }
}
