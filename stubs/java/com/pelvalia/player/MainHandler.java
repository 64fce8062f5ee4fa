// Stand-in for the AR engine's MainHandler (engine not served): the bus that hands posted events to its subscribers on the main thread.
package com.pelvalia.player;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainHandler {
   private static final Bus bus = new Bus();

   public static Bus getBus() {
      return bus;
   }

   public static class Bus {
      public interface Subscriber {
         void onEvent(Object event);
      }

      private final List<Subscriber> subscribers = new CopyOnWriteArrayList<Subscriber>();

      public void register(Subscriber subscriber) {
         subscribers.add(subscriber);
      }

      public void unregister(Subscriber subscriber) {
         subscribers.remove(subscriber);
      }

      // Delivered at once on the main thread, otherwise posted to it.
      public void post(final Object event) {
         if (Looper.myLooper() == Looper.getMainLooper()) {
            for (Subscriber s : subscribers) {
               s.onEvent(event);
            }
         } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
               public void run() {
                  post(event);
               }
            });
         }
      }
   }
}
