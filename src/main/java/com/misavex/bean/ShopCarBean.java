/*
 * Extends BaseBean with a flat list of ShopInfo entries.
 */
package com.misavex.bean;

import com.misavex.base.BaseBean;

import java.util.List;

public class ShopCarBean extends BaseBean {

	private static final long serialVersionUID = -3633511220692184484L;

	public List<ShopInfo> items;
}
