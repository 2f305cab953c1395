/*
 * Reply type with no fields beyond the inherited code and message.
 */
package com.misavex.bean;

import com.misavex.base.BaseBean;

/**
 * 添加设备（UserAddModel）的返回，只读code。
 */
public class AddDeviceBean extends BaseBean {

	private static final long serialVersionUID = 1L;
}
