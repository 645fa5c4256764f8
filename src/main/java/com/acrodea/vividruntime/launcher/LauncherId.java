package com.acrodea.vividruntime.launcher;

/**
 * The view ids that the purchase screens use.
 */
public final class LauncherId {
	public static final int loadingView = R.id.loadingView;
	public static final int purchaseWebView = R.id.purchaseWebView;
}
