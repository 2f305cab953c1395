/*
 * Holds a code, a msg and a list of Item entries, each one inviteCode; ChangePassBean reuses this
 * Item type.
 */
package com.misavex.bean;

import java.util.List;

public class InviteBean {

	public class Item {
		public String inviteCode;
	}

	public String code;
	public String msg;
	public List<Item> items;
}
