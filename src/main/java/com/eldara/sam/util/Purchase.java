/*
 * Parses the purchase JSON once in the constructor, which throws JSONException on invalid input.
 * The getters use opt calls, so a missing field gives an empty string or 0 rather than an error.
 */
package com.eldara.sam.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase, read from Google Play's purchase data (JSON). */
public class Purchase
{
	JSONObject mData;

	public Purchase(String purchaseData) throws JSONException { mData = new JSONObject(purchaseData); }

	public String getOrderId() { return mData.optString("orderId"); }
	public String getSku() { return mData.optString("productId"); }
	public long getPurchaseTime() { return mData.optLong("purchaseTime"); }
	public int getPurchaseState() { return mData.optInt("purchaseState"); }
	public String getDeveloperPayload() { return mData.optString("developerPayload"); }
	public String getToken() { return mData.optString("purchaseToken"); }
}
