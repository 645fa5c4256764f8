/*
 * Adds no parameters; the access token alone goes out.
 */
package com.norratro.webapi;

import android.content.Context;

public class PurchaseOptionsRequest extends ApiRequest {
	public PurchaseOptionsRequest(final Context context, final String url, final String userToken) {
		super(context, url, userToken);
	}
}
