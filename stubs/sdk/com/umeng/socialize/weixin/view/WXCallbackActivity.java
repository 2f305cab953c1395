// Stand-in for the Umeng share SDK's WXCallbackActivity: the screen WeChat returns to after a
// share or sign-in. No WeChat app answers here, so it is a plain Activity the app's
// wxapi.WXEntryActivity extends.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
