// Stand-in for the AR engine's Action (engine not served).
package com.pelvalia.data;

public class Action {
   private final boolean autoTrigger;

   public Action(boolean autoTrigger) {
      this.autoTrigger = autoTrigger;
   }

   public boolean isAutoTrigger() {
      return autoTrigger;
   }
}
