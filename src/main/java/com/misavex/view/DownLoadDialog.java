/*
 * Keeps one non-cancelable progress dialog in a static field. getInstance with isNew true
 * dismisses any dialog still held, builds a new one from the layout and shows it; with false it
 * returns whatever is held. setProgress records whether the byte count has reached a known total,
 * and setComplete uses that flag to close the dialog and clear the static field only once the
 * download is finished.
 */
package com.misavex.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misavex.R;

import java.util.Locale;

/**
 * 新版本下载进度框（download_dialog），全局只有一个。
 * getInstance(context, true)新建并显示，getInstance(context, false)取当前的（没有时为null）；
 * 下载方在主线程调用setProgress更新进度，下完后界面onResume时setComplete()关闭它
 */
public class DownLoadDialog {
	/**
	 * The shared instance. It is null until the first getInstance(context, true) and becomes null
	 * again after setComplete runs on a finished download.
	 */
	private static DownLoadDialog instance;
	private Dialog mDialog;
	private ProgressBar mProgressBar;
	private TextView mTitle, mCurrent, mTotal;
	/**
	 * Written only by setProgress, and true only when a positive total was given and current has
	 * reached it.
	 */
	private boolean isDone;

	private DownLoadDialog(Context context) {
		mDialog = new Dialog(context, R.style.custom_dialog);
		mDialog.setContentView(R.layout.download_dialog);
		mTitle = (TextView) mDialog.findViewById(R.id.tv_title);
		mCurrent = (TextView) mDialog.findViewById(R.id.tv_current);
		mTotal = (TextView) mDialog.findViewById(R.id.tv_total);
		mProgressBar = (ProgressBar) mDialog.findViewById(R.id.cpv_view);
		// The back key cannot close the dialog, so it stays up until setComplete or until a new
		// instance replaces it.
		mDialog.setCancelable(false);
	}

	public static DownLoadDialog getInstance(Context context, boolean isNew) {
		if (isNew) {
			if (instance != null) {
				// The old dialog is dismissed first so that two progress boxes never stack when a
				// download is restarted.
				instance.mDialog.dismiss();
			}
			instance = new DownLoadDialog(context);
			instance.mDialog.show();
		}
		return instance;
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}

	/**
	 * @param current 已下载字节数
	 * @param total   总字节数，未知时传0
	 */
	public void setProgress(long current, long total) {
		mCurrent.setText(toMB(current));
		if (total > 0) {
			mTotal.setText(toMB(total));
			// Gives a percentage for the bar. For example, 5242880 of 10485760 bytes gives 50.
			// Multiplying before dividing keeps integer precision, and the long arithmetic avoids
			// overflow on large files.
			mProgressBar.setProgress((int) (current * 100 / total));
		}
		// Recomputed on every call, so a later call with total 0 clears the done flag again.
		isDone = total > 0 && current >= total;
		if (isDone) {
			mTitle.setText("下载完成");
		}
	}

	/** 下载已完成时关闭下载框，未完成时保持显示 */
	public void setComplete() {
		if (!isDone) {
			return;
		}
		mDialog.dismiss();
		// Clears the shared field only if it still points here, so an older dialog that finishes
		// does not drop a newer one.
		if (instance == this) {
			instance = null;
		}
	}

	private String toMB(long bytes) {
		// Divides by 1048576 (1024 * 1024), so 1572864 bytes shows as "1.5M".
		return String.format(Locale.CHINA, "%.1fM", bytes / 1048576f);
	}
}
