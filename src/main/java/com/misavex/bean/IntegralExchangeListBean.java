/*
 * Holds a code, a msg and a list of Items, each with an aiId, name, integral, count, changeNumber
 * and imgUrl, all as strings.
 */
package com.misavex.bean;

import java.util.List;

public class IntegralExchangeListBean {

	public class Items {
		public String aiId;
		public String name;
		public String integral;
		public String count;
		public String changeNumber;
		public String imgUrl;
	}

	public String code;
	public String msg;
	public List<Items> items;
}
