/*
 * Parses the body as JSON through JsonParser and adds no fields of its own.
 */
package com.norratro.webapi;

import org.json.JSONException;

public class V3PurchaseItemCoinPurchaseCompleteParser extends JsonParser {
	public V3PurchaseItemCoinPurchaseCompleteParser(String body, String purchaseTransactionId) throws JSONException {
		super(body);
	}
}
