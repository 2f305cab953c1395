/*
 * Serializable flat record with the same sixteen fields as OrderItem in a different order; the two
 * are separate types, so neither can stand in for the other.
 */
package com.misavex.bean;

import java.io.Serializable;
import java.util.List;

public class RepairItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<ProductModel> payTypeList;
	public String netPrice;
	public String serverState;
	public String payType;
	public String orderState;
	public String orderType;
	public String evatype;
	public String obid;
	public String brandName;
	public String modelName;
	public String deviceTypeName;
	public String brandId;
	public String modelId;
	public String deviceTypeId;

	public String payState;

	public String serverTime;

}
