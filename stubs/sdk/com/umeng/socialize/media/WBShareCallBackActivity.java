// Stand-in for the Umeng share SDK's WBShareCallBackActivity: the screen Weibo returns to after a
// share. No Weibo app answers here, so it is a plain Activity the app's WBShareActivity extends.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
