// Stand-in for the AMap search SDK's PoiItem: a place (point of interest) with its position and
// its province/city/district names. Parcelable, as the address picker hands it back in a Bundle.
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {
	private final String poiId;
	private final LatLonPoint latLonPoint;
	private final String title;
	private final String snippet;
	private String provinceName;
	private String cityName;
	private String adName;

	public PoiItem(String poiId, LatLonPoint point, String title, String snippet) {
		this.poiId = poiId;
		this.latLonPoint = point;
		this.title = title;
		this.snippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getTitle() {
		return title;
	}

	/** The place's address line. */
	public String getSnippet() {
		return snippet;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	/** The district's name. */
	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	/** The title: the home page shows a picked place this way. */
	@Override
	public String toString() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(poiId);
		dest.writeParcelable(latLonPoint, flags);
		dest.writeString(title);
		dest.writeString(snippet);
		dest.writeString(provinceName);
		dest.writeString(cityName);
		dest.writeString(adName);
	}

	public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
		@Override
		public PoiItem createFromParcel(Parcel in) {
			String poiId = in.readString();
			LatLonPoint point = in.readParcelable(LatLonPoint.class.getClassLoader());
			PoiItem item = new PoiItem(poiId, point, in.readString(), in.readString());
			item.provinceName = in.readString();
			item.cityName = in.readString();
			item.adName = in.readString();
			return item;
		}

		@Override
		public PoiItem[] newArray(int size) {
			return new PoiItem[size];
		}
	};
}
