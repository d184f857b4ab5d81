/*
 * Amazon version of the app store. It registers an AmazonIAPObserver with the SDK, asks it for
 * item data when the native side queries the store, and starts purchases. It records each request
 * id's sku so the observer can resolve ALREADY_ENTITLED and failed responses.
 */
package com.tellenia.Mantis;

import android.app.Activity;
import android.util.Log;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.HashMap;
import java.util.Map;

public class AmazonStore extends AppStore
{
	private static final String TAG = "Mantis-AmazonStore";	
	private AmazonIAPObserver m_purchaseObserver = null;
	/**
	 * Maps purchase request ids to skus; entries are only added, never removed.
	 */
	private Map<String, String> m_requestIds;
		
	public AmazonStore(Activity activity)
	{
		super(activity);
		m_purchaseObserver = new AmazonIAPObserver(this.getRootActivity(), this);
		m_requestIds = new HashMap<String, String>();
		PurchasingManager.registerObserver(m_purchaseObserver);
		Log.v(TAG, ": Created");
		dumpSharedPreferences(); // FOR DEBUGGING ONLY
	}	

	@Override
	public void queryAppStore()
	{
		// The base call marks items as queried and drains pending downloads before the item data
		// request goes out.
		super.queryAppStore();
		if (m_purchaseObserver != null) {
			m_purchaseObserver.requestItemData(getProductList());
		}
	}

	@Override
	protected boolean getStripCurrencyChar()
	{
		return false;
	}
	
	@Override
	public void pendingPurchase(String productId)
	{
		super.pendingPurchase(productId);
		
		String requestId = PurchasingManager.initiatePurchaseRequest(productId);
		storeRequestId(requestId, productId);
		
	}
	
	private void storeRequestId(String requestId, String sku) {
		m_requestIds.put(requestId, sku);
	}

	public String getProductID(String requestID) {
		return m_requestIds.get(requestID);
	}

}
