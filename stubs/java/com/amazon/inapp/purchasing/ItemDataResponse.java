package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

/** Stand-in for Amazon IAP's ItemDataResponse: the Appstore's answer to an item data request (FAILED when it has none). */
public final class ItemDataResponse extends Response {
	public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

	private final Map<String, Item> itemData;
	private final Set<String> unavailableSkus;

	ItemDataResponse(Map<String, Item> itemData, Set<String> unavailableSkus) {
		this.itemData = itemData;
		this.unavailableSkus = unavailableSkus;
	}

	public ItemDataRequestStatus getItemDataRequestStatus() {
		return itemData == null ? ItemDataRequestStatus.FAILED : unavailableSkus.isEmpty() ? ItemDataRequestStatus.SUCCESSFUL
				: ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
	}

	public Map<String, Item> getItemData() { return itemData; }
	public Set<String> getUnavailableSkus() { return unavailableSkus; }

	void deliver(BasePurchasingObserver o) { o.onItemDataResponse(this); }
}
