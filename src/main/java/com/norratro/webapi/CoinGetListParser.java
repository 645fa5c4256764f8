/*
 * Parses the body into JsonParser's JSON object, reading no extra fields.
 */
package com.norratro.webapi;

import org.json.JSONException;

public class CoinGetListParser extends JsonParser {
	public CoinGetListParser(String body) throws JSONException {
		super(body);
	}
}
