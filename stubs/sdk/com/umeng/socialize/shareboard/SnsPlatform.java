// Stand-in for the Umeng share SDK's SnsPlatform: one entry of the share board, a platform and
// the word the board shows for it.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
	public final SHARE_MEDIA mPlatform;
	public final String mShowWord;

	public SnsPlatform(SHARE_MEDIA platform) {
		this.mPlatform = platform;
		switch (platform) {
		case SMS:
			mShowWord = "短信";
			break;
		case QQ:
			mShowWord = "QQ";
			break;
		case WEIXIN:
			mShowWord = "微信";
			break;
		case WEIXIN_CIRCLE:
			mShowWord = "微信朋友圈";
			break;
		case SINA:
			mShowWord = "新浪微博";
			break;
		default:
			mShowWord = platform.name();
		}
	}
}
