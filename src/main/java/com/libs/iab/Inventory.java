package com.libs.iab;

import com.galdador.logger.Utils.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What a store query found: the owned purchases and the item details, each keyed by sku.
 */
public class Inventory {
	HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();
	HashMap<String, SkuDetails> details = new HashMap<String, SkuDetails>();

	/** A new list that the caller may change. */
	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(purchases.keySet());
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases.values());
	}

	/** Null when the sku is not owned. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	/** Null when the store did not describe the sku. */
	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}
}
