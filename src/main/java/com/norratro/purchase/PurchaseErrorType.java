package com.norratro.purchase;

/**
 * Errors of the purchase flow itself, with the code and message shown to the user.
 */
public enum PurchaseErrorType {
	NETWORK_COMMUNICATION(1000, "The purchase page could not be loaded."),
	EXTRA_INVALD(1002, "The purchase was started with missing data."),
	UNKNOWN_ERROR(1999, "An unknown error occurred.");

	final int code;
	final String message;

	PurchaseErrorType(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
