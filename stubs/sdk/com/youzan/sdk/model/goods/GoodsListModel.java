// Stand-in for the Youzan shop SDK's GoodsListModel: one page of the goods on sale.
package com.youzan.sdk.model.goods;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class GoodsListModel {
	private int totalResults;
	private List<GoodsDetailModel> items;

	/** How many goods are on sale in all. */
	public int getTotalResults() {
		return totalResults;
	}

	@JSONField(name = "total_results")
	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}

	public List<GoodsDetailModel> getItems() {
		return items;
	}

	public void setItems(List<GoodsDetailModel> items) {
		this.items = items;
	}
}
