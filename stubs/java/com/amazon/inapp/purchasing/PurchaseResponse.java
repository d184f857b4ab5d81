package com.amazon.inapp.purchasing;

/** Stand-in for Amazon IAP's PurchaseResponse: the Appstore's answer to a purchase request. */
public final class PurchaseResponse extends Response {
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }

	private final PurchaseRequestStatus status;
	private final Receipt receipt;

	PurchaseResponse(PurchaseRequestStatus status, Receipt receipt) {
		this.status = status;
		this.receipt = receipt;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() { return status; }
	public Receipt getReceipt() { return receipt; }

	void deliver(BasePurchasingObserver o) { o.onPurchaseResponse(this); }
}
