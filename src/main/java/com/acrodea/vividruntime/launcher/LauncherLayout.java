package com.acrodea.vividruntime.launcher;

/**
 * The layout ids that the purchase screens use.
 */
public final class LauncherLayout {
	public static final int webPurchase = R.layout.web_purchase;
}
