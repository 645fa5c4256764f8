package com.acrodea.vividruntime.launcher;

/**
 * What is known of an app's installed game data.
 */
public class AppPackageInfo {
	public final String versionCode;

	AppPackageInfo(String versionCode) {
		this.versionCode = versionCode;
	}
}
