/*
 * Pulls the item's fields from the already parsed JSON; they keep their defaults, 0 and null,
 * until parseData() is called.
 */
package com.norratro.webapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * item.getInfo: {"stat":"ok","item":{"itemId":..,"name":..,"coinQuantity":..,"option5":..}}.
 */
public class ItemGetInfoParser extends JsonParser {
	private int itemId;
	private String itemName;
	private String coinQuantity;
	private String option5;

	public ItemGetInfoParser(String body) throws JSONException {
		super(body);
	}

	@Override
	public void parseData() throws JSONException {
		final JSONObject item = json.getJSONObject("item");
		// itemId and name are required: getInt and getString throw JSONException when either is
		// absent.
		itemId = item.getInt("itemId");
		itemName = item.getString("name");
		// Optional: optString returns "" for a missing key.
		coinQuantity = item.optString("coinQuantity");
		option5 = item.optString("option5");
	}

	public int getItemId() {
		return itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public String getCoinQuantity() {
		return coinQuantity;
	}

	/** Comma-separated purchase options, such as GGEE_QUANTITATIVE_RESTRICTIONS=3. */
	public String getOption5() {
		return option5;
	}
}
