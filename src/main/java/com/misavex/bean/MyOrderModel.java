/*
 * Holds a code, a msg and a list of OrderItem entries, each a top-level Serializable record.
 */
package com.misavex.bean;

import java.util.List;

public class MyOrderModel {
	public String code;
	public String msg;
	public List<OrderItem> items;
}
