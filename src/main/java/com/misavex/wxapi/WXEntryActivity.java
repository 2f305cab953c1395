/*
 * Inherits all WeChat callback handling from the Umeng social library's callback activity.
 */
package com.misavex.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
