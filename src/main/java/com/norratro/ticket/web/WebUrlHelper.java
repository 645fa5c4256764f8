package com.norratro.ticket.web;

import android.content.Context;
import android.os.Handler;

import com.norratro.core.AppConfig;
import com.norratro.utils.service.CookieUtils;

public final class WebUrlHelper {
	/** The game server's URL, without the closing slash. */
	public static String getServerUrl() {
		final String url = AppConfig.getInstance().getBaseUrl();
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	/** Readies the cookies that the bundled pages send to the server. */
	public static void prepare(Context context, Handler handler) {
		CookieUtils.prepare(context);
	}
}
