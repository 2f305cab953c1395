/*
 * Holds a code, a msg and a WxModel list carrying payment request fields such as appid, partnerid,
 * prepayid, noncestr, timestamp and sign.
 */
package com.misavex.bean;

import java.util.List;

public class WxBean {

	public class WxModel {
		public String partnerid;
		public String appid;
		public String prepayid;
		public String noncestr;
		public String timestamp;
		/**
		 * Named packageValue because package is a reserved word in Java and cannot be a field
		 * name.
		 */
		public String packageValue;// package
		public String sign;
		public String out_trade_no;
		public String total_fee;
		public String notify_url;
	}

	public String code;
	public String msg;
	public List<WxModel> items;
}
