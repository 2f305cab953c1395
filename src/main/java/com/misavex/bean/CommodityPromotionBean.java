/*
 * Reply shape for a promotion request: a list of groups, each holding products with an id, title,
 * image URL and price, all as strings.
 */
package com.misavex.bean;

import com.misavex.base.BaseBean;

import java.util.List;

/**
 * 热门商品（CommodityPromotion）：items[0].commodityList
 */
public class CommodityPromotionBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	/**
	 * Null when the reply leaves it out, so readers must check before indexing.
	 */
	private List<ItemsBean> items;

	public List<ItemsBean> getItems() {
		return items;
	}

	public void setItems(List<ItemsBean> items) {
		this.items = items;
	}

	public static class ItemsBean {
		/**
		 * Null when a group has no product list in the reply.
		 */
		private List<CommodityListBean> commodityList;

		public List<CommodityListBean> getCommodityList() {
			return commodityList;
		}

		public void setCommodityList(List<CommodityListBean> commodityList) {
			this.commodityList = commodityList;
		}

		/**
		 * 一件商品。currentPrice is parsed with BigDecimal, so it must be a number.
		 */
		public static class CommodityListBean {
			private String ppId;
			private String title;
			private String imgUrl;
			/**
			 * Kept as text exactly as received; nothing here checks that it is a number.
			 */
			private String currentPrice;

			public String getPpId() {
				return ppId;
			}

			public void setPpId(String ppId) {
				this.ppId = ppId;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getImgUrl() {
				return imgUrl;
			}

			public void setImgUrl(String imgUrl) {
				this.imgUrl = imgUrl;
			}

			public String getCurrentPrice() {
				return currentPrice;
			}

			public void setCurrentPrice(String currentPrice) {
				this.currentPrice = currentPrice;
			}
		}
	}
}
