/*
 * Reads paymentId into a field when parseData() runs; it is null before, and getString throws
 * JSONException if the key is absent.
 */
package com.norratro.webapi;

import org.json.JSONException;

/**
 * item.getPaymentId: {"stat":"ok","paymentId":..}.
 */
public class ItemPaymentIdParser extends JsonParser {
	private String paymentId;

	public ItemPaymentIdParser(String body) throws JSONException {
		super(body);
	}

	@Override
	public void parseData() throws JSONException {
		paymentId = json.getString("paymentId");
	}

	public String getPaymentId() {
		return paymentId;
	}
}
