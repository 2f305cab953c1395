/*
 * Holds a code, a token and a list of InviteBean.Item entries, reusing that nested type; it has no
 * msg field.
 */
package com.misavex.bean;

import java.util.List;

public class ChangePassBean {

	public List<InviteBean.Item> items;
	public String code;
	public String token;
}
