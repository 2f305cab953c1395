/*
 * Downloads an APK through the system DownloadManager into the app's external Downloads directory,
 * then opens the installer. execute queues the request, registers a receiver that handles one
 * completion, and polls the download every 500 ms on the main thread to feed DownLoadDialog with
 * progress. The static downloadId is read by both the receiver and the poller, and each execute
 * call overwrites it.
 */
package com.misavex.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.misavex.view.DownLoadDialog;

/*******************************
 * 作用：用系统DownloadManager下载新版本APK，下载完成后打开安装界面
 ********************************/
public class ApkDownLoad {
	private static final String APK_MIME = "application/vnd.android.package-archive";
	/** 当前下载任务的id，没有时为-1 */
	public static long downloadId = -1;
	private Context mContext;
	private String url;
	private String title;
	private String description;

	public ApkDownLoad(Context context, String url, String title, String description) {
		this.mContext = context;
		this.url = url;
		this.title = title;
		this.description = description;
	}

	/**
	 * 开始下载（地址不是http/https时抛出IllegalArgumentException），并显示下载进度框
	 */
	public void execute() {
		final DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		request.setDescription(description);
		request.setMimeType(APK_MIME);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// Fixed file name under the app's own external files directory.
		request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, "misavex.apk");
		downloadId = downloadManager.enqueue(request);

		// 下载完成：打开安装界面，回到应用时由onResume结束进度框
		final Context appContext = mContext.getApplicationContext();
		// Registered on the application context, so the receiver outlives the calling Activity; it
		// captures downloadManager and reads the static downloadId.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// Completion broadcasts for other download ids are ignored, and the receiver then
				// stays registered.
				if (id != downloadId) {
					return;
				}
				// Unregistering first makes the receiver act at most once.
				appContext.unregisterReceiver(this);
				Uri apkUri = downloadManager.getUriForDownloadedFile(id);
				// getUriForDownloadedFile gives null when the download did not succeed, and then
				// no installer is started.
				if (apkUri != null) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(apkUri, APK_MIME);
					// NEW_TASK is needed to start an Activity from a non-Activity context; the
					// read grant lets the installer open the content URI.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					appContext.startActivity(install);
				}
			}
		};
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Android 13 and later take an explicit export flag on registration; older versions use
		// the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			appContext.registerReceiver(receiver, filter);
		}

		// 进度框显示下载进度，直到下载成功或失败
		final DownLoadDialog dialog = DownLoadDialog.getInstance(mContext, true);
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
				int status = -1;
				// A null or empty cursor leaves status at -1, and the poll keeps going.
				if (cursor != null && cursor.moveToFirst()) {
					status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					dialog.setProgress(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)),
							cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
				}
				if (cursor != null) {
					cursor.close();
				}
				// Pending, running and paused states reschedule the check in 500 ms; only success
				// or failure ends the loop.
				if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
					handler.postDelayed(this, 500);
				}
			}
		});
	}
}
