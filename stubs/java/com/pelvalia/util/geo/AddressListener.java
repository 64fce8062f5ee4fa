// Stand-in for the AR engine's AddressListener (engine not served): told each address that reverse geocoding finds.
package com.pelvalia.util.geo;

import android.location.Address;

public interface AddressListener {
   void onAddressFound(Address address);
}
