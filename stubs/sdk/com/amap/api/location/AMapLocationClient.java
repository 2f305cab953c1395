// Stand-in for the AMap location SDK's AMapLocationClient: AMap's location service can't be had,
// so it reads the phone's own last known location (LocationManager: gps, network, passive; the
// first there is) and its address from android.location.Geocoder. Results go to the listener on
// the main thread: once, or every interval until stopLocation, as the option says.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
	private static final String TAG = "AMapLocationClient";
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	private final Runnable locateTask = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			AMapLocation location = locate();
			if (option.onceLocation) {
				started = false;
			} else {
				handler.postDelayed(this, option.interval);
			}
			if (listener != null) {
				listener.onLocationChanged(location);
			}
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		if (started) {
			return;
		}
		started = true;
		handler.post(locateTask);
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(locateTask);
	}

	public boolean isStarted() {
		return started;
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private AMapLocation locate() {
		AMapLocation result = new AMapLocation();
		Location last = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : PROVIDERS) {
				try {
					last = lm.getLastKnownLocation(provider);
				} catch (IllegalArgumentException e) {
					// the phone has no such provider
					last = null;
				}
				if (last != null && (option.mockEnable || !last.isFromMockProvider())) {
					break;
				}
				last = null;
			}
		} catch (SecurityException e) {
			Log.e(TAG, "no location permission: " + e.getMessage());
			result.errorCode = AMapLocation.ERROR_CODE_NO_PERMISSION;
			return result;
		}
		if (last == null) {
			result.errorCode = AMapLocation.ERROR_CODE_NO_LOCATION;
			return result;
		}
		result.errorCode = AMapLocation.LOCATION_SUCCESS;
		// The coordinates are the platform's raw WGS-84 values, unlike AMap, which in mainland
		// China returns GCJ-02 coordinates, so they can sit a few hundred metres off on AMap maps.
		result.latitude = last.getLatitude();
		result.longitude = last.getLongitude();
		if (option.needAddress) {
			fillAddress(result);
		}
		return result;
	}

	private void fillAddress(AMapLocation result) {
		List<Address> list;
		try {
			list = new Geocoder(context, Locale.getDefault()).getFromLocation(result.latitude, result.longitude, 1);
		} catch (IOException e) {
			Log.e(TAG, "geocoder failed: " + e.getMessage());
			return;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "geocoder failed: " + e.getMessage());
			return;
		}
		if (list == null || list.isEmpty()) {
			return;
		}
		Address a = list.get(0);
		result.address = text(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
		result.province = text(a.getAdminArea());
		result.city = text(!TextUtils.isEmpty(a.getLocality()) ? a.getLocality() : a.getSubAdminArea());
		result.district = text(a.getSubLocality());
		// AMap fills aoiName from its own area-of-interest data; here it is the geocoder's feature
		// name, which is often only a house number, or else the street.
		result.aoiName = text(!TextUtils.isEmpty(a.getFeatureName()) ? a.getFeatureName() : a.getThoroughfare());
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
