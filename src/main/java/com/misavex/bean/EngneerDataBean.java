/*
 * Reply shape for an engineer list. items holds groups, and each group has a list of engineers
 * with location codes, phone, years of work, a shop flag, name, avatar, area, distance, rating and
 * tags. Every field is a string as received, and only tagList has a default.
 */
package com.misavex.bean;

import com.misavex.base.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 工程师列表（ServiceStaffList）。items[0].suList holds one page of engineers.
 */
public class EngneerDataBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	/**
	 * Public with no accessors; null when the reply leaves it out.
	 */
	public List<Items> items;

	public static class Items {
		private List<SuList> suList;

		public List<SuList> getSuList() {
			return suList;
		}

		public void setSuList(List<SuList> suList) {
			this.suList = suList;
		}

		/**
		 * One engineer. Callers read some values through getters and the others as public fields.
		 */
		public static class SuList {
			public String provinceId;
			public String areaCode;
			/**
			 * "0" when the engineer has no shop.
			 */
			public String isShop;
			public String phone;
			public String workinglife;
			private String suId;
			private String name;
			private String headImg;
			private String city;
			private String district;
			/**
			 * distance and starrated stay as text; no numeric check is made here.
			 */
			private String distance;
			private String starrated;
			/**
			 * Empty unless the reply names tags, since MaintinEngneerAdapter calls isEmpty on it.
			 */
			private List<TagList> tagList = new ArrayList<TagList>();

			public String getSuId() {
				return suId;
			}

			public void setSuId(String suId) {
				this.suId = suId;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getHeadImg() {
				return headImg;
			}

			public void setHeadImg(String headImg) {
				this.headImg = headImg;
			}

			public String getCity() {
				return city;
			}

			public void setCity(String city) {
				this.city = city;
			}

			public String getDistrict() {
				return district;
			}

			public void setDistrict(String district) {
				this.district = district;
			}

			public String getDistance() {
				return distance;
			}

			public void setDistance(String distance) {
				this.distance = distance;
			}

			public String getStarrated() {
				return starrated;
			}

			public void setStarrated(String starrated) {
				this.starrated = starrated;
			}

			public List<TagList> getTagList() {
				return tagList;
			}

			public void setTagList(List<TagList> tagList) {
				this.tagList = tagList;
			}

			public static class TagList {
				/**
				 * The tag text shown for an engineer.
				 */
				public String tagName;
			}
		}
	}
}
