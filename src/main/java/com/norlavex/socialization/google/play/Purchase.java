/*
 * Parses one Play purchase JSON string, keeping the raw text and its signature so the pair can
 * still be verified later.
 */
package com.norlavex.socialization.google.play;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：Google支付订单（Play返回的订单JSON及其签名）
 */
public class Purchase
{
	private final String originalJson;
	private final String signature;
	private final String orderId;
	private final String sku;
	private final int purchaseState;
	private final String developerPayload;
	private final String token;
	
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		// Malformed JSON throws JSONException. Absent fields become "" or 0 through optString and
		// optInt, so a missing purchaseToken leaves an empty token that consumeAsync rejects with
		// IABHELPER_MISSING_TOKEN.
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		orderId = json.optString("orderId");
		// The JSON's productId is what this class and Inventory call the sku.
		sku = json.optString("productId");
		purchaseState = json.optInt("purchaseState");
		developerPayload = json.optString("developerPayload");
		token = json.optString("purchaseToken");
	}
	
	public String getDeveloperPayload()
	{
		return developerPayload;
	}
	
	public String getOrderId()
	{
		return orderId;
	}
	
	public String getOriginalJson()
	{
		return originalJson;
	}
	
	public int getPurchaseState()
	{
		return purchaseState;
	}
	
	public String getSignature()
	{
		return signature;
	}
	
	public String getSku()
	{
		return sku;
	}
	
	public String getToken()
	{
		return token;
	}
}
