package com.norratro.utils.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.acrodea.vividruntime.launcher.R;
import com.norratro.core.AppConfig;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * What the client tells the server about itself, and its network state.
 */
public final class ClientInfo {
	static boolean strictSsl = true;

	public static void init(Context context) {
		strictSsl = context.getResources().getBoolean(R.bool.strict_ssl);
	}

	public static String getUserAgent() {
		return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") vividruntime/"
				+ AppConfig.getInstance().getApplicationId();
	}

	/** The client's parameters for the login post. */
	public static String getPostParams() {
		return "os=android&osVersion=" + encode(Build.VERSION.RELEASE) + "&model=" + encode(Build.MODEL) + "&lang="
				+ Locale.getDefault().getLanguage();
	}

	/** The referer as a post parameter. */
	public static String encodeParams(String referer) {
		return "referer=" + encode(referer);
	}

	static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isConnected(ConnectivityManager manager) {
		final NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** With strict SSL, a page whose certificate fails shows the error page. */
	public static boolean isStrictSslEnabled() {
		return strictSsl;
	}

	/** The URL with "%locale%" replaced by the device language that the bundled pages have (ja, else en). */
	public static String localizeUrl(Context context, String url) {
		final String lang = context.getResources().getConfiguration().locale.getLanguage();
		return url.replace("%locale%", "ja".equals(lang) ? "ja" : "en");
	}
}
