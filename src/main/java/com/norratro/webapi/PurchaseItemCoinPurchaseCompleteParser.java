/*
 * Parses the body into a JSON object through JsonParser; no fields of its own.
 */
package com.norratro.webapi;

import org.json.JSONException;

public class PurchaseItemCoinPurchaseCompleteParser extends JsonParser {
	public PurchaseItemCoinPurchaseCompleteParser(String body) throws JSONException {
		super(body);
	}
}
