/*
 * Wraps android.util.Log by level, always under the one tag, so the app's messages filter
 * together.
 */
package com.norratro.utils.android;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class AppLog {
	static final String TAG = "norratro";

	public static void trace(String msg) {
		Log.v(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void debug(Throwable t) {
		// The throwable's text doubles as the message; its stack trace follows.
		Log.d(TAG, t.toString(), t);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void error(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}
}
