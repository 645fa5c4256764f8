package com.norratro.utils.service;

import android.util.Log;

/**
 * Stand-in for PayPal's device token service: it logs that it was asked, and gives no token.
 */
public final class DeviceTokenService {
	public DeviceTokenService() {
		Log.i("DeviceTokenService", "device token asked");
	}
}
