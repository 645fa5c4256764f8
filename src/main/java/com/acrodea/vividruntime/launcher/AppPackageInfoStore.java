package com.acrodea.vividruntime.launcher;

import android.content.Context;

/**
 * The version code of each app's downloaded game data ("0" before any download).
 */
public final class AppPackageInfoStore {
	private static final String PREFS = "app_package_info";

	public static AppPackageInfo get(Context context, String appId) {
		return new AppPackageInfo(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(appId, "0"));
	}

	public static void put(Context context, String appId, String versionCode) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(appId, versionCode).apply();
	}
}
