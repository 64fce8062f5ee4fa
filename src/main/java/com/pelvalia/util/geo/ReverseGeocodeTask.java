/*
 * Runs a LocationGeocoder's synchronous reverseGeocode on a background thread at the lowest thread
 * priority, then publishes a non-null result. It stores the address in the static lastAddress and
 * updates the owner's countryName. It replaces the default country only when no SIM country was
 * found. Finally it notifies every registered AddressListener while holding the listener lock and
 * clears the owner's reverseTask. The untyped runInBackground and onPostExecute overrides cast
 * their arguments and forward to the typed methods.
 */
package com.pelvalia.util.geo;

import android.location.Address;
import android.location.Location;
import android.os.Process;

import com.pelvalia.util.BackgroundTask;

import java.util.Iterator;

/** Async task that performs reverse geocoding for a given location.
 */
class ReverseGeocodeTask extends BackgroundTask {
   private final Location location;
   final LocationGeocoder owner;

   public ReverseGeocodeTask(LocationGeocoder owner, Location location) {
      this.owner = owner;
      this.location = location;
   }

   protected Address runInBackground(Void... voids) {
      Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

      return owner.reverseGeocode(location);
   }

   @Override
   protected Object runInBackground(Object[] params) {
      return runInBackground((Void[]) params);
   }

   @Override
   protected String getTaskName() {
      return ReverseGeocodeTask.class.getSimpleName();
   }

   protected void applyResult(Address result) {
      super.onPostExecute(result);

      if (result != null) {
         LocationGeocoder.lastAddress = result;

         String countryCode = LocationGeocoder.lastAddress.getCountryCode();
         
         // The country fields are refreshed when the geocoded code differs from the one remembered
         // here, as on the first result, where lastCountryCode is null.
         if (lastCountryCode == null || !lastCountryCode.equals(countryCode)) {
            lastCountryCode = countryCode;

            // Use the geocoded country as the default only when the SIM card did not provide one.
            if (!owner.hasSimCountry) {
               LocationGeocoder.defaultCountry = countryCode;
            }

            owner.countryName = LocationGeocoder.lastAddress.getCountryName();
         }

         // Fills countryName when the country code is unchanged but no name was recorded yet.
         if (owner.countryName == null) {
            owner.countryName = LocationGeocoder.lastAddress.getCountryName();
         }

 

         synchronized (owner.listeners) {
            // Update listeners
            for (Iterator iterator = owner.listeners.iterator(); iterator.hasNext(); ) {
               AddressListener listener = (AddressListener) iterator.next();

               listener.onAddressFound(result);
            }
         }

         // The lock matches the owner lock held in updateLocation, where reverseTask is cancelled
         // and replaced.
         synchronized (owner) {
            // Task has completed!
            owner.reverseTask = null;
         }
      }
   }

   private Object lastCountryCode;

   @SuppressWarnings("unchecked")
   @Override
   protected void onPostExecute(Object o) {
      applyResult((Address)o);
   }
}
