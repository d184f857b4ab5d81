package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Amazon IAP's PurchasingManager. The Appstore is not rebuilt: the registered observer
 * gets each answer on the main thread, as for a signed-in user who has paid for nothing, unless a
 * test's own test* call says otherwise.
 */
public final class PurchasingManager {
	private static BasePurchasingObserver observer;
	private static int requests;
	private static String userId = "standInUser";
	private static final Map<String, Item> catalog = new HashMap<String, Item>();
	private static boolean itemDataFails;
	private static PurchaseResponse nextPurchase;
	private static final LinkedList<PurchaseUpdatesResponse> updates = new LinkedList<PurchaseUpdatesResponse>();

	public static synchronized void registerObserver(final BasePurchasingObserver o) {
		observer = o;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				o.onSdkAvailable(false);
			}
		});
	}

	public static synchronized String initiateGetUserIdRequest() {
		return answer(new GetUserIdResponse());
	}

	public static synchronized String initiateItemDataRequest(Set<String> skus) {
		Map<String, Item> items = new HashMap<String, Item>();
		Set<String> unavailable = new HashSet<String>();
		for (String sku : skus) {
			if (catalog.containsKey(sku)) {
				items.put(sku, catalog.get(sku));
			} else {
				unavailable.add(sku);
			}
		}
		return answer(itemDataFails ? new ItemDataResponse(null, null) : new ItemDataResponse(items, unavailable));
	}

	public static synchronized String initiatePurchaseRequest(String sku) {
		PurchaseResponse r = nextPurchase != null ? nextPurchase : new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null);
		nextPurchase = null;
		return answer(r);
	}

	public static synchronized String initiatePurchaseUpdatesRequest(Offset offset) {
		return answer(updates.isEmpty() ? new PurchaseUpdatesResponse(new HashSet<Receipt>(), new HashSet<String>(), offset, false) : updates.poll());
	}

	private static String answer(final Response r) {
		r.requestId = String.valueOf(++requests);
		r.userId = userId;
		final BasePurchasingObserver o = observer;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				r.deliver(o);
			}
		});
		return r.requestId;
	}

	// Tests only: the user's id, items on sale, failing item data requests,
	// the next purchase's answer (else FAILED), queued purchase updates answers
	// (else none, the offset kept, no more), back to plain answers.
	public static synchronized void testUserId(String id) {
		userId = id;
	}

	public static synchronized void testCatalog(Item... items) {
		for (Item i : items) {
			catalog.put(i.getSku(), i);
		}
	}

	public static synchronized void testItemDataFails(boolean fails) {
		itemDataFails = fails;
	}

	public static synchronized void testNextPurchase(PurchaseResponse.PurchaseRequestStatus status, Receipt receipt) {
		nextPurchase = new PurchaseResponse(status, receipt);
	}

	public static synchronized void testPurchaseUpdates(Set<Receipt> receipts, Set<String> revokedSkus, Offset offset, boolean more) {
		updates.add(new PurchaseUpdatesResponse(receipts, revokedSkus, offset, more));
	}

	public static synchronized void testReset() {
		userId = "standInUser";
		catalog.clear();
		itemDataFails = false;
		nextPurchase = null;
		updates.clear();
	}
}
