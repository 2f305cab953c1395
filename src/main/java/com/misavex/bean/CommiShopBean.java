/*
 * Wraps a productList of ShopInfo entries, the same item type that ShopCarBean and Orderbean hold.
 */
package com.misavex.bean;

import java.util.List;

public class CommiShopBean {
	public List<ShopInfo> productList;
}
