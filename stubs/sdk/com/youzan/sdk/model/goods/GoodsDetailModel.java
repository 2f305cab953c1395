// Stand-in for the Youzan shop SDK's GoodsDetailModel: one goods item of the shop.
package com.youzan.sdk.model.goods;

import com.alibaba.fastjson.annotation.JSONField;

public class GoodsDetailModel {
	private String title;
	private String price;
	private String picThumbUrl;
	private String originPrice;
	private String detailUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPicThumbUrl() {
		return picThumbUrl;
	}

	@JSONField(name = "pic_thumb_url")
	public void setPicThumbUrl(String picThumbUrl) {
		this.picThumbUrl = picThumbUrl;
	}

	public String getOriginPrice() {
		return originPrice;
	}

	@JSONField(name = "origin_price")
	public void setOriginPrice(String originPrice) {
		this.originPrice = originPrice;
	}

	/** The goods' page in the shop. */
	public String getDetailUrl() {
		return detailUrl;
	}

	@JSONField(name = "detail_url")
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
}
