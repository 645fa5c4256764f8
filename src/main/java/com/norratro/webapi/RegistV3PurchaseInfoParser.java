/*
 * Wraps the body as a JSON object via JsonParser, with no added fields.
 */
package com.norratro.webapi;

import org.json.JSONException;

public class RegistV3PurchaseInfoParser extends JsonParser {
	public RegistV3PurchaseInfoParser(String body) throws JSONException {
		super(body);
	}
}
