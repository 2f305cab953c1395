/*
 * Holds a code, a msg and VersionModel entries with int versionId, status and versionMini, plus
 * string upgradePoint, apkUrl and versionCode.
 */
package com.misavex.bean;

import java.util.List;

public class VersionBean {

	public class VersionModel {
		public int versionId;
		public int status;
		public int versionMini;
		public String upgradePoint;
		public String apkUrl;
		public String versionCode;
	}

	public String code;
	public String msg;
	public List<VersionModel> items;
}
