/*
 * Maps each owned item's SKU to its Purchase. Only this package can add entries, a repeated SKU
 * replaces the earlier entry, and an unowned SKU gives null.
 */
package com.eldara.sam.util;

import java.util.HashMap;

/** The items that Google Play says this user owns, by SKU. */
public class Inventory
{
	HashMap<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

	void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
}
