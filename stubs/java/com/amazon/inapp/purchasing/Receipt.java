package com.amazon.inapp.purchasing;

/** Stand-in for Amazon IAP's Receipt: the Appstore's record of a purchase. */
public final class Receipt {
	private final String sku;
	private final Item.ItemType itemType;
	private final String subscriptionPeriod;

	public Receipt(String sku, Item.ItemType itemType, String subscriptionPeriod) {
		this.sku = sku;
		this.itemType = itemType;
		this.subscriptionPeriod = subscriptionPeriod;
	}

	public String getSku() { return sku; }
	public Item.ItemType getItemType() { return itemType; }
	public String getSubscriptionPeriod() { return subscriptionPeriod; }
}
