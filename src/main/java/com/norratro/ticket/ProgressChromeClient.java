package com.norratro.ticket;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows a page's load progress on the bar, and hides the bar once the page is loaded.
 */
public class ProgressChromeClient extends WebChromeClient {
	private final ProgressBar progress;

	public ProgressChromeClient(ProgressBar progress) {
		this.progress = progress;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		progress.setProgress(newProgress);
		progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
	}
}
