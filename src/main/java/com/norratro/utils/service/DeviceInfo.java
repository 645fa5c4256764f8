package com.norratro.utils.service;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class DeviceInfo {
	/** The device id, or "" where the device gives none. */
	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		try {
			final String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/** The subscriber id (IMSI), or "" where the device gives none. */
	public static String getImsi(TelephonyManager tm) {
		try {
			final String id = tm.getSubscriberId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}
}
