/*
 * Reply that holds a list of provinces, each with a name, on top of the inherited code and
 * message.
 */
package com.misavex.bean;

import com.misavex.base.BaseBean;

import java.util.List;

/**
 * 省市区数据（GetAddressData），code "0" means success here.
 */
public class BaseAddress extends BaseBean {

	private static final long serialVersionUID = 1L;
	private List<ProvinAddress> provinceList;

	public List<ProvinAddress> getProvinceList() {
		return provinceList;
	}

	public void setProvinceList(List<ProvinAddress> provinceList) {
		this.provinceList = provinceList;
	}
}
