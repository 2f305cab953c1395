/*
 * Static state shared process-wide: a list of activities and a number that starts at 9.
 */
package com.misavex.utils.photo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能 ：公共方法
 */

public class PublicWay {

  public static List<Activity> activityList = new ArrayList<Activity>();
  public static int num = 9;
}
