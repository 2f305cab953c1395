/*
 * Holds a code, a msg and a list of OrderDetail records. Each record is a flat set of strings for
 * one order's address, contact, device, fault, server, time, price and payment states, plus two
 * lists: PayTypeList holds ProductModel payment options and productList holds inner ProductItem
 * rows.
 */
package com.misavex.bean;

import java.util.List;

public class OrderDetailModel {
	public class OrderDetail {
		/**
		 * ProductItem is nested and non-static, so each instance needs an enclosing OrderDetail.
		 */
		public class ProductItem {
			public String productName;
			public String productPrice;
			public String productNum;
			public String categoryName;
			public String productTotal;
			public String productTypeId;
		}
		public String addressDetail;
		public String serverPrice;
		public String productTransaction;
		public String linkman;
		public String linkPhone;
		public String serverTime;
		public String orderType;
		public String orderState;
		public String brandName;
		public String modelName;
		public String deviceTypeName;
		public String brandId;
		public String modelId;
		public String deviceTypeId;
		public String fault;
		public String serverName;
		public String serverPhone;
		public String productTotal;
		public String ordertime;
		public String mileageCost;
		public String obCode;
		public String cash;
		public String obid;
		/**
		 * Named PayTypeList with a capital P, unlike payTypeList in OrderItem and RepairItem, so
		 * code reading it must use this exact name.
		 */
		public List<ProductModel> PayTypeList;
		public String netPrice;
		public String suId;
		public String serverState;
		public String payType;
		public String payState;
		public String evatype;
		public List<ProductItem> productList;
	}

	public String code;
	public String msg;
	public List<OrderDetail> items;
}
