/*
 * Describes one image folder: its name, its images and a count.
 */
package com.misavex.utils.photo;

import java.util.List;

/**
 * 图片分组实体类 .tip 图片文件夹，文件夹名，文件夹中有多少图
 */


public class ImageBucket {
  public int count = 0;
  public String bucketName;
  public List<ImageItem> imageList;
}
