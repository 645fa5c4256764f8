package com.norratro.config;

import com.acrodea.vividruntime.launcher.R;
import com.norratro.core.AppConfig;

/**
 * The server base URLs by index (res/values/settings.xml, server_urls); each ends in a slash.
 */
public final class ServerConfig {
	private static ServerConfig instance;

	private final String[] urls;

	private ServerConfig() {
		urls = AppConfig.getInstance().getContext().getResources().getStringArray(R.array.server_urls);
	}

	public static synchronized ServerConfig getInstance() {
		if (instance == null) {
			instance = new ServerConfig();
		}
		return instance;
	}

	public String getBaseUrl(int index) {
		return urls[index];
	}
}
