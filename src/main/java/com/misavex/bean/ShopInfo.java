/*
 * Serializable product line with ids, name, quantity, category, and cost and current prices, all
 * held as strings.
 */
package com.misavex.bean;

import java.io.Serializable;

public class ShopInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String pcId;
	public String productId;
	public String productName;
	public String quantity;
	public String costPrice;
	public String categoryId;
	public String currentPrice;
	public String categoryName;
}
