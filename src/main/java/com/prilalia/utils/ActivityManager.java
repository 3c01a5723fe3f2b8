/*
 * Eagerly created singleton that collects activities and finishes all of them on exit, then
 * empties the list. Activities are never removed one at a time, so a finished activity stays
 * listed until exit.
 */
package com.prilalia.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {
	private static ActivityManager instance = new ActivityManager();
	private List<Activity> activityList = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
