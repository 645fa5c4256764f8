/*
 * Parses the body as JSON with JsonParser, adding no fields.
 */
package com.norratro.webapi;

import org.json.JSONException;

public class PurchaseItemPurchaseCompleteParser extends JsonParser {
	public PurchaseItemPurchaseCompleteParser(String body) throws JSONException {
		super(body);
	}
}
