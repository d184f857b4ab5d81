package com.tellenia.Mantis;

import org.json.JSONException;
import org.json.JSONObject;

// An item bought on Google Play, from its purchase data (JSON).
public class Purchase
{
	private String mSku;
	private String mDeveloperPayload;

	public Purchase(String jsonPurchaseInfo) throws JSONException
	{
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.getString("productId");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}
}
