// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request, handed to the app's
// IWXAPIEventHandler. errCode: 0 done, -1 failed, -2 cancelled by the user.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
	private final int type;

	public BaseResp(int type, int errCode) {
		this.type = type;
		this.errCode = errCode;
	}

	public int getType() {
		return type;
	}
}
