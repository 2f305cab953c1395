// Stand-in for the Umeng share SDK's SHARE_MEDIA: the platforms the app offers for sharing.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SMS, QQ, WEIXIN, WEIXIN_CIRCLE, SINA
}
