/*
 * Reads the app's versionName from the package manager; if the app's own package lookup fails it
 * returns "".
 */
package com.dorvebex.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

	/** The app's versionName. */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
