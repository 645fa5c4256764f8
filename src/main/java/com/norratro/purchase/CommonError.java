package com.norratro.purchase;

/**
 * Errors shared by the purchase screens, with the code and message shown to the user.
 */
public enum CommonError {
	NETWORK_CONNECTION(1001, "No network connection."),
	GGEE_WEB_API_OTHER_ERROR(1006, "The server could not handle the request."),
	FAILED(1206, "The purchase failed."),
	UNKNOWN_ERROR(1999, "An unknown error occurred.");

	final int code;
	final String message;

	CommonError(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
