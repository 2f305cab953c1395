/*
 * Carries the code and message fields that reply classes inherit; being Serializable lets
 * subclasses travel in intents or bundles.
 */
package com.misavex.base;

import java.io.Serializable;

/**
 * 接口返回的公共部分：code为"1"表示成功，"7"表示需要重新登录，msg为提示信息
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
