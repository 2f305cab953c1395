/*
 * Extends BaseBean with a list of ModelInfo entries, each pairing type, brand and model ids and
 * names with an engineNumber and a deviceId.
 */
package com.misavex.bean;

import com.misavex.base.BaseBean;

import java.util.List;

public class ModelBean extends BaseBean {
	public class ModelInfo {
		
		public String typeId;
		public String brandId;
		public String brandName;
		public String modelId;
		public String modelName;
		public String typeName;
		public String engineNumber;
		public String deviceId;
	}

	private static final long serialVersionUID = 2884192302821131353L;
	public List<ModelInfo> items;
}
