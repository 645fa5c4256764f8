package com.acrodea.vividruntime.launcher;

/**
 * The string ids that the purchase screens use.
 */
public final class LauncherString {
	public static final int cancelPurchaseConfirm = R.string.cancel_purchase_confirm;
	public static final int dialogPositive = R.string.dialog_positive;
	public static final int dialogNegative = R.string.dialog_negative;
	public static final int payPalTokenParam = R.string.paypal_token_param;
}
