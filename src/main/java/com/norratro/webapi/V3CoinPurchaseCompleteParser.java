/*
 * Parses the body as JSON through JsonParser, with no extra fields.
 */
package com.norratro.webapi;

import org.json.JSONException;

public class V3CoinPurchaseCompleteParser extends JsonParser {
	public V3CoinPurchaseCompleteParser(String body) throws JSONException {
		super(body);
	}
}
