/*
 * Primes the Robolectric shadow of the Geocoder inside a LocationGeocoder with one address, then
 * feeds it locations. The first location must reach the listener and set the static last address
 * and country code. A second location a few tens of metres away must not call the listener again.
 */
package com.pelvalia.util.geo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.cisco.androidcisco.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Reverse geocoding on the AR engine's stand-ins, with the platform geocoder answering. */
@RunWith(RobolectricTestRunner.class)
public class LocationGeocoderTest {

    /**
     * Builds a fix with only a provider and coordinates; no time, accuracy or altitude is set.
     */
    static Location at(double lat, double lon) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    @Test
    public void aNewPlaceIsGeocodedForItsListeners_aSmallMoveIsNot() {
        AppHost host = new AppHost();
        LocationGeocoder geocoder = new LocationGeocoder(AppHost.app());
        Address amsterdam = new Address(Locale.US);
        amsterdam.setCountryCode("NL");
        amsterdam.setCountryName("Netherlands");
        // The private field is read by its name, geocoder, so its shadow can be told what
        // fromLocation returns; renaming that field breaks this line.
        Geocoder platform = ReflectionHelpers.getField(geocoder, "geocoder");
        // From here every fromLocation call answers with this one address, whatever the
        // coordinates.
        shadowOf(platform).setFromLocation(Collections.singletonList(amsterdam));
        List<Address> found = new ArrayList<>();
        geocoder.addListener(found::add);

        geocoder.updateLocation(at(52.3700, 4.8900));
        // The address arrives asynchronously, so the host is run until the listener has it, with a
        // limit of 5000.
        host.runUntil(() -> found.size() == 1, 5000);
        assertEquals("NL", LocationGeocoder.getCountryCode(true)); // no SIM: the geocoded country
        assertEquals(amsterdam, LocationGeocoder.getLastAddress());

        // 0.0005 degrees north and east of the first fix is about 56 m by 34 m at this latitude,
        // roughly 65 m in all; this move must not reach the listener.
        geocoder.updateLocation(at(52.3705, 4.8905));
        host.runUntil(() -> true, 200);
        assertEquals(1, found.size());
    }
}
