/*
 * A mutable holder that ApiResponse and XmlApiResponse extend; each field is set separately, so a
 * reader sees whatever was last set, with type, result and body null until then.
 */
package com.norratro.webapi;

/**
 * What ApiRunner records of a call: its type, its result, and the server's HTTP code and body.
 */
public abstract class ResponseStatus {
	private ApiRequestType requestType;
	private ResultCode resultCode;
	/**
	 * -1 means no HTTP code has been recorded.
	 */
	private int httpResponseCode = -1;
	private String responseBody;

	public ApiRequestType getRequestType() {
		return requestType;
	}

	public void setRequestType(ApiRequestType requestType) {
		this.requestType = requestType;
	}

	public ResultCode getResultCode() {
		return resultCode;
	}

	public void setResultCode(ResultCode resultCode) {
		this.resultCode = resultCode;
	}

	public int getHttpResponseCode() {
		return httpResponseCode;
	}

	public void setHttpResponseCode(int httpResponseCode) {
		this.httpResponseCode = httpResponseCode;
	}

	public String getResponseBody() {
		return responseBody;
	}

	public void setResponseBody(String responseBody) {
		this.responseBody = responseBody;
	}
}
