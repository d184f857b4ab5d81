/** Stand-in for Amazon's ADM client: asks the device's ADM service to register and keeps the id its answer brings. */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

public class ADM {
	private final Context mContext;

	public ADM(Context context) {
		mContext = context;
	}

	private ResolveInfo registerService() {
		return mContext.getPackageManager().resolveService(
				new Intent("com.amazon.device.messaging.intent.REGISTER"), 0);
	}

	public boolean isSupported() {
		return registerService() != null;
	}

	public String getRegistrationId() {
		return prefs(mContext).getString("registration_id", null);
	}

	public void startRegister() {
		Intent intent = new Intent("com.amazon.device.messaging.intent.REGISTER");
		intent.setPackage(registerService().serviceInfo.packageName);
		intent.putExtra("app", mContext.getPackageName());
		mContext.startService(intent);
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
	}
}
