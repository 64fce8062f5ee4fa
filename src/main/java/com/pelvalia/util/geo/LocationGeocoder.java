package com.pelvalia.util.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class LocationGeocoder {

   private static final String logTag = LocationGeocoder.class.getSimpleName();

   // Track this point.
   private Location lastLocation = new Location(logTag);

   // Current reverse geocoding task for the current location or null if not active.
   ReverseGeocodeTask reverseTask;

   private final Geocoder geocoder;

   public LocationGeocoder(Context context) {
      geocoder = new Geocoder(context);

      detectCountry(context);
   }

   // Static helpers

   static Address lastAddress;

   /** Get the last (cached) results of reverse geocoding.
    */
   public static Address getLastAddress() {
      return lastAddress;
   }

   // 2-letter country code detected via SIM card, locale or reverse geocoding
   static String defaultCountry;

   // The 2-letter country code in which the phone is currently located.
   static private String networkCountry;

   private static String language;

   public static String getLanguage() {
      return language;
   }

   // User preference for country code, NULL if currently not set.
   private static String overrideCountry;

   /** Get the current country code for positioning.
    *
    * @param includeOverride <code>true</code> if an overriding country code can be returned that is set in the
    *    preferences. If <code>false</code>, this method will always return the country code based on the location.
    * @return The 2-letter country code based on the current location. If there is a location, it uses an approximation
    *    of the current location.
    */
   public static String getCountryCode(boolean includeOverride) {
      // An unset override (null) and the value "AUTO" both fall back to the detected country.
      return (!includeOverride || overrideCountry == null || "AUTO".equals(overrideCountry)) ? defaultCountry :
            overrideCountry;
   }

   /** Get the 2-letter country code for the network region.
    *
    * @return The last result of attempting to detect the country code of the current network, <code>null</code> if it is not available.
    */
   public static String getNetworkCountry() {
      return networkCountry;
   }

   /** Country name of the last geocoded address.
    */
   String countryName;

   /** Load the value of the user preference for the country code.
    *
    * @param context The context to access preferences for this app.
    */
   public static void loadCountryOverride(Context context) {
      // The stored country override, or null when the preference has never been set.
      overrideCountry = PreferenceManager.getDefaultSharedPreferences(context).getString("prefs.location.countrycode", null);
   }

   /** Perform reverse geocoding synchronously, with no listener provided.
    *
    * @param location the location to translate to an address.
    * @return the Address of <code>location</code>.
    */
   Address reverseGeocode(Location location) {
      try {
         if (location != null) {
            List results = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

            // Returns null for a null location, an empty result list, out-of-range coordinates
            // (IllegalArgumentException) or an unreachable geocoding service (IOException).
            if (results != null && results.isEmpty() == false) {
               return (Address) results.get(0);
            }
         }
      } catch (IllegalArgumentException e) {
         // Ignore all errors, if geocoding is not available, the method should return "no address found"
      } catch (IOException e) {
         // Same as above
      }

      return null;
   }

   /** Set the country code (2 chars) based on the information that the {@link TelephonyManager} can provide.
    */
   private void detectCountry(final Context context) {
      if (TextUtils.isEmpty(networkCountry) || TextUtils.isEmpty(networkCountry)) {
         TelephonyManager mgr = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);

         if (mgr != null) {
            // CDMA phones always get "US" and count as having a SIM country, so reverse geocoding
            // never replaces it; networkCountry is left untouched here.
            if(mgr.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA){
               // if CDMA network type override country-Code to "US"
               defaultCountry = "US";
               hasSimCountry = true;
            }
            else{

               // Detect the country according to the country iso code provided by the SIM card
               String simCountryCode = mgr.getSimCountryIso().toUpperCase();
               hasSimCountry = !TextUtils.isEmpty(simCountryCode);
               if (hasSimCountry) {
                  defaultCountry = simCountryCode;
               } else {
                  // Fall back on locale
                  defaultCountry = Locale.getDefault().getCountry().toUpperCase();
               }
               // Detect the country according to the provider's country iso code
               String networkCountryCode = mgr.getNetworkCountryIso().toUpperCase();
               // check if networkCountryCode is valid
               if (!TextUtils.isEmpty(networkCountryCode)) {
                  networkCountry = networkCountryCode;
               } else {
                  networkCountry = null;
               }
            }
         } else {
            // No telephony, just set defaults from locale
            defaultCountry = Locale.getDefault().getCountry().toUpperCase();
            hasSimCountry = false;
            networkCountry = null;
         }
      }

      updateLanguage();
   }


   boolean hasSimCountry;

   /**
    * Chinese is split by script. Exactly zh_CN becomes "ZH-CN"; any other Chinese locale, e.g.
    * zh_HK, becomes "ZH-TW". The override is reloaded on the first call and whenever the language
    * differs.
    */
   private synchronized String updateLanguage() {
      Locale dl = Locale.getDefault();
      String lang = dl.getLanguage().toUpperCase();

      if ("ZH".equals(lang)) {
         if (Locale.SIMPLIFIED_CHINESE.equals(dl)) {
            lang += "-CN";
         } else {
            lang += "-TW";
         }
      }

      if (language == null || !lang.equals(language)) {
         // Language changed, reload the country preference
         language = lang;
         // Uses the application context, not the one passed to the constructor.
         loadCountryOverride(AppContextProvider.getAppContext());
      }

      return language;
   }

   // Listener management

   final HashSet listeners = new HashSet();

   /** Update the address and country information using the current location.
    *
    * @param location
    */
   public void updateLocation(Location location) {
      // A null location is ignored.
      if (location != null) {
         synchronized (this) {
            // Only do this if somebody is listening!
            synchronized (listeners) {
               // No geocoding is started while nobody listens, and lastLocation stays unchanged.
               if (listeners.isEmpty()) {
                  return;
               }
            }

            // Check up if we have a new address to look for.
            boolean changed = lastLocation == null;

            if (!changed) {
               double o1 = lastLocation.getLatitude();
               double o2 = lastLocation.getLongitude();

               // Moves below 0.001 degrees on both axes are ignored, e.g. 52.3700 to 52.3709 with
               // the same longitude starts no new lookup.
               changed = !(Math.abs(o1 - location.getLatitude()) < 0.001 && Math.abs(o2 - location.getLongitude()) <
                     0.001);
            }

            // No change? Stop here.
            if (!changed) {
               return;
            }

            // Copy info
            lastLocation.setLatitude(location.getLatitude());
            lastLocation.setLongitude(location.getLongitude());

            // Only the newest location should report, so a running lookup is cancelled first.
            if (reverseTask != null) {
               reverseTask.cancel(true);
            }

            // Set up new query for reverse geocoding
            reverseTask = new ReverseGeocodeTask(this, lastLocation);
            // From API 11, plain execute() runs tasks one after another, so the thread pool keeps
            // geocoding from queuing behind other tasks.
            if(Build.VERSION.SDK_INT >= 11) {
               reverseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
               reverseTask.execute(new Void[0]);
            }
         }
      }
   }

   public void addListener(AddressListener listener) {
      synchronized (listeners) {
         listeners.add(listener);
      }
   }
}
