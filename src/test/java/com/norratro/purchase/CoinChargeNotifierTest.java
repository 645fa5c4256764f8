/*
 * Checks CoinChargeNotifier in several ways. It covers coin amounts parsed from display strings
 * and the charge-success notification shown with a given id. It covers the same notification
 * posted and canceled through the main looper, and shown with an id taken from the clock. It also
 * checks the coin-charge URL built from the base URL, language and application id.
 */
package com.norratro.purchase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Coin values and the coin-charge notifications. */
@RunWith(RobolectricTestRunner.class)
public class CoinChargeNotifierTest {
	@Test
	public void parseCoinValue() {
		// The comma is skipped and the later "(+20)" is not added, so the result is 1200.
		assertEquals(1200, CoinChargeNotifier.parseCoinValue("1,200 coins (+20)"));
		assertEquals(1500, CoinChargeNotifier.parseCoinValue("\uFF11\uFF0C\uFF15\uFF10\uFF10\u30B3\u30A4\u30F3"));
		// A string with no digits yields -1.
		assertEquals(-1, CoinChargeNotifier.parseCoinValue("coins"));
	}

	@Test
	public void notificationsAndCoinChargeUrl() {
		final Application app = RuntimeEnvironment.getApplication();
		final ShadowNotificationManager nm = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		CoinChargeNotifier.showChargeSuccessNotificationWithId(app, 7);
		assertEquals("Your coins have been charged.",
				nm.getNotification(7).extras.getString("android.text"));
		// The notification's content PendingIntent must be immutable.
		assertTrue(shadowOf(nm.getNotification(7).contentIntent).isImmutable());

		CoinChargeNotifier.postChargeSuccessNotification(app, 8, 0);
		// Posting marks the notification as shown at once, but the NotificationManager only holds
		// it after the main looper runs; canceling behaves the same way.
		assertTrue(CoinChargeNotifier.isNotificationShown());
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(nm.getNotification(8));
		CoinChargeNotifier.cancelChargeSuccessNotification(app, 8);
		assertFalse(CoinChargeNotifier.isNotificationShown());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nm.getNotification(8));

		// The "now" notification's id is the time it was shown.
		final int before = (int) System.currentTimeMillis();
		CoinChargeNotifier.showChargeSuccessNotification(app);
		final int after = (int) System.currentTimeMillis();
		int shown = 0;
		for (int id = before; id <= after; id++) {
			shown += nm.getNotification(id) == null ? 0 : 1;
		}
		assertEquals(1, shown);

		assertEquals("http://127.0.0.1:18461/game/?lang=en&appId=1556", CoinChargeNotifier.getCoinChargeUrl(app));
	}
}
