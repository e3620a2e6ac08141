/*
 * A Robolectric shadow for Geocoder: isPresent always reports a geocoder. getFromLocation answers
 * any coordinates with one Chinese-locale Address in 广东省 广州市 天河区 that carries the given latitude
 * and longitude, whatever maxResults is.
 */
package com.callavex.publish;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The host's geocoder on a phone in Guangzhou: every place is 广东省 广州市 天河区. */
@Implements(Geocoder.class)
public class GuangzhouGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("广东省");
        address.setLocality("广州市");
        address.setSubLocality("天河区");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return Collections.singletonList(address);
    }
}
