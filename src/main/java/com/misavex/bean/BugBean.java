/*
 * Carries a code, a msg and a list of BugItem entries, each holding one FaultTagName string.
 */
package com.misavex.bean;

import java.util.List;

public class BugBean {

	public class BugItem {
		public String FaultTagName;
	}

	public String code;
	public String msg;
	public List<BugItem> items;
}
