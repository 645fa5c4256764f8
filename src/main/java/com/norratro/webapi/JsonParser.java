package com.norratro.webapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON answer: {"stat":"ok", ...} on success, {"stat":"ng","error":{"code":..,"message":..}}
 * on failure.
 */
public class JsonParser {
	protected final JSONObject json;

	public JsonParser(String body) throws JSONException {
		json = new JSONObject(body);
	}

	public boolean isSuccess() {
		return "ok".equals(json.optString("stat"));
	}

	/** The error code, or "" when the body has none. */
	public String getError() {
		final JSONObject error = json.optJSONObject("error");
		return error == null ? "" : error.optString("code");
	}

	/** The error message; throws when the body has none. */
	public String getErrorDetail() throws JSONException {
		return json.getJSONObject("error").getString("message");
	}

	/** Reads the values of a successful answer. */
	public void parseData() throws JSONException {
	}
}
