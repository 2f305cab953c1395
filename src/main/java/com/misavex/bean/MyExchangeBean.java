/*
 * Two-level list: each Items wraps an itemList of rows giving a name, img, count, consumeIntegral
 * and addTime.
 */
package com.misavex.bean;

import java.util.List;

public class MyExchangeBean {

	public class Items {

		public class ItemList {
			public String name;
			public String img;
			public String count;
			public String consumeIntegral;
			public String addTime;
		}

		public List<ItemList> itemList;
	}

	public String code;
	public String msg;
	public List<Items> items;
}
