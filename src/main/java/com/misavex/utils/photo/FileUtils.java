/*
 * Writes bitmaps as PNG into a formats directory under the app cache and records each saved file
 * in the static formlist for upload. deleteDir removes the files on disk but leaves formlist
 * untouched.
 */
package com.misavex.utils.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.misavex.activity.application.XMApplication;
import com.misavex.utils.FormFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 保存要上传的图片到临时目录，并记入formlist
 */
public class FileUtils {
	public static List<FormFile> formlist = new ArrayList<FormFile>();

	/**
	 * 临时目录：应用的外部缓存目录（没有时用内部缓存目录）下的formats
	 */
	private static File getDir() {
		Context context = XMApplication.getContext();
		File base;
		// Without an application context it falls back to the shared external storage root.
		if (context == null) {
			base = Environment.getExternalStorageDirectory();
		} else if (context.getExternalCacheDir() != null) {
			base = context.getExternalCacheDir();
		} else {
			base = context.getCacheDir();
		}
		return new File(base, "formats");
	}

	/**
	 * 保存为 picName.png，成功后加入formlist
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		if (bm == null) {
			return;
		}
		File dir = getDir();
		if (!dir.exists()) {
			// The result of mkdirs is not checked; if it fails, opening the stream throws and is
			// caught below.
			dir.mkdirs();
		}
		// Saving the same picName again overwrites the file, yet formlist gets a second entry.
		File f = new File(dir, picName + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			// PNG is lossless, so the quality value 90 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			// Added only after a write that did not throw; failures are logged and not listed.
			formlist.add(new FormFile(f.getName(), f));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除临时目录及其中的文件
	 */
	public static void deleteDir() {
		File dir = getDir();
		if (!dir.exists() || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Only direct children are deleted; a non-empty subdirectory would make the final
				// delete fail.
				file.delete();
			}
		}
		dir.delete();
	}
}
