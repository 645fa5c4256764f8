package com.norratro.utils.service;

import com.norratro.core.AppConfig;
import com.norratro.utils.android.SecurePrefs;

/**
 * The user's information, kept encrypted under a path of names.
 */
public final class UserInfoStore {
	private final String path;

	public UserInfoStore(String path) {
		this.path = path;
	}

	public static String getDefaultKey() {
		return "ENCRYPTION_KEY_2";
	}

	public void save(String name, String value, String keyName) {
		SecurePrefs.put(AppConfig.getInstance().getContext(), path + name, value, keyName);
	}
}
