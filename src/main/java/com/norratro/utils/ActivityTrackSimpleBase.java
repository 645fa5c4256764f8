/*
 * Reports only creation and destruction of each activity to EventTracker, keyed by the subclass's
 * simple class name, without the page tracking on resume and pause.
 */
package com.norratro.utils;

import android.app.Activity;
import android.os.Bundle;

import com.norratro.utils.android.AppLog;
import com.norratro.utils.service.EventTracker;

public class ActivityTrackSimpleBase extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Creation is reported before super.onCreate runs.
		EventTracker.onActivityCreate(this.getClass().getSimpleName());

		AppLog.debug("onCreate");

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AppLog.debug("onDestroy");

		EventTracker.onActivityDestroy(this.getClass().getSimpleName());
	}
}
