/*
 * Serializable holder of a code, a msg and a ConfirmModel list; each ConfirmModel carries an obId,
 * obType, netPrice and a payTypeList of ProductModel options.
 */
package com.misavex.bean;

import java.io.Serializable;
import java.util.List;

public class ConfirmOrderBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * As a non-static inner class, each instance is bound to a ConfirmOrderBean, and serializing
	 * it also writes that enclosing object.
	 */
	public class ConfirmModel implements Serializable {
		private static final long serialVersionUID = 1L;

		public List<ProductModel> payTypeList;
		public String obId;
		public String obType;
		public String netPrice;

	}

	public String code;
	public String msg;
	public List<ConfirmModel> items;
}
