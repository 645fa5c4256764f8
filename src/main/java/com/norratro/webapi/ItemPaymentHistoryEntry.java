package com.norratro.webapi;

/**
 * One payment of an item: whether it was paid, and how many were bought.
 */
public class ItemPaymentHistoryEntry {
	private final boolean purchased;
	private final int quantity;

	ItemPaymentHistoryEntry(boolean purchased, int quantity) {
		this.purchased = purchased;
		this.quantity = quantity;
	}

	public boolean isPurchased() {
		return purchased;
	}

	public int getQuantity() {
		return quantity;
	}
}
