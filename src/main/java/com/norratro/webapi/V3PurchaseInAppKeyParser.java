/*
 * Parses the body as JSON via JsonParser, adding no fields.
 */
package com.norratro.webapi;

import org.json.JSONException;

public class V3PurchaseInAppKeyParser extends JsonParser {
	public V3PurchaseInAppKeyParser(String body) throws JSONException {
		super(body);
	}
}
