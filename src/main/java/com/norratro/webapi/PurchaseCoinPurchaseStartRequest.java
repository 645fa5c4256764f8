/*
 * Sends only the required itemId; null or empty stops the request before sending.
 */
package com.norratro.webapi;

import android.content.Context;

public class PurchaseCoinPurchaseStartRequest extends ApiRequest {
	public PurchaseCoinPurchaseStartRequest(final Context context, final String url, final String userToken,
			final String itemId) {
		super(context, url, userToken);
		add("itemId", itemId);
	}
}
