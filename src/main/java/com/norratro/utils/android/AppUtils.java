package com.norratro.utils.android;

import android.content.Context;

import com.acrodea.vividruntime.launcher.R;

public final class AppUtils {
	/** What goes before a game's id to make its package name on the market. */
	public static String getMarketPrefix(Context context) {
		return context.getString(R.string.market_prefix);
	}
}
