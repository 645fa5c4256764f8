package com.norratro.utils.service;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.norratro.core.AppConfig;

import java.util.Locale;

public final class CookieUtils {
	/** Makes the cookie store ready to sync. */
	@SuppressWarnings("deprecation")
	public static void prepare(Context context) {
		CookieSyncManager.createInstance(context);
	}

	/** The value of the "lsik" cookie that the domain's pages hold, or "". */
	public static String getLsik(String domain, String url) {
		final String cookies = CookieManager.getInstance().getCookie(domain);
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				final String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals("lsik")) {
					return pair[1];
				}
			}
		}
		return "";
	}

	/** The URL with the device language and the app id as parameters, where asked. */
	public static String buildUrl(Context context, String url, boolean withLang, boolean withAppId) {
		final StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		if (withLang) {
			sb.append(sep).append("lang=").append(Locale.getDefault().getLanguage());
			sep = '&';
		}
		if (withAppId) {
			sb.append(sep).append("appId=").append(AppConfig.getInstance().getApplicationId());
		}
		return sb.toString();
	}
}
