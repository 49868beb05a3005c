/*
 * Keeps a static list of activities and answers whether one of a given class is in it.
 */
package com.dorvebex.lujiatongpublic;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that live now; MyApplication keeps it told.
 */
public class ActivityCollector {

	/**
	 * Static, so it lives as long as the process and holds each activity until removeActivity is
	 * called for it.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static boolean isActivityExist(Class<?> clazz) {
		for (Activity activity : activities) {
			// Compares exact classes, so an instance of a subclass does not count as the class
			// asked for.
			if (activity.getClass().equals(clazz)) {
				return true;
			}
		}
		return false;
	}
}
