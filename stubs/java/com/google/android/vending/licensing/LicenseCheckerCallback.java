package com.google.android.vending.licensing;

/** Stand-in for the License Verification Library's LicenseCheckerCallback: the answer of a licence check. */
public interface LicenseCheckerCallback {
	void dontAllow();
}
