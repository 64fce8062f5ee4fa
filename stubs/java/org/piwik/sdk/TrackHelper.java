// Stand-in for the Piwik SDK's TrackHelper (not served): builds event and screen hits for a Tracker.
package org.piwik.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders fill a plain map under their own keys, unlike the Piwik SDK's TrackMe parameters, and
 * with passes that map to Tracker.track.
 */
public class TrackHelper {

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public EventBuilder event(String category, String action) {
        return new EventBuilder(category, action);
    }

    public ScreenBuilder screen(String path) {
        return new ScreenBuilder(path);
    }

    public static class EventBuilder {
        final Map<String, String> hit = new HashMap<String, String>();

        EventBuilder(String category, String action) {
            hit.put("type", "event");
            hit.put("category", category);
            hit.put("action", action);
        }

        public void with(Tracker tracker) {
            tracker.track(hit);
        }
    }

    public static class ScreenBuilder {
        final Map<String, String> hit = new HashMap<String, String>();

        ScreenBuilder(String path) {
            hit.put("type", "screen");
            hit.put("path", path);
        }

        public ScreenBuilder title(String title) {
            hit.put("title", title);
            return this;
        }

        public void with(Tracker tracker) {
            tracker.track(hit);
        }
    }
}
