/*
 * Static list shared across the app; any code may change it, and it lasts until the process ends.
 */
package com.misavex.utils.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册中选中的图片
 */
public class Bimp {
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
