package com.tellenia.Mantis;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

// Checks Google Play's signature of purchase data against the app's licence key.
public class Security
{
	private static final String TAG = "Mantis-IABSecurity";

	// The app's Base64-encoded RSA public licence key from the Google Play console.
	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	public static String getPublicKey()
	{
		return BASE64_PUBLIC_KEY;
	}

	// True only if signature is a valid SHA1withRSA signature of signedData under the key.
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
	{
		try
		{
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			Log.e(TAG, "Signature verification failed: " + e);
			return false;
		}
	}
}
