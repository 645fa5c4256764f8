package com.norratro.utils.service;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service: it logs, under the tag "EventTracker", what it is given.
 */
public final class EventTracker {
	static final String TAG = "EventTracker";

	public static void init(Context context) {
		Log.i(TAG, "init");
	}

	public static void setApplicationId(String appId) {
		Log.i(TAG, "applicationId " + appId);
	}

	public static void onActivityCreate(String name) {
		Log.i(TAG, "create " + name);
	}

	public static void onActivityDestroy(String name) {
		Log.i(TAG, "destroy " + name);
	}

	public static void trackPage(String name) {
		Log.i(TAG, "page " + name);
	}

	public static void endPage(String name) {
		Log.i(TAG, "endPage " + name);
	}

	public static void sendEvent(String name) {
		Log.i(TAG, "event " + name);
	}

	public static void trackCoinPurchase(String name, int coins, String orderId) {
		Log.i(TAG, "coinPurchase " + name + " " + coins + " " + orderId);
	}

	public static void trackItemPurchase(String name, String itemCode, int coins, int itemId, String orderId) {
		Log.i(TAG, "itemPurchase " + name + " " + itemCode + " " + coins + " " + itemId + " " + orderId);
	}
}
