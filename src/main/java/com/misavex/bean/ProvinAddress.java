/*
 * Plain bean holding one province name.
 */
package com.misavex.bean;

/**
 * 省份（BaseAddress.provinceList的一项）
 */
public class ProvinAddress {

	private String provinceName;

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
}
