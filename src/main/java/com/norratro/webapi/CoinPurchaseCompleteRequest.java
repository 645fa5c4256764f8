/*
 * Five parameters are required, but purchaseId is an int and always passes, even as "0". gameCoin
 * is dropped only when null; an empty string goes out as "gameCoin=".
 */
package com.norratro.webapi;

import android.content.Context;

public class CoinPurchaseCompleteRequest extends ApiRequest {
	public CoinPurchaseCompleteRequest(final Context context, final String url, final String userToken,
			final int purchaseId, final String purchaseTransactionId, final String signature,
			final String signedData, final String unitId, final String gameCoin) {
		super(context, url, userToken);
		add("purchaseId", purchaseId);
		add("purchaseTransactionId", purchaseTransactionId);
		add("signature", signature);
		add("signedData", signedData);
		add("unitId", unitId);
		opt("gameCoin", gameCoin);
	}
}
