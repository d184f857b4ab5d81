package com.tellenia.Mantis;

import java.util.HashMap;
import java.util.Map;

// The catalog items and owned purchases found by an inventory query.
public class Inventory
{
	private Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku)
	{
		return mSkuMap.get(sku);
	}

	void addSkuDetails(SkuDetails d)
	{
		mSkuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p)
	{
		mPurchaseMap.put(p.getSku(), p);
	}
}
