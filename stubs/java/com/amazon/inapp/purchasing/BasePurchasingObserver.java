package com.amazon.inapp.purchasing;

import android.content.Context;

/** Stand-in for Amazon IAP's BasePurchasingObserver: PurchasingManager's answers arrive here. */
public abstract class BasePurchasingObserver {
	public BasePurchasingObserver(Context context) { }
	public void onSdkAvailable(boolean isSandboxMode) { }
	public void onGetUserIdResponse(GetUserIdResponse response) { }
	public void onItemDataResponse(ItemDataResponse response) { }
	public void onPurchaseResponse(PurchaseResponse response) { }
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) { }
}
