package com.amazon.inapp.purchasing;

/** Part of the Amazon IAP stand-in (not an SDK class): what each PurchasingManager answer carries, and its delivery. */
abstract class Response {
	String requestId;
	String userId;

	public String getRequestId() { return requestId; }
	public String getUserId() { return userId; }

	abstract void deliver(BasePurchasingObserver o);
}
