/*
 * One service address: contact name and phone, province, city, district, detail text, short name,
 * coordinates as strings, a type and a default flag. Identity rests on csid alone. equals and
 * hashCode agree on it, so two objects with the same csid but different contents count as one
 * address in lists, sets and maps.
 */
package com.misavex.bean;

import java.io.Serializable;

/**
 * 一条服务地址（MyAddressListBean、AddAddressBean的items）。Serializable so it can travel in
 * intent extras. Two addresses are equal when their csid is, which MyAddressActivity's
 * containsAll relies on to tell a new page from one already shown.
 */
public class MyAddressModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String csid;
	private String linkman;
	private String linkphone;
	private String provinceName;
	private String cityName;
	private String districtName;
	private String detail;
	private String addressabb;
	/**
	 * Coordinates are kept as strings; nothing here checks that they parse as numbers.
	 */
	private String longitude;
	private String latitude;
	/**
	 * type and isDefault are stored as given, with no check on their values.
	 */
	private String type;
	private String isDefault;

	public String getCsid() {
		return csid;
	}

	public void setCsid(String csid) {
		this.csid = csid;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getLinkphone() {
		return linkphone;
	}

	public void setLinkphone(String linkphone) {
		this.linkphone = linkphone;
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

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getAddressabb() {
		return addressabb;
	}

	public void setAddressabb(String addressabb) {
		this.addressabb = addressabb;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	@Override
	public boolean equals(Object o) {
		// The same-object check returns early and skips the field comparison.
		if (this == o) {
			return true;
		}
		// instanceof also rejects null, and lets a subclass instance compare equal to this class.
		if (!(o instanceof MyAddressModel)) {
			return false;
		}
		String other = ((MyAddressModel) o).csid;
		// Two entries that both lack a csid compare equal to each other.
		return csid == null ? other == null : csid.equals(other);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null csid hashes to 0, and equal csids give equal hashes, as HashSet
		// and HashMap require. Changing csid after insertion leaves the object in the wrong hash
		// bucket.
		return csid == null ? 0 : csid.hashCode();
	}
}
