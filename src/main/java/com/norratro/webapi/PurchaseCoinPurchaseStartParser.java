/*
 * parseData() reads purchaseStep as an int; it is 0 before that call, and getInt throws
 * JSONException when the key is missing.
 */
package com.norratro.webapi;

import org.json.JSONException;

/**
 * purchase.coinPurchaseStart: {"stat":"ok","purchaseStep":1|2|3}.
 */
public class PurchaseCoinPurchaseStartParser extends JsonParser {
	private int purchaseStep;

	public PurchaseCoinPurchaseStartParser(String body) throws JSONException {
		super(body);
	}

	@Override
	public void parseData() throws JSONException {
		purchaseStep = json.getInt("purchaseStep");
	}

	public int getPurchaseStep() {
		return purchaseStep;
	}
}
