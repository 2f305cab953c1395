/*
 * Extends BaseBean with a list of Type entries, each a molesId and a molesName, the same pair that
 * EngneerDetailsBean's Modle holds.
 */
package com.misavex.bean;

import com.misavex.base.BaseBean;

import java.util.List;

public class ServiceTypeBean extends BaseBean {
	public class Type {
		public String molesId;
		public String molesName;
	}

	private static final long serialVersionUID = 7742232432860612308L;
	public List<Type> items;
}
