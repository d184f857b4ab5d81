package com.tellenia.Mantis;

import java.util.HashMap;
import java.util.Map;

// The catalog items found by an inventory query.
public class Inventory
{
	private Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

	public SkuDetails getSkuDetails(String sku)
	{
		return mSkuMap.get(sku);
	}

	void addSkuDetails(SkuDetails d)
	{
		mSkuMap.put(d.getSku(), d);
	}
}
