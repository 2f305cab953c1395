/*
 * Holds a code, a msg and a ZFModel list, each entry a sign and an orderInfo string.
 */
package com.misavex.bean;

import java.util.List;

public class ZFBean {

	public class ZFModel {
		public String sign;
		public String orderInfo;
	}

	public String code;
	public String msg;
	public List<ZFModel> items;
}
