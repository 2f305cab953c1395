/*
 * Lets the user pick an address near the current position; onCreate builds the list first and then
 * runs one search. The position is the newest last-known fix across enabled providers, or else the
 * latitude and longitude strings kept in BaseSharedPreferences. Geocoder turns that point into up
 * to ten Address objects, and each becomes a PoiItem in poiItems, the list handed to the adapter,
 * so notifyDataSetChanged shows them. A tapped row goes back to the caller inside a Bundle, and
 * the screen closes.
 */
package com.misavex.activity.person;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.misavex.R;
import com.misavex.adapter.LocationPoiAdapter;
import com.misavex.base.BaseActivity;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 选择服务地址：列出当前位置附近的地点，点击一行以结果码5返回，
 * intent的Bundle extra "address"里Parcelable "address"为选中的PoiItem
 */
public class LocationActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Result code passed to setResult; it is not RESULT_OK (-1), so the calling activity must test
	 * for this value.
	 */
	private static final int RESULT_ADDRESS = 5;
	private ListView poiListView;
	private LocationPoiAdapter poiAdapter;
	/**
	 * The same list object the adapter was built with; searchNearby clears and refills it in place
	 * rather than replacing it.
	 */
	private List<PoiItem> poiItems = new ArrayList<PoiItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvity_location_mapview_poi);
		// initView must come first, because searchNearby may call poiAdapter.notifyDataSetChanged
		// and needs the adapter to exist.
		initView();
		searchNearby();
	}

	private void initView() {
		// BaseActivity.onClick finishes the activity when this back view is tapped.
		findViewById(R.id.xm_common_back).setOnClickListener(this);
		((TextView) findViewById(R.id.xm_common_title_tv)).setText("选择服务地址");
		poiListView = (ListView) findViewById(R.id.sevalo_poi_list);
		poiAdapter = new LocationPoiAdapter(this, poiItems);
		poiListView.setAdapter(poiAdapter);
		poiListView.setOnItemClickListener(this);
	}

	/**
	 * 取当前位置（设备最后一次定位，没有时用保存的经纬度），用Geocoder查附近的地点
	 */
	private void searchNearby() {
		double latitude;
		double longitude;
		Location location = getLastLocation();
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		} else {
			try {
				// A missing or non-numeric stored value makes parseDouble throw; the catch shows a
				// toast and leaves the list empty.
				latitude = Double.parseDouble(BaseSharedPreferences.getInstance(this).getlatitude());
				longitude = Double.parseDouble(BaseSharedPreferences.getInstance(this).getLongitude());
			} catch (Exception e) {
				ToastUtils.getInstance().makeText(this, "定位失败");
				return;
			}
		}
		List<Address> addresses = null;
		try {
			// Asks for at most 10 results, synchronously on the main thread; an IOException from
			// an unavailable service leaves addresses null.
			addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 10);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed lookup (null) and an empty result are handled alike: a toast, and the list
		// keeps whatever it already held.
		if (addresses == null || addresses.isEmpty()) {
			ToastUtils.getInstance().makeText(this, "没有找到附近的地址");
			return;
		}
		// The list index becomes the PoiItem id, so ids run "0" to "9" and are unique only within
		// one search.
		poiItems.clear();
		for (int i = 0; i < addresses.size(); i++) {
			poiItems.add(toPoiItem(String.valueOf(i), addresses.get(i), latitude, longitude));
		}
		poiAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds one row. The snippet is the first address line or, failing that, province, city,
	 * district and street joined with no separator, with nulls as empty. The title falls back from
	 * feature name to street to snippet.
	 */
	private PoiItem toPoiItem(String id, Address address, double latitude, double longitude) {
		// Both values must be present; with only one, the searched point is kept for both, so the
		// two coordinates always come from the same source.
		if (address.hasLatitude() && address.hasLongitude()) {
			latitude = address.getLatitude();
			longitude = address.getLongitude();
		}
		String snippet = address.getAddressLine(0);
		if (snippet == null) {
			snippet = notNull(address.getAdminArea()) + notNull(address.getLocality())
					+ notNull(address.getSubLocality()) + notNull(address.getThoroughfare());
		}
		String title = address.getFeatureName();
		if (title == null || title.length() == 0) {
			title = address.getThoroughfare() != null ? address.getThoroughfare() : snippet;
		}
		PoiItem item = new PoiItem(id, new LatLonPoint(latitude, longitude), title, snippet);
		item.setProvinceName(notNull(address.getAdminArea()));
		// Falls back to the sub-admin area when there is no locality, and to an empty string when
		// both are missing.
		item.setCityName(address.getLocality() != null ? address.getLocality() : notNull(address.getSubAdminArea()));
		item.setAdName(notNull(address.getSubLocality()));
		return item;
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * 各定位源中最新的一次定位，没有权限或没有定位时返回null
	 */
	private Location getLastLocation() {
		// getSystemService may return null, and then there is no fix to offer.
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location best = null;
		// getProviders(true) lists only enabled providers.
		for (String provider : manager.getProviders(true)) {
			try {
				// Without location permission this throws SecurityException; that provider is
				// skipped and the loop continues.
				Location l = manager.getLastKnownLocation(provider);
				// Keeps the newest fix by timestamp, whatever its accuracy: for example, gps at
				// time 1000 and network at 2000 gives the network fix.
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		return best;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// PoiItem is Parcelable, so the whole item reaches the caller: title, snippet, point and
		// region names.
		bundle.putParcelable("address", poiItems.get(position));
		intent.putExtra("address", bundle);
		// Calling finish right after setResult delivers this result to the starting activity's
		// onActivityResult.
		setResult(RESULT_ADDRESS, intent);
		finish();
	}
}
