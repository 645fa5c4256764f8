/*
 * Requires unitId; sandbox is boxed, so it is always sent as "true" or "false".
 */
package com.norratro.webapi;

import android.content.Context;

public class V3PurchaseInAppKeyRequest extends ApiRequest {
	public V3PurchaseInAppKeyRequest(final Context context, final String url, final String userToken,
			final String unitId, final boolean sandbox) {
		super(context, url, userToken);
		add("unitId", unitId);
		opt("sandbox", sandbox);
	}
}
