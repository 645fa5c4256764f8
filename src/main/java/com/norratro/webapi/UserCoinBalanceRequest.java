/*
 * Adds no parameters, so only the access token is sent.
 */
package com.norratro.webapi;

import android.content.Context;

public class UserCoinBalanceRequest extends ApiRequest {
	public UserCoinBalanceRequest(final Context context, final String url, final String userToken) {
		super(context, url, userToken);
	}
}
