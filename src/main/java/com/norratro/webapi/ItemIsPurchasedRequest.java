/*
 * Sends only the required itemId beside the access token; null or empty stops execute().
 */
package com.norratro.webapi;

import android.content.Context;

public class ItemIsPurchasedRequest extends ApiRequest {
	public ItemIsPurchasedRequest(final Context context, final String url, final String userToken,
			final String itemId) {
		super(context, url, userToken);
		add("itemId", itemId);
	}
}
