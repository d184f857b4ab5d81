package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Stand-in for the expansion downloader library's Helpers: expansion file names and the download screen's texts. */
public class Helpers {
	public static String getExpansionAPKFileName(Context c, boolean isMain, int version) {
		return (isMain ? "main." : "patch.") + version + "." + c.getPackageName() + ".obb";
	}

	/** The app's obb folder on external storage. */
	public static File getSaveFilePath(Context c) {
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName());
	}

	public static boolean doesFileExist(Context c, String fileName) {
		return new File(getSaveFilePath(c), fileName).exists();
	}

	/** kilobytesPerSecond, e.g. 1.5f gives "1.50". */
	public static String getSpeedString(float kilobytesPerSecond) {
		return String.format("%.2f", kilobytesPerSecond);
	}

	/** e.g. 3723000 ms gives "1:02:03". */
	public static String getTimeRemaining(long millis) {
		long s = millis / 1000;
		return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/** e.g. 1048576 of 4194304 bytes gives "1.00MB / 4.00MB". */
	public static String getDownloadProgressString(long progress, long total) {
		return String.format("%.2fMB / %.2fMB", progress / 1048576f, total / 1048576f);
	}
}
