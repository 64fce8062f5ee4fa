// Stand-in for the Brightcove player SDK's EventEmitter (not served): tells a type's listeners, in order, on the caller's thread.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Emit snapshots a type's listeners under the lock and calls them after, so a listener registered
 * during emit misses it.
 */
public class EventEmitter {
    private final Map<Integer, String> types = new LinkedHashMap<Integer, String>();
    private final Map<Integer, EventListener> listeners = new LinkedHashMap<Integer, EventListener>();
    private int nextToken = 1;

    public synchronized int on(String type, EventListener listener) {
        int token = nextToken++;
        types.put(token, type);
        listeners.put(token, listener);
        return token;
    }

    public void emit(String type) {
        List<EventListener> targets = new ArrayList<EventListener>();
        synchronized (this) {
            for (Map.Entry<Integer, String> e : types.entrySet()) {
                if (e.getValue().equals(type)) {
                    targets.add(listeners.get(e.getKey()));
                }
            }
        }
        Event event = new Event(type);
        for (EventListener listener : targets) {
            listener.processEvent(event);
        }
    }
}
