/*
 * Requires unitId and price as non-empty strings; purchaseId, an int, is always sent, even 0 or
 * negative.
 */
package com.norratro.webapi;

import android.content.Context;

public class V3PurchaseCoinPurchaseCompleteRequest extends ApiRequest {
	public V3PurchaseCoinPurchaseCompleteRequest(final Context context, final String url,
			final String userToken, final int purchaseId, final String unitId, final String price) {
		super(context, url, userToken);
		add("purchaseId", purchaseId);
		add("unitId", unitId);
		add("price", price);
	}
}
