/*
 * Lists fault tag names, each paired with an isSelector flag that is false until set, since a
 * boolean field defaults to false.
 */
package com.misavex.bean;

import java.util.ArrayList;

public class FaultDescriptionBean {

	public class Items {
		public boolean isSelector;
		public String faultTagName;
	}

	public String code;
	public String msg;
	public ArrayList<Items> items;

}
