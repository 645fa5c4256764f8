package com.norratro.app;

import android.app.Application;

import com.norratro.core.AppConfig;
import com.norratro.utils.service.ClientInfo;
import com.norratro.utils.service.CookieUtils;

/**
 * Hands the app's context to the settings, and readies the cookie store that the ticket pages
 * sync, before any screen starts.
 */
public class LauncherApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AppConfig.init(this);
		ClientInfo.init(this);
		CookieUtils.prepare(this);
	}
}
