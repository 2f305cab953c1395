/*
 * Extends BaseBean with a list of OrderData entries, each giving product and service cost and
 * current prices, an integral and cash value, and a productList of ShopInfo items.
 */
package com.misavex.bean;

import com.misavex.base.BaseBean;

import java.io.Serializable;
import java.util.List;

public class Orderbean extends BaseBean {
	public class OrderData implements Serializable {
		private static final long serialVersionUID = 9000730619443209037L;
		/**
		 * All prices here are strings, so any sum or comparison must parse them first.
		 */
		public String costPrice;
		public String currentPrice;
		public String serviceCostPrice;
		public String serviceCurrentPrice;
		public String integral;
		public String cash;
		public String currentProductPrice;
		public List<ShopInfo> productList;
	}

	private static final long serialVersionUID = 7099173800453712959L;
	public List<OrderData> items;
}
