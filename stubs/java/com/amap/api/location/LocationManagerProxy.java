package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the AMap location SDK's LocationManagerProxy (not served by any registry): hands
 * on to the host's android.location.LocationManager for the location ("lbs" is the network
 * provider, "gps" the GPS one) and names the place with android.location.Geocoder (Chinese
 * names, as AMap gives them) on a worker thread; listeners hear on the main thread.
 */
public class LocationManagerProxy {
	private static final String TAG = "LocationManagerProxy";

	private final Context context;
	private final LocationManager locationManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> listeners =
			new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnable = true;

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
		this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** Whether "gps" may be used; when not, a "gps" request uses the network provider. */
	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	/**
	 * Asks for locations from provider ("lbs" or "gps") at most every minTime ms or minDistance
	 * m; the last known one, if any, comes at once.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		String hostProvider = "gps".equals(provider) && gpsEnable
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		if (locationManager == null || !locationManager.getAllProviders().contains(hostProvider)) {
			Log.w(TAG, "no location provider " + hostProvider);
			return;
		}
		removeUpdates(listener);
		LocationListener hostListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				report(location, listener);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		try {
			locationManager.requestLocationUpdates(hostProvider, minTime, minDistance, hostListener,
					Looper.getMainLooper());
			synchronized (listeners) {
				listeners.put(listener, hostListener);
			}
			Location last = locationManager.getLastKnownLocation(hostProvider);
			if (last != null) {
				report(last, listener);
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission", e);
		}
	}

	/** Stops the locations for listener. */
	public void removeUpdates(AMapLocationListener listener) {
		LocationListener hostListener;
		synchronized (listeners) {
			hostListener = listeners.remove(listener);
		}
		if (hostListener != null && locationManager != null) {
			locationManager.removeUpdates(hostListener);
		}
	}

	/** Stops all locations of this proxy. */
	public void destroy() {
		AMapLocationListener[] all;
		synchronized (listeners) {
			all = listeners.keySet().toArray(new AMapLocationListener[0]);
		}
		for (AMapLocationListener listener : all) {
			removeUpdates(listener);
		}
	}

	/** Names the place of location on a worker thread, then hands it to listener. */
	private void report(final Location location, final AMapLocationListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final AMapLocation aMapLocation = new AMapLocation(location);
				if (Geocoder.isPresent()) {
					try {
						List<Address> addresses = new Geocoder(context, Locale.CHINA)
								.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						if (addresses != null && !addresses.isEmpty()) {
							Address address = addresses.get(0);
							aMapLocation.setProvince(address.getAdminArea());
							aMapLocation.setCity(address.getLocality() != null
									? address.getLocality() : address.getSubAdminArea());
							aMapLocation.setDistrict(address.getSubLocality());
						}
					} catch (Exception e) {
						Log.w(TAG, "no place name", e);
					}
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						boolean active;
						synchronized (listeners) {
							active = listeners.containsKey(listener);
						}
						if (active) {
							listener.onLocationChanged(aMapLocation);
						}
					}
				});
			}
		}, "AMapLocation").start();
	}
}
