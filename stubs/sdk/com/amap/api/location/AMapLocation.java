// Stand-in for the AMap location SDK's AMapLocation: one location result, filled by
// AMapLocationClient from the phone's location and Geocoder. errorCode 0 = located; 12 = no
// location known; 13 = location permission missing.
package com.amap.api.location;

public class AMapLocation {
	static final int LOCATION_SUCCESS = 0;
	static final int ERROR_CODE_NO_LOCATION = 12;
	static final int ERROR_CODE_NO_PERMISSION = 13;

	int errorCode;
	double latitude;
	double longitude;
	// "" until an address is known, as with AMap
	String address = "";
	String province = "";
	String city = "";
	String district = "";
	String aoiName = "";

	public int getErrorCode() {
		return errorCode;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	/** The place's name (building, area of interest or street). */
	public String getAoiName() {
		return aoiName;
	}
}
