/*
 * Has the same shape as AddAddressBean: a code, a msg and a list of MyAddressModel entries.
 */
package com.misavex.bean;

import java.util.List;

public class MyAddressListBean {
	public String code;
	public String msg;
	public List<MyAddressModel> items;
}
