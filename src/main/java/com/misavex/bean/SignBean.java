/*
 * Holds a code, a msg and a list of Items; Items declares no fields, so its entries carry no data.
 */
package com.misavex.bean;

import java.util.List;

public class SignBean {

	public class Items {

	}

	public String code;
	public String msg;
	public List<Items> items;
}
