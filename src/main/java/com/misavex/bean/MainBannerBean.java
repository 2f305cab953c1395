/*
 * Reply shape for the home page. items holds groups, each with three counts kept as strings, a
 * list of banner ads (image, link, title) and a list of news entries (category, title).
 * HomePagerAdapter builds its pages from the banner entries.
 */
package com.misavex.bean;

import com.misavex.base.BaseBean;

import java.util.List;

/**
 * 首页数据（InxdeaDvertisement）：items[0]含技师、配件、店铺数，广告列表和资讯列表。
 * The nested classes are static so the home page can build an offline placeholder.
 */
public class MainBannerBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	/**
	 * Null when the reply leaves it out.
	 */
	private List<Items> items;

	public List<Items> getItems() {
		return items;
	}

	public void setItems(List<Items> items) {
		this.items = items;
	}

	public static class Items {
		/**
		 * The counts stay strings as received; nothing checks that they are numbers.
		 */
		private String thchnicianNum;
		private String accessoryNum;
		private String shopNum;
		/**
		 * HomePagerAdapter takes this list and treats null as zero pages.
		 */
		private List<DvertisementList> dvertisementList;
		private List<InformationTypeList> informationTypeList;

		public String getThchnicianNum() {
			return thchnicianNum;
		}

		public void setThchnicianNum(String thchnicianNum) {
			this.thchnicianNum = thchnicianNum;
		}

		public String getAccessoryNum() {
			return accessoryNum;
		}

		public void setAccessoryNum(String accessoryNum) {
			this.accessoryNum = accessoryNum;
		}

		public String getShopNum() {
			return shopNum;
		}

		public void setShopNum(String shopNum) {
			this.shopNum = shopNum;
		}

		public List<DvertisementList> getDvertisementList() {
			return dvertisementList;
		}

		public void setDvertisementList(List<DvertisementList> dvertisementList) {
			this.dvertisementList = dvertisementList;
		}

		public List<InformationTypeList> getInformationTypeList() {
			return informationTypeList;
		}

		public void setInformationTypeList(List<InformationTypeList> informationTypeList) {
			this.informationTypeList = informationTypeList;
		}

		/**
		 * 广告：图片地址、链接地址和标题
		 */
		public static class DvertisementList {
			/**
			 * In HomePagerAdapter, a null or empty value leaves the banner image unset.
			 */
			private String imgUrl;
			/**
			 * HomePagerAdapter passes a null link on to its click listener as an empty string.
			 */
			private String linkUrl;
			/**
			 * Passed to the click listener unchanged, null included.
			 */
			private String title;

			public String getImgUrl() {
				return imgUrl;
			}

			public void setImgUrl(String imgUrl) {
				this.imgUrl = imgUrl;
			}

			public String getLinkUrl() {
				return linkUrl;
			}

			public void setLinkUrl(String linkUrl) {
				this.linkUrl = linkUrl;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}
		}

		/**
		 * 资讯：类别名和标题，首页滚动资讯的一行
		 */
		public static class InformationTypeList {
			private String typeName;
			private String title;

			public String getTypeName() {
				return typeName;
			}

			public void setTypeName(String typeName) {
				this.typeName = typeName;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}
		}
	}
}
