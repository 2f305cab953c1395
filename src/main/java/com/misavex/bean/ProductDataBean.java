/*
 * Extends BaseBean with a list of category Items, each naming a category and its type and holding
 * ProductList rows that give a product's id, name, norm, category, prices, stock and defaultNum.
 */
package com.misavex.bean;

import com.misavex.base.BaseBean;

import java.util.List;

public class ProductDataBean extends BaseBean {
	public class Item {
		/**
		 * Each ProductList instance is a single product row; the list of them is the productList
		 * field below.
		 */
		public class ProductList {
			public String productId;
			public String productName;
			public String productNorm;
			public String categoryId;
			public String categoryName;
			public String currentPrice;
			public String costPrice;
			public String productStock;
			public String defaultNum;
		}

		public String categoryId;
		public String categoryName;
		public String categoryType;
		public List<ProductList> productList;
	}

	private static final long serialVersionUID = 1L;
	public List<Item> items;
}
