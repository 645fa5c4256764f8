/*
 * Parses the body as JSON via JsonParser, adding no fields.
 */
package com.norratro.webapi;

import org.json.JSONException;

public class ItemGetListParser extends JsonParser {
	public ItemGetListParser(String body) throws JSONException {
		super(body);
	}
}
