/*
 * Builds the ticket screen in code, with a horizontal progress bar above a web view that fills the
 * rest. It hands the web view the intent, app id, bar, a ticket controller and a game launcher,
 * then loads the login page. The menu key is routed to the web view's menu.
 */
package com.norratro.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norratro.core.AppConfig;
import com.norratro.ticket.GameLauncher;
import com.norratro.ticket.TicketController;
import com.norratro.ticket.TicketLoaderWebView;
import com.norratro.utils.ActivityBase;

/**
 * The launcher: the ticket screen, which opens on the login page.
 */
public class LauncherActivity extends ActivityBase {
	TicketLoaderWebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String appId = AppConfig.getInstance().getApplicationId();
		final ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		webView = new TicketLoaderWebView(this);
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(progress);
		// Height 0 with weight 1 lets the web view take all the height the bar leaves.
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		webView.init(getIntent(), appId, progress, new TicketController(this, appId), new GameLauncher(this) {
			public void launchGame() {
				launchRuntime(appId, null);
			}

			public void showSns(boolean sendStat) {
				webView.loadUrl(AppConfig.getInstance().getBaseUrl() + "view/sns/top.html");
			}
		});
		// Runs after init(), which gives the web view its controller and listener.
		webView.loadLogin();
	}

	/** The menu key shows the ticket screen's menu. */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			webView.showMenu();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
