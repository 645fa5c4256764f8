/*
 * Six string parameters are required, and any null or empty one makes execute() return
 * PARAMETER_ERROR; sandbox is always appended last as "true" or "false".
 */
package com.norratro.webapi;

import android.content.Context;

public class RegistV3PurchaseInfoRequest extends ApiRequest {
	public RegistV3PurchaseInfoRequest(final Context context, final String url, final String userToken,
			final String unitId, final String price, final String currency, final String orderId,
			final String nonce, final String signature, final boolean sandbox) {
		super(context, url, userToken);
		add("unitId", unitId);
		add("price", price);
		add("currency", currency);
		add("orderId", orderId);
		add("nonce", nonce);
		add("signature", signature);
		opt("sandbox", sandbox);
	}
}
