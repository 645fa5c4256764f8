/*
 * Runs GameDataRPKUpdateCheckService under Robolectric against StubServer. check() builds the
 * start intent, waits until the service stops itself and returns the one broadcast it sent. The
 * tests then read the request the server recorded and the values the service stored, through
 * secure(key name, "K9") from TicketScreenTest. Each test calls StubServer.start() first, which
 * resets the server: app 1556 is at game data version 1, apkUpdate is false and no queued answer
 * is left.
 */
package com.norratro.ticket;

import static com.norratro.purchase.WebPurchaseActivityTest.await;
import static com.norratro.ticket.TicketScreenTest.secure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norratro.ticket.rpkdata.GameDataRPKUpdateCheckService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** The update-check service on its own: what it posts, stores and broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckServiceTest {
	/** Runs the service as its start intent asks and gives the broadcast it sent. */
	static Intent check() throws Exception {
		// The three key_* extras give the names the service stores under ("apkUrl", "rpkFlag",
		// "checkDate"), and data_key is the second argument the tests pass to secure().
		final Intent start = new Intent(RuntimeEnvironment.getApplication(), GameDataRPKUpdateCheckService.class)
				.putExtra("appid", "1556").putExtra("key_apk_update_url", "apkUrl").putExtra("data_key", "K9")
				.putExtra("key_update_flg", "rpkFlag").putExtra("key_update_date", "checkDate");
		final GameDataRPKUpdateCheckService service = Robolectric.buildService(GameDataRPKUpdateCheckService.class, start)
				.create().startCommand(0, 1).get();
		// The work finishes after startCommand returns, so this waits for stopSelf; reading
		// broadcasts any earlier could find none.
		await(() -> shadowOf(service).isStoppedBySelf());
		final List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("android.intent.action.ggee.ticketloader.update.1556", sent.get(0).getAction());
		// The broadcast is limited to this app's own package, so no other app receives it.
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.get(0).getPackage());
		final Intent broadcast = sent.get(0);
		// Clearing matters when one test checks twice: without it the second check() would see two
		// broadcasts and fail the size assertion.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		return broadcast;
	}

	@Test
	public void anUpdateIsPostedStoredAndBroadcast() throws Exception {
		final StubServer server = StubServer.start();
		server.apkUpdate = true;
		final Intent sent = check();
		final StubServer.Request post = server.last("/api/updateCheck");
		assertEquals("POST", post.method);
		assertEquals("1556", post.params.get("applicationId"));
		// The stub server compares this with version 1: 0 < 1 gives "application updated true",
		// which gives rpk_update and rpkFlag "true".
		assertEquals("0", post.params.get("versionCode"));
		assertEquals("1", post.params.get("apkCheck"));
		// Only the key's presence is checked, not its value.
		assertTrue(post.params.containsKey("imei"));
		assertTrue(sent.hasExtra("rpk_update"));
		// The stub server builds this URL from its port 18461 and the app id. It reports the APK
		// as updated only because apkUpdate is true and apkCheck is "1".
		assertEquals("http://127.0.0.1:18461/apk/1556.apk", secure("apkUrl", "K9"));
		assertEquals("true", secure("rpkFlag", "K9"));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), secure("checkDate", "K9"));
	}

	@Test
	public void aFailedCheckStillBroadcastsAndALongAnswerIsReadWhole() throws Exception {
		final StubServer server = StubServer.start();
		// The 500 answer has a body that would mean an update under 200. The service ignores it:
		// no extra, no flag and no URL, yet a check date is still stored.
		server.answerNext(500, "{\"stat\":\"ok\",\"application\":{\"updated\":\"true\"}}");
		assertFalse(check().hasExtra("rpk_update"));
		assertNull(secure("rpkFlag", "K9"));
		assertNull(secure("apkUrl", "K9"));
		assertTrue(secure("checkDate", "K9").length() > 0);


		// a body of several blocks: the flag comes after the first 4096 bytes
		final char[] pad = new char[9000];
		Arrays.fill(pad, 'p');
		server.answerNext(200, "{\"stat\":\"ok\",\"pad\":\"" + new String(pad) + "\",\"application\":{\"updated\":\"true\"}}");
		assertTrue(check().hasExtra("rpk_update"));
		assertEquals("true", secure("rpkFlag", "K9"));
		// This body has no "apk" section, so no URL is stored even though the flag is.
		assertNull(secure("apkUrl", "K9"));
	}
}
