/** Stand-in for Play services' ConnectionResult: a client connection's outcome; SIGN_IN_REQUIRED is resolved by the sign-in screen. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int m_errorCode;

	public ConnectionResult(int errorCode) {
		m_errorCode = errorCode;
	}

	public int getErrorCode() {
		return m_errorCode;
	}

	public boolean hasResolution() {
		return m_errorCode == SIGN_IN_REQUIRED;
	}

	public void startResolutionForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent("com.google.android.gms.SIGN_IN"), requestCode);
	}
}
