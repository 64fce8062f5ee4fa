// Stand-in for the AR engine's ActionSet (engine not served): the actions of each POI id.
package com.pelvalia.poi;

import com.pelvalia.data.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionSet {
   private final Map<String, List<Action>> actions = new HashMap<String, List<Action>>();

   public synchronized void add(String poiId, Action action) {
      if (!actions.containsKey(poiId)) {
         actions.put(poiId, new ArrayList<Action>());
      }
      actions.get(poiId).add(action);
   }

   public synchronized List<Action> get(String poiId) {
      List<Action> list = actions.get(poiId);
      return list != null ? new ArrayList<Action>(list) : new ArrayList<Action>();
   }
}
