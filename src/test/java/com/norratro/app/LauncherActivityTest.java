/*
 * Starts the launcher activity against StubServer under the HostWebView shadow and checks the
 * login page POST. It checks the posted URL and the page title, the client fields the server
 * received, and the runtime tag in the WebView's user agent.
 */
package com.norratro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norratro.HostWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import stubs.StubServer;

/**
 * Start: the launcher activity opens the ticket screen on the stand-in server's login page. Run
 * alone (see README), it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class LauncherActivityTest {
	@Test
	public void startPostsTheClientDataToTheLoginPage() throws Exception {
		final StubServer server = StubServer.start();
		final LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// Drains the main looper so that work queued on the main thread during setup has run
		// before the posted fields are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The HostWebView shadow fills in postedUrl, postedData and title when postUrl runs on
		// this view.
		final HostWebView screen = Shadow.extract(activity.webView);

		System.out.println("URL loaded: " + screen.postedUrl);
		System.out.println("Posted: " + screen.postedData);
		System.out.println("Title: " + screen.title);

		assertEquals("http://127.0.0.1:18461/view/ticket/login.html", screen.postedUrl);
		assertEquals("Login", screen.title);
		// The request that StubServer recorded for the login path, with its method and form
		// fields.
		final StubServer.Request login = server.last("/view/ticket/login.html");
		assertEquals("POST", login.method);
		assertEquals("1556", login.params.get("applicationId"));
		assertEquals("android", login.params.get("os"));
		// For imei and imsi, only the presence of the keys is checked; their values are not
		// asserted.
		assertTrue(login.params.containsKey("imei") && login.params.containsKey("imsi"));
		assertEquals("http://127.0.0.1:18461/data", login.params.get("referer"));
		assertTrue(activity.webView.getSettings().getUserAgentString().contains("vividruntime/1556"));
	}
}
