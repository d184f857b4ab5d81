package com.google.android.vending.licensing;

/** Stand-in for the License Verification Library's LicenseChecker: Google Play's licence server is not rebuilt, and its stand-in refuses every check. */
public class LicenseChecker {
	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow();
	}
}
