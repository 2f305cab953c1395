/*
 * Serializable flat order record holding price, state and payment fields, device type, brand and
 * model ids and names, and a payTypeList of ProductModel entries. It has the same sixteen fields
 * as RepairItem.
 */
package com.misavex.bean;

import java.io.Serializable;
import java.util.List;

public class OrderItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public List<ProductModel> payTypeList;
	public String netPrice;
	public String serverState;
	public String payType;
	public String orderType;
	public String orderState;
	public String obid;
	public String brandName;
	public String modelName;
	public String deviceTypeName;
	public String brandId;
	public String modelId;
	public String deviceTypeId;
	public String evatype;
	public String payState;
	
	
	public String serverTime;
}
