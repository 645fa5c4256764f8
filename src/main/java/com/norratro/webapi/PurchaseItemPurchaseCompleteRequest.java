/*
 * sandbox is a String here, so null omits it, unlike the boolean sandbox of other requests, which
 * is always sent.
 */
package com.norratro.webapi;

import android.content.Context;

public class PurchaseItemPurchaseCompleteRequest extends ApiRequest {
	public PurchaseItemPurchaseCompleteRequest(final Context context, final String url,
			final String userToken, final String unitId, final String purchaseTransactionId,
			final String sandbox) {
		super(context, url, userToken);
		add("unitId", unitId);
		add("purchaseTransactionId", purchaseTransactionId);
		opt("sandbox", sandbox);
	}
}
