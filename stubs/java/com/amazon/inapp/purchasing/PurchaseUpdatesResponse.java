package com.amazon.inapp.purchasing;

import java.util.Set;

/** Stand-in for Amazon IAP's PurchaseUpdatesResponse: the Appstore's answer to a purchase updates request. */
public final class PurchaseUpdatesResponse extends Response {
	public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

	private final Set<Receipt> receipts;
	private final Set<String> revokedSkus;
	private final Offset offset;
	private final boolean more;

	PurchaseUpdatesResponse(Set<Receipt> receipts, Set<String> revokedSkus, Offset offset, boolean more) {
		this.receipts = receipts;
		this.revokedSkus = revokedSkus;
		this.offset = offset;
		this.more = more;
	}

	/**
	 * This stub always reports SUCCESSFUL; in Amazon IAP, a purchase updates response can report
	 * FAILED.
	 */
	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() { return PurchaseUpdatesRequestStatus.SUCCESSFUL; }
	public Set<Receipt> getReceipts() { return receipts; }
	public Set<String> getRevokedSkus() { return revokedSkus; }
	public Offset getOffset() { return offset; }
	public boolean isMore() { return more; }

	void deliver(BasePurchasingObserver o) { o.onPurchaseUpdatesResponse(this); }
}
