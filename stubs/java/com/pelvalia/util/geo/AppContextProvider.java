// Stand-in for the AR engine's AppContextProvider (engine not served): the running application's context.
package com.pelvalia.util.geo;

import android.content.Context;

public class AppContextProvider {
   private static Context appContext;

   // Nothing in the present code hands the context over, so it is taken from the running application.
   public static synchronized Context getAppContext() {
      if (appContext == null) {
         try {
            appContext = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
         } catch (Exception e) {
            throw new IllegalStateException("no application context", e);
         }
      }
      return appContext;
   }
}
