package com.norratro.webapi;

/**
 * A JSON call's response: its parser holds the data, and a body-level error keeps the server's
 * error code.
 */
public class ApiResponse extends ResponseStatus {
	private JsonParser parser;
	private String error;

	public JsonParser getParser() {
		return parser;
	}

	public void setParser(JsonParser parser) {
		this.parser = parser;
	}

	public JsonParser getResponseData() {
		return parser;
	}

	public void setError(String error) {
		this.error = error;
	}

	/** The error code of a body that reported failure. */
	public String getJsonResultCode() {
		return error;
	}

	public ApiRequestType getApiName() {
		return getRequestType();
	}

	public int getHttpStatus() {
		return getHttpResponseCode();
	}
}
