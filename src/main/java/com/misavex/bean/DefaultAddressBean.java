package com.misavex.bean;

import java.util.List;

/**
 * Unlike most beans here, the fields are private and reached only through getters and setters.
 * toString prints code, msg and every item.
 */
public class DefaultAddressBean {

	private String code;
	private String msg;
	/**
	 * Stays null until setItems is called, because nothing here creates an empty list.
	 */
	private List<Items> items;

	/**
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param msg
	 *            the msg to set
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * @param items
	 *            the items to set
	 */
	public void setItems(List<Items> items) {
		this.items = items;
	}

	/**
	 * @return the items
	 */
	public List<Items> getItems() {
		return items;
	}

	@Override
	public String toString() {
		return "DefaultAddressBean [code=" + code + ", msg=" + msg + ", items="
				+ items + "]";
	}

	/**
	 * Static nested, so Items can be created without a DefaultAddressBean instance, unlike the
	 * inner classes in the other beans.
	 */
	public static class Items {
		private String addressabb;
		private String cityname;
		private String csid;
		private String detail;
		private String districtname;
		/**
		 * Coordinates are Strings. Double.parseDouble throws on null or non-numeric text, so check
		 * before parsing.
		 */
		private String latitude;
		private String linkman;
		private String linkphone;
		private String longitude;
		private String provincename;

		/**
		 * @param addressabb
		 *            the addressabb to set
		 */
		public void setAddressabb(String addressabb) {
			this.addressabb = addressabb;
		}

		/**
		 * @return the addressabb
		 */
		public String getAddressabb() {
			return addressabb;
		}

		/**
		 * @param cityname
		 *            the cityname to set
		 */
		public void setCityname(String cityname) {
			this.cityname = cityname;
		}

		/**
		 * @return the cityname
		 */
		public String getCityname() {
			return cityname;
		}

		/**
		 * @param csid
		 *            the csid to set
		 */
		public void setCsid(String csid) {
			this.csid = csid;
		}

		/**
		 * @return the csid
		 */
		public String getCsid() {
			return csid;
		}

		/**
		 * @param detail
		 *            the detail to set
		 */
		public void setDetail(String detail) {
			this.detail = detail;
		}

		/**
		 * @return the detail
		 */
		public String getDetail() {
			return detail;
		}

		/**
		 * @param districtname
		 *            the districtname to set
		 */
		public void setDistrictname(String districtname) {
			this.districtname = districtname;
		}

		/**
		 * @return the districtname
		 */
		public String getDistrictname() {
			return districtname;
		}

		/**
		 * @param latitude
		 *            the latitude to set
		 */
		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		/**
		 * @return the latitude
		 */
		public String getLatitude() {
			return latitude;
		}

		/**
		 * @param linkman
		 *            the linkman to set
		 */
		public void setLinkman(String linkman) {
			this.linkman = linkman;
		}

		/**
		 * @return the linkman
		 */
		public String getLinkman() {
			return linkman;
		}

		/**
		 * @param linkphone
		 *            the linkphone to set
		 */
		public void setLinkphone(String linkphone) {
			this.linkphone = linkphone;
		}

		/**
		 * @return the linkphone
		 */
		public String getLinkphone() {
			return linkphone;
		}

		/**
		 * @param longitude
		 *            the longitude to set
		 */
		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		/**
		 * @return the longitude
		 */
		public String getLongitude() {
			return longitude;
		}

		/**
		 * @param provincename
		 *            the provincename to set
		 */
		public void setProvincename(String provincename) {
			this.provincename = provincename;
		}

		/**
		 * @return the provincename
		 */
		public String getProvincename() {
			return provincename;
		}

		@Override
		public String toString() {
			return "Items [addressabb=" + addressabb + ", cityname=" + cityname
					+ ", csid=" + csid + ", detail=" + detail
					+ ", districtname=" + districtname + ", latitude="
					+ latitude + ", linkman=" + linkman + ", linkphone="
					+ linkphone + ", longitude=" + longitude
					+ ", provincename=" + provincename + "]";
		}

	}
}
