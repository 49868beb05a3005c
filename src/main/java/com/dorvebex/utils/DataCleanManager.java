/*
 * Measures the total size of a folder and empties the app's external cache folder, walking
 * subfolders recursively in both cases.
 */
package com.dorvebex.utils;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

public class DataCleanManager {

	/** A readable size of all files under the folder. */
	public static String getCacheSize(File file) throws Exception {
		double size = getFolderSize(file);
		DecimalFormat format = new DecimalFormat("0.00");
		// The unit is chosen by thresholds at each power of 1024. For example, 1536 bytes falls
		// into the KB branch and prints "1.50KB".
		if (size < 1024) {
			// Sizes under 1 KB are printed as whole bytes without decimals.
			return (long) size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return format.format(size / 1024 / 1024) + "MB";
		}
		return format.format(size / 1024 / 1024 / 1024) + "GB";
	}

	/** Deletes everything in the app's external cache folder. */
	public static void cleanExternalCache(Context context) {
		File dir = context.getExternalCacheDir();
		// getExternalCacheDir() returns null when external storage is not available, and then
		// nothing is deleted.
		if (dir != null) {
			deleteContents(dir);
		}
	}

	private static long getFolderSize(File file) {
		// A plain file counts its own length. A path that is neither a file nor a listable folder
		// gives null from listFiles() and counts as 0.
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Folders are emptied first because File.delete() fails on a folder that still has
				// contents.
				if (f.isDirectory()) {
					deleteContents(f);
				}
				f.delete();
			}
		}
	}
}
