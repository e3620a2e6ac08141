package com.callavex.start;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's Geocoder with one answer for every Geocoder the app makes (Robolectric's own
 * ShadowGeocoder keeps its answer per instance, and the location stand-in makes a new one each time).
 */
@Implements(Geocoder.class)
public class PlaceShadow {

    static List<Address> answer = new ArrayList<Address>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return answer;
    }

    @Resetter
    public static void reset() {
        answer = new ArrayList<Address>();
    }
}
