/*
 * Holds purchases keyed by sku in insertion order. A later purchase of the same sku replaces the
 * earlier one in its original position, getAllOwnedSkus returns a fresh list, and getPurchase
 * returns null for unknown skus.
 */
package com.norlavex.socialization.google.play;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：Google Play上已购买（未消耗）的商品
 */
public class Inventory
{
	private final Map<String, Purchase> purchaseMap = new LinkedHashMap<String, Purchase>();
	
	void addPurchase(Purchase purchase)
	{
		purchaseMap.put(purchase.getSku(), purchase);
	}
	
	public List<String> getAllOwnedSkus()
	{
		return new ArrayList<String>(purchaseMap.keySet());
	}
	
	public Purchase getPurchase(String sku)
	{
		return purchaseMap.get(sku);
	}
}
