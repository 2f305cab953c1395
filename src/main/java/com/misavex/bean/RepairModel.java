/*
 * Holds a code, a msg and a list of RepairItem entries, mirroring the shape of MyOrderModel.
 */
package com.misavex.bean;

import java.util.List;

public class RepairModel {

	public String code;
	public String msg;
	public List<RepairItem> items;
}
