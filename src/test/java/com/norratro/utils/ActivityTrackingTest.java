/*
 * Checks two utilities with Robolectric. First, LauncherActivity goes through its whole lifecycle,
 * and the lines the EventTracker class logs under the tag "EventTracker" show what ActivityBase
 * reported, in order. Second, ClientInfo's private static strictSsl is set by reflection to true,
 * then false. An untrusted-certificate SslError is then fed to ErrorPageWebViewClient. The handler
 * must be cancelled both times, and only strict mode loads the social error page.
 */
package com.norratro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.norratro.app.LauncherActivity;
import com.norratro.utils.service.ClientInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Activity tracking through ActivityBase, and the SSL error page of ErrorPageWebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackingTest {
	@Test
	public void activityBaseReportsCreatePageSpanAndDestroy() {
		// setup() runs create, start and resume; the chained calls then finish the lifecycle.
		Robolectric.buildActivity(LauncherActivity.class).setup().pause().stop().destroy();

		final List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker")) {
			events.add(item.msg);
		}
		// The exact list also proves nothing else was logged under the tag during the run, such as
		// init or event lines.
		assertEquals(List.of("create LauncherActivity", "page LauncherActivity", "endPage LauncherActivity",
				"destroy LauncherActivity"), events);
	}

	@Test
	public void sslErrorIsCancelledAndStrictModeShowsTheSocialErrorPage() throws Exception {
		// set(null, ...) works only because the field is static; the loop leaves it false after
		// the test.
		final Field strict = ClientInfo.class.getDeclaredField("strictSsl");
		strict.setAccessible(true);
		for (boolean strictSsl : new boolean[] { true, false }) {
			strict.set(null, strictSsl);
			final boolean[] cancelled = { false };
			// Only cancel() is overridden, so the test records a cancel and nothing else.
			final SslErrorHandler handler = new SslErrorHandler() {
				@Override
				public void cancel() {
					cancelled[0] = true;
				}
			};
			final WebView view = new WebView(RuntimeEnvironment.getApplication());
			new ErrorPageWebViewClient().onReceivedSslError(view, handler,
					new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://127.0.0.1/"));

			assertTrue(cancelled[0]);
			if (strictSsl) {
				assertEquals("file:///android_asset/ggee/jacket/en/view/error_social.html", shadowOf(view).getLastLoadedUrl());
			} else {
				// With strictSsl false, the WebView is cancelled but loads no page.
				assertNull(shadowOf(view).getLastLoadedUrl());
			}
		}
	}
}
