/*
 * itemId is required, paymentId is dropped only when null, and sandbox always goes out as "true"
 * or "false".
 */
package com.norratro.webapi;

import android.content.Context;

public class ItemPaymentHistoryRequest extends ApiRequest {
	public ItemPaymentHistoryRequest(final Context context, final String url, final String userToken,
			final String itemId, final String paymentId, final boolean sandbox) {
		super(context, url, userToken);
		add("itemId", itemId);
		opt("paymentId", paymentId);
		opt("sandbox", sandbox);
	}
}
