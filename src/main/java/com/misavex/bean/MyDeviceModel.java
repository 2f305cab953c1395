/*
 * Holds a code, a msg and a DeviceItem list whose fields match ModelBean.ModelInfo, though the two
 * are separate types and cannot stand in for each other.
 */
package com.misavex.bean;

import java.util.List;

public class MyDeviceModel {
	public class DeviceItem {
		public String typeId;
		public String typeName;
		public String brandId;
		public String brandName;
		public String modelId;
		public String modelName;
		public String engineNumber;
		public String deviceId;
	}

	public String code;
	public String msg;
	public List<DeviceItem> items;
}
