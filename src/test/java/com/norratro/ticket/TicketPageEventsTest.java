/*
 * Tests TicketWebViewClient as used by the launcher's TicketLoaderWebView. It covers how the back
 * key chooses between history and closing, and the error page fallback. It also covers links with
 * non-web schemes and login-type tracking from page URLs, which also saves the lsik cookie into
 * SecurePrefs. Each test starts a fresh launcher against StubServer and reaches the private
 * webView field by reflection.
 */
package com.norratro.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.CookieManager;

import com.norratro.HostWebView;
import com.norratro.app.LauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

import stubs.StubServer;

/** The back key and the page events that the host tells TicketWebViewClient. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class TicketPageEventsTest {
	LauncherActivity activity;
	TicketLoaderWebView screen;
	HostWebView shadow;

	@Before
	public void start() throws Exception {
		StubServer.start();
		activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// field walks up superclasses, because webView may be declared on a parent class of
		// LauncherActivity.
		screen = (TicketLoaderWebView) TicketScreenTest.field(activity, "webView");
		shadow = Shadow.extract(screen);
	}

	/**
	 * Sends a down and up pair, as a real key press does.
	 */
	void back() {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The key goes to the screen view itself, not to the activity.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backGoesBackInHistoryButClosesWithoutOrOnALoadError() throws Exception {
		shadow.setCanGoBack(true);
		back();
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(activity.isFinishing());

		// Error code -2 puts the client in its error state; after that, back closes the activity
		// without going back, although history could go back.
		screen.webViewClient.onReceivedError(screen, -2, "host lookup", "http://127.0.0.1:18461/x");
		back();
		assertEquals(1, shadow.getGoBackInvocations());
		assertTrue(activity.isFinishing());

		// Restarts with a fresh activity and shadow for the case with no history.
		start();
		shadow.setCanGoBack(false);
		back();
		assertEquals(0, shadow.getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aLoadErrorShowsTheErrorPageThenPlainText() {
		// The first error loads the bundled English error page, and a second error switches to
		// plain text loaded as data.
		screen.webViewClient.onReceivedError(screen, -2, "host lookup", "http://127.0.0.1:18461/x");
		assertEquals("file:///android_asset/ggee/webview/en/view/error.html", shadow.getLastLoadedUrl());
		assertNull(shadow.getLastLoadData());
		screen.webViewClient.onReceivedError(screen, -2, "host lookup", "http://127.0.0.1:18461/x");
		assertEquals("ERROR: Please back key", shadow.getLastLoadData().data);
		assertEquals("text/plain", shadow.getLastLoadData().mimeType);
		assertTrue(screen.webViewClient.isErrorShown());
	}

	@Test
	public void otherSchemesGoToAViewIntentWebPagesStay() {
		// A non-web scheme starts an ACTION_VIEW intent and returns true; an http URL returns
		// false, so the WebView loads it itself and no activity starts.
		assertTrue(screen.webViewClient.shouldOverrideUrlLoading(screen, "mailto:help@example.com"));
		final Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("mailto:help@example.com", view.getDataString());
		assertFalse(screen.webViewClient.shouldOverrideUrlLoading(screen, "http://127.0.0.1:18461/view/a.html"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void loginTypeComesFromTheUrlAndTheLsikCookieIsSaved() throws Exception {
		final TicketWebViewClient client = screen.webViewClient;
		// The cookie is set before the login page starts so that onPageStarted can copy it into
		// SecurePrefs as local_lsik, encrypted under the second key name.
		CookieManager.getInstance().setCookie("http://127.0.0.1:18461/", "lsik=L-123");
		client.onPageStarted(screen, "http://127.0.0.1:18461/view/ticket/loginByEmail.html", null);
		assertEquals("L-123", TicketScreenTest.secure("local_lsik", "ENCRYPTION_KEY_2"));
		assertFalse(client.isAutoLogin());
		// The suffix check shows that download.html logs no event and that each of the other three
		// pages logs one; only auto.html turns auto-login on.
		client.onPageStarted(screen, "http://127.0.0.1:18461/view/ticket/download.html", null);
		client.onPageStarted(screen, "http://127.0.0.1:18461/view/ticket/defaultAccountRegist.html?download=1", null);
		client.onPageStarted(screen, "http://127.0.0.1:18461/view/ticket/auto.html?download=1", null);
		assertTrue(client.isAutoLogin());
		final StringBuilder events = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker")) {
			events.append(item.msg).append(';');
		}
		assertTrue(events.toString(), events.toString().endsWith("event login_mail;event login_regist;event auto_login;"));
	}
}
