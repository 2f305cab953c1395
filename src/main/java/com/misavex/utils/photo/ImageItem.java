/*
 * Mutable holder for one picture that decodes its bitmap from imagePath on first request and keeps
 * it.
 */
package com.misavex.utils.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 一张图片：id、缩略图路径、原图路径、是否选中
 */
public class ImageItem {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public Bitmap bitmap;
	/**
	 * The fields are public and also reachable through the getters and setters; both reach the
	 * same values.
	 */
	public boolean isSelected = false;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * 未设置图片时从imagePath解码
	 */
	public Bitmap getBitmap() {
		if (bitmap == null && imagePath != null) {
			// Decodes at full size; decodeFile returns null for an unreadable file, so the next
			// call tries again.
			bitmap = BitmapFactory.decodeFile(imagePath);
		}
		return bitmap;
	}

	/**
	 * Setting null makes the next getBitmap decode from imagePath again.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
