/*
 * Parses the body as JSON through JsonParser and reads nothing more.
 */
package com.norratro.webapi;

import org.json.JSONException;

public class PurchaseOptionsParser extends JsonParser {
	public PurchaseOptionsParser(String body) throws JSONException {
		super(body);
	}
}
