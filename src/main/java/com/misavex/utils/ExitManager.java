/*
 * Lazily created singleton that holds the activities registered with it, so exit can finish them
 * all at once.
 */
package com.misavex.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/*******************************
 * 作用：记录打开的Activity，exit()时全部关闭
 ********************************/
public class ExitManager {
	private static ExitManager instance;
	/**
	 * Holds strong references; an activity stays listed until exit, even after it finishes by
	 * itself.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	private ExitManager() {
	}

	public static ExitManager getInstance() {
		if (instance == null) {
			instance = new ExitManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Null and already listed activities are ignored.
		if (activity != null && !activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 关闭记录的所有Activity
	 */
	public void exit() {
		for (Activity activity : activityList) {
			// Activities already finishing are skipped; the list is emptied afterwards.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
