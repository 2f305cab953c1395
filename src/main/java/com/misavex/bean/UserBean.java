/*
 * Holds a code, a msg and a UserItem list; the equipment total, integral and exchange values are
 * ints, so each is 0 if never set.
 */
package com.misavex.bean;

import java.util.List;

public class UserBean {

	public class UserItem {
		public String name;
		public int userEquipmentTotal;
		public int userIntegral;
		public int integralexchange;
		public String headImgUrl;
	}

	public String code;
	public String msg;
	public List<UserItem> items;
}
