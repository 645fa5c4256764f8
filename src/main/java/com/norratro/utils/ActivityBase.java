/*
 * Reports each activity's creation, destruction and visible period to EventTracker, using the
 * subclass's simple class name for all four calls unless getPageName is overridden.
 */
package com.norratro.utils;

import android.app.Activity;
import android.os.Bundle;

import com.norratro.utils.service.EventTracker;

public class ActivityBase extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EventTracker.onActivityCreate(this.getClass().getSimpleName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventTracker.onActivityDestroy(this.getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();

		// A page is opened on resume and closed on pause, so getPageName must return the same
		// value in both.
		EventTracker.trackPage(this.getPageName());
	}

	@Override
	public void onPause() {
		super.onPause();

		EventTracker.endPage(this.getPageName());
	}

	public String getPageName() {
		return this.getClass().getSimpleName();
	}
}
