/*
 * Notifies a listener that a ShopInfo changed, with an int action code.
 */
package com.misavex.imp;

import com.misavex.bean.ShopInfo;

public interface OnDataChangeCallBack {
	public void dataChangeCallBack(ShopInfo info,int action); // 数据修改后调用的方法
}
