package com.misavex;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * Subclasses the Umeng share callback activity unchanged, adding no behaviour of its own.
 */
public class WBShareActivity extends WBShareCallBackActivity {
	  
}
