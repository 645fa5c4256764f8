/*
 * Parses the body as JSON through JsonParser and adds no fields.
 */
package com.norratro.webapi;

import org.json.JSONException;

public class CoinPurchaseCompleteParser extends JsonParser {
	public CoinPurchaseCompleteParser(String body) throws JSONException {
		super(body);
	}
}
