/*
 * Requires unitId, price, currency, orderId and nonce as non-empty strings; errorCode is boxed and
 * always passes. message is dropped when null, while sandbox is always sent as "true" or "false".
 */
package com.norratro.webapi;

import android.content.Context;

public class ConsumeV3PurchaseErrorRequest extends ApiRequest {
	public ConsumeV3PurchaseErrorRequest(final Context context, final String url, final String userToken,
			final String unitId, final String price, final String currency, final String orderId,
			final String nonce, final int errorCode, final String message, final boolean sandbox) {
		super(context, url, userToken);
		add("unitId", unitId);
		add("price", price);
		add("currency", currency);
		add("orderId", orderId);
		add("nonce", nonce);
		add("errorCode", errorCode);
		opt("message", message);
		opt("sandbox", sandbox);
	}
}
