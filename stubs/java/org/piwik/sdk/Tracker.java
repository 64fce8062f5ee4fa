// Stand-in for the Piwik SDK's Tracker (not served): keeps what it is given, sends nothing.
package org.piwik.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final String apiUrl;
    private final int siteId;
    private final Map<Integer, String> visitVariables = new TreeMap<Integer, String>();
    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public synchronized Tracker setVisitCustomVariable(int index, String name, String value) {
        visitVariables.put(index, name + "=" + value);
        return this;
    }

    // Each hit holds the given keys, "site" and the visit variables as "cvar.<index>" = "name=value".
    synchronized void track(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("site", apiUrl + "#" + siteId);
        for (Map.Entry<Integer, String> e : visitVariables.entrySet()) {
            hit.put("cvar." + e.getKey(), e.getValue());
        }
        hits.add(hit);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
