/*
 * Requires itemId, the purchase fields and currentPurchaseItemId; gameCoinValue alone is optional,
 * dropped only when null, while an empty string is sent as "gameCoinValue=". The int purchaseId
 * cannot fail the check.
 */
package com.norratro.webapi;

import android.content.Context;

public class V3PurchaseItemCoinPurchaseCompleteRequest extends ApiRequest {
	public V3PurchaseItemCoinPurchaseCompleteRequest(final Context context, final String url,
			final String userToken, final String itemId, final int purchaseId,
			final String purchaseTransactionId, final String signature, final String signedData,
			final String gameCoinValue, final String currentPurchaseItemId) {
		super(context, url, userToken);
		add("itemId", itemId);
		add("purchaseId", purchaseId);
		add("purchaseTransactionId", purchaseTransactionId);
		add("signature", signature);
		add("signedData", signedData);
		opt("gameCoinValue", gameCoinValue);
		add("currentPurchaseItemId", currentPurchaseItemId);
	}
}
