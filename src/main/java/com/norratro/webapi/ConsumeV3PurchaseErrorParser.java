/*
 * Wraps the body as a JSON object through JsonParser, with no added fields.
 */
package com.norratro.webapi;

import org.json.JSONException;

public class ConsumeV3PurchaseErrorParser extends JsonParser {
	public ConsumeV3PurchaseErrorParser(String body) throws JSONException {
		super(body);
	}
}
