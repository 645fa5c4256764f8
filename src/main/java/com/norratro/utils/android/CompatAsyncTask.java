package com.norratro.utils.android;

import android.os.AsyncTask;

/**
 * An AsyncTask that runs on the thread pool, so that tasks do not wait for each other.
 */
public abstract class CompatAsyncTask extends AsyncTask<Object, Object, Object> {
	public final void executeTask(Object... params) {
		executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}
}
