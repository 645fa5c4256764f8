/*
 * Shows a web game in a WebView with JavaScript on, loaded from the configured base URL plus
 * webgame/<appid>/. The static running field points at the live instance so other code can reach
 * it. If the static pageListener is set, it receives the URL of every page start.
 */
package com.norratro.webgame;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import com.norratro.core.AppConfig;
import com.norratro.ticket.PageEventListener;
import com.norratro.utils.ActivityBase;
import com.norratro.utils.ErrorPageWebViewClient;

/**
 * The trial of an in-app web game (extra "appid"). Each page it starts is told to the ticket's
 * page listener.
 */
public class TrialActivity extends ActivityBase {
	public static PageEventListener pageListener;
	public static TrialActivity running;
	public WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		running = this;
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ErrorPageWebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (pageListener != null) {
					pageListener.pageChanged(url);
				}
			}
		});
		setContentView(webView);
		webView.loadUrl(AppConfig.getInstance().getBaseUrl() + "webgame/" + getIntent().getStringExtra("appid") + "/");
	}

	@Override
	protected void onDestroy() {
		// This only clears the field while this instance is still the recorded one, so a newer
		// trial created before this one is destroyed stays reachable.
		if (running == this) {
			running = null;
		}
		super.onDestroy();
	}
}
