package com.norratro.purchase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.acrodea.vividruntime.launcher.LauncherString;
import com.norratro.utils.ActivityBase;

/**
 * The state that the purchase screens share: the access token and service id of the purchase
 * session, and each screen's start, payment and closing. Dialogs 1000-1206 show the last
 * PurchaseError and close the screen with result 2.
 */
public class PurchaseActivityBase extends ActivityBase {
	static final int RESULT_ERROR = 2;

	private static String accessToken;
	private static int serviceId = -1;
	private boolean directStarted = true;
	private boolean closing = false;
	String paymentId;
	boolean purchaseInProgress = false;

	public static String getAccessToken() {
		return accessToken;
	}

	public static void setAccessToken(String token) {
		accessToken = token;
	}

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int id) {
		serviceId = id;
	}

	/** True unless started by ChargeCoinActivity, which holds the session already. */
	public boolean isDirectStarted() {
		return directStarted;
	}

	public void setDirectStarted(boolean directStarted) {
		this.directStarted = directStarted;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	/** Set before a payment is completed, so that a screen closed meanwhile returns its payment id. */
	public void markPurchaseInProgress() {
		purchaseInProgress = true;
	}

	/** False when a screen recreated by the system has lost the purchase session. */
	public boolean initBase(Bundle savedInstanceState) {
		closing = false;
		return savedInstanceState == null || accessToken != null;
	}

	public boolean isClosing() {
		return closing || isFinishing();
	}

	@Override
	public void finish() {
		closing = true;
		super.finish();
	}

	/** Closes the screen with the result code, the last error, and a payment still in progress. */
	public void closeWithResult(int resultCode) {
		final Intent data = new Intent();
		final PurchaseError error = PurchaseError.getLastError();
		if (error != null) {
			data.putExtra("errorCode", error.getCode());
			data.putExtra("errorMessage", error.getMessage());
		}
		if (purchaseInProgress) {
			data.putExtra("paymentId", paymentId);
		}
		setResult(resultCode, data);
		finish();
	}

	/** Closes the screen with RESULT_OK and the order id. */
	public void finishPurchase(Intent intent, String orderId) {
		intent.putExtra("orderId", orderId);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1000:
		case 1001:
		case 1004:
		case 1005:
		case 1006:
		case 1206:
			return new AlertDialog.Builder(this).setMessage(PurchaseError.getLastError().getMessage())
					.setCancelable(false)
					.setPositiveButton(LauncherString.dialogPositive, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							closeWithResult(RESULT_ERROR);
						}
					}).create();
		default:
			return super.onCreateDialog(id);
		}
	}
}
