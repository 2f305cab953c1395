/*
 * Public-field holder pairing a code and msg with a list of MyAddressModel entries.
 */
package com.misavex.bean;

import java.util.List;

public class AddAddressBean {
	public String code;
	public String msg;
	public List<MyAddressModel> items;
}
