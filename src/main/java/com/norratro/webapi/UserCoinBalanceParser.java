/*
 * parseData() copies coinBalance as a string, null until then; a body without that key makes
 * getString throw JSONException.
 */
package com.norratro.webapi;

import org.json.JSONException;

/**
 * user.getCoinBalance: {"stat":"ok","coinBalance":..}.
 */
public class UserCoinBalanceParser extends JsonParser {
	private String coinBalance;

	public UserCoinBalanceParser(String body) throws JSONException {
		super(body);
	}

	@Override
	public void parseData() throws JSONException {
		coinBalance = json.getString("coinBalance");
	}

	public String getCoinBalance() {
		return coinBalance;
	}
}
