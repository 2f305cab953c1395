/*
 * Holds a code, a msg and a list of Lables entries, each an lsId and an lsName.
 */
package com.misavex.bean;

import java.util.List;

public class ServerLableBean {

	public class Lables {
		public String lsId;
		public String lsName;
	}

	public String code;
	public String msg;
	public List<Lables> items;
}
