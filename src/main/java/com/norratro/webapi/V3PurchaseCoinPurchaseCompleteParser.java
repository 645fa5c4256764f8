/*
 * Wraps the body in JsonParser's JSON object and reads no fields of its own.
 */
package com.norratro.webapi;

import org.json.JSONException;

public class V3PurchaseCoinPurchaseCompleteParser extends JsonParser {
	public V3PurchaseCoinPurchaseCompleteParser(String body) throws JSONException {
		super(body);
	}
}
