/*
 * Sends itemId and unitId, both required; either null or empty makes execute() return
 * PARAMETER_ERROR.
 */
package com.norratro.webapi;

import android.content.Context;

public class CoinGetListRequest extends ApiRequest {
	public CoinGetListRequest(final Context context, final String url, final String userToken,
			final String itemId, final String unitId) {
		super(context, url, userToken);
		add("itemId", itemId);
		add("unitId", unitId);
	}
}
