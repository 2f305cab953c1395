// Stand-in for the AMap location SDK's AMapLocationClientOption: how AMapLocationClient locates.
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		/** Every provider the phone has (gps, network, passive). */
		Hight_Accuracy
	}

	boolean needAddress = true;
	boolean onceLocation = false;
	boolean mockEnable = false;
	long interval = 2000;

	/** Hight_Accuracy, the one mode there is, asks every provider; accepted for the callers. */
	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	/** Whether the result carries the address (from Geocoder). */
	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
		return this;
	}

	/** true: locate once; false: locate again every interval until stopped. */
	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
		return this;
	}

	/**
	 * The location comes from the phone's last known one, so there is no Wi-Fi scan to force;
	 * accepted for the callers.
	 */
	public AMapLocationClientOption setWifiActiveScan(boolean wifiActiveScan) {
		return this;
	}

	/** Whether a location from a mock provider is accepted. */
	public AMapLocationClientOption setMockEnable(boolean mockEnable) {
		this.mockEnable = mockEnable;
		return this;
	}

	/** Milliseconds between two results when not locating once. */
	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}
}
