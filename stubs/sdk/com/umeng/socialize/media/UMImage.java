// Stand-in for the Umeng share SDK's UMImage: the picture attached to a share, a drawable of the
// app or an image URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final String source;

	public UMImage(Context context, int resId) {
		this.source = "res:" + context.getResources().getResourceEntryName(resId);
	}

	public UMImage(Context context, String url) {
		this.source = url;
	}

	@Override
	public String toString() {
		return source;
	}
}
