// Stand-in for the Umeng share SDK's ShareAction: builds a share. open() shows a share board (a
// list dialog) of the platforms given to setDisplayList; share() hands the content to the chosen
// platform. The platforms' networks can't be reached here, so the stand-in logs what it shares
// and reports the share as done to the UMShareListener (onError when no platform is set).
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
	private static final String TAG = "ShareAction";

	private final Activity activity;
	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private ShareBoardlistener boardListener;
	private SHARE_MEDIA platform;
	private UMShareListener listener;
	private String title;
	private String text;
	private String targetUrl;
	private UMImage media;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		this.displayList = list;
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		this.boardListener = listener;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		this.targetUrl = url;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	/**
	 * 分享面板: lists the display platforms; picking one goes to the board listener, or, without
	 * one, shares this action to that platform.
	 */
	public void open() {
		final SnsPlatform[] platforms = new SnsPlatform[displayList.length];
		String[] words = new String[displayList.length];
		for (int i = 0; i < displayList.length; i++) {
			platforms[i] = new SnsPlatform(displayList[i]);
			words[i] = platforms[i].mShowWord;
		}
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(words, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (boardListener != null) {
							boardListener.onclick(platforms[which], platforms[which].mPlatform);
						} else {
							setPlatform(platforms[which].mPlatform).share();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	public void share() {
		final SHARE_MEDIA to = platform;
		if (to != null) {
			Log.i(TAG, "share to " + to + ": title=" + title + ", text=" + text + ", url=" + targetUrl
					+ ", media=" + media);
		}
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (to == null) {
					listener.onError(null, new IllegalStateException("no platform to share to"));
				} else {
					listener.onResult(to);
				}
			}
		});
	}
}
