package com.norratro.purchase;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Amazon store's purchase screen: prepare() logs that it was called, and nothing
 * is bought through it.
 */
public class AmazonPurchaseActivity extends Activity {
	public static void prepare() {
		Log.i("AmazonPurchaseActivity", "prepare");
	}
}
