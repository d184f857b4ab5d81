/** Stand-in for the GCM client library's GCMRegistrar: device and manifest checks, the REGISTER intent to Google's services framework, the stored registration id. */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.text.TextUtils;

public final class GCMRegistrar {
	private static final String GSF = "com.google.android.gsf";
	private static final String REG_ID = "regId";

	public static void checkDevice(Context context) {
		// Only the package is checked; the library also requires API level 8 or above.
		try {
			context.getPackageManager().getPackageInfo(GSF, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF);
		}
	}

	public static void checkManifest(Context context) {
		String pkg = context.getPackageName();
		String permission = pkg + ".permission.C2D_MESSAGE";
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(pkg,
					PackageManager.GET_PERMISSIONS | PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get package info for " + pkg);
		}
		boolean declared = false;
		if (info.permissions != null)
			for (PermissionInfo p : info.permissions)
				declared |= permission.equals(p.name);
		if (!declared)
			throw new IllegalStateException("Application does not define permission " + permission);
		// Any receiver holding SEND passes; the library also checks receivers for the REGISTRATION
		// and RECEIVE actions.
		if (info.receivers != null)
			for (ActivityInfo r : info.receivers)
				if ("com.google.android.c2dm.permission.SEND".equals(r.permission))
					return;
		throw new IllegalStateException("No receiver allowed to receive com.google.android.c2dm.permission.SEND");
	}

	public static String getRegistrationId(Context context) {
		// Kept across app updates here; the library drops the id when the app version changes.
		return prefs(context).getString(REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(REG_ID, regId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage(GSF);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	// Nothing is held between register and the answers (no retry receiver), so nothing to release.
	public static void onDestroy(Context context) {
	}
}
