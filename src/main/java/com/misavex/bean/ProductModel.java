/*
 * Serializable payment option giving a payType, payTitle and payPrice, held in the payTypeList
 * fields of the order beans.
 */
package com.misavex.bean;

import java.io.Serializable;

public class ProductModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String payType;
	public String payTitle;
	public String payPrice;
}
