package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK's AMapLocation (not served by any registry): a host
 * Location with the names of the place (from android.location.Geocoder), null where unknown.
 */
public class AMapLocation extends Location {
	private String province;
	private String city;
	private String district;

	public AMapLocation(Location location) {
		super(location);
	}

	public String getProvince() {
		return province;
	}

	void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	void setDistrict(String district) {
		this.district = district;
	}
}
