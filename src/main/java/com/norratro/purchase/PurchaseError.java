package com.norratro.purchase;

import com.norratro.webapi.ApiRequestType;

/**
 * An error to show the user. The last one set is kept for the error dialogs and the screen's
 * result.
 */
public final class PurchaseError {
	private static PurchaseError lastError;

	final int code;
	final String message;

	PurchaseError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public static void clear() {
		lastError = null;
	}

	public static void setLastError(PurchaseError error) {
		lastError = error;
	}

	public static PurchaseError getLastError() {
		return lastError;
	}

	/** A web API call that the server answered with an HTTP error. */
	public static PurchaseError fromApiError(ApiRequestType api, int httpStatus) {
		return new PurchaseError(1000, api + " failed (HTTP " + httpStatus + ").");
	}

	/** A web API call whose answer reported an error. */
	public static PurchaseError fromApiError(ApiRequestType api, String error) {
		return new PurchaseError(1206, api + " failed: " + error);
	}

	public static PurchaseError fromCommonError(CommonError error) {
		return new PurchaseError(error.code, error.message);
	}

	public static PurchaseError fromPurchaseError(PurchaseErrorType error) {
		return new PurchaseError(error.code, error.message);
	}

	public static PurchaseError purchaseLimitError() {
		return new PurchaseError(1004, "This item cannot be bought any more times.");
	}

	public static PurchaseError purchasePeriodError() {
		return new PurchaseError(1005, "This item is no longer on sale.");
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
