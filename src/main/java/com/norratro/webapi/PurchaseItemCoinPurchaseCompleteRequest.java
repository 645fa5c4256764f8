/*
 * Every parameter is required, but purchaseId is an int, so only the five strings can set the
 * missing flag.
 */
package com.norratro.webapi;

import android.content.Context;

public class PurchaseItemCoinPurchaseCompleteRequest extends ApiRequest {
	public PurchaseItemCoinPurchaseCompleteRequest(final Context context, final String url,
			final String userToken, final String itemId, final int purchaseId,
			final String purchaseTransactionId, final String signature, final String signedData) {
		super(context, url, userToken);
		add("itemId", itemId);
		add("purchaseId", purchaseId);
		add("purchaseTransactionId", purchaseTransactionId);
		add("signature", signature);
		add("signedData", signedData);
	}
}
