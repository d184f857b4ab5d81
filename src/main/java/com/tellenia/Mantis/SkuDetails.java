package com.tellenia.Mantis;

import org.json.JSONException;
import org.json.JSONObject;

// A catalog item as Google Play describes it (JSON).
public class SkuDetails
{
	private String mSku;
	private String mType;
	private String mTitle;
	private String mDescription;
	private String mPrice;

	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.getString("productId");
		mType = o.optString("type");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
		mPrice = o.optString("price");
	}

	public String getSku() { return mSku; }
	public String getType() { return mType; }
	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }
	public String getPrice() { return mPrice; }
}
