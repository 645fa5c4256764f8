/*
 * Drives ItemInfoActivity against StubServer, with items set up per test, and checks which way
 * each start goes. A start can open WebPurchaseActivity for a result with the item's details,
 * finish with RESULT_OK, or show a numbered error dialog. The helpers await and awaitDialog come
 * from WebPurchaseActivityTest and idle the main looper while background work finishes.
 */
package com.norratro.purchase;

import static com.norratro.purchase.WebPurchaseActivityTest.await;
import static com.norratro.purchase.WebPurchaseActivityTest.awaitDialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** The item purchase, from ItemInfoActivity's start through PurchaseTask. */
@RunWith(RobolectricTestRunner.class)
public class ItemInfoActivityTest {
	/**
	 * Builds the activity through setup with the token, service, coin and settlement extras that
	 * every start shares; only the item code varies.
	 */
	static ItemInfoActivity start(String itemCode) {
		return Robolectric.buildActivity(ItemInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ItemInfoActivity.class).putExtra("accessToken", "tok")
						.putExtra("serviceId", 3).putExtra("itemCode", itemCode).putExtra("coinId", 5)
						.putExtra("settlementType", "1"))
				.setup().get();
	}

	@Test
	public void stepOnePaysThenOpensTheWebPurchaseUntilTheLimit() throws Exception {
		final StubServer server = StubServer.start();
		// ITEM1 has id 7, coin price "100" and a restriction flag; the token is given balance 40
		// and a recorded payment.
		server.putItem("ITEM1", 7, "Sword", "100", "SALE=1,GGEE_QUANTITATIVE_RESTRICTIONS=1", 1);
		server.setCoinBalance("tok", 40);
		server.markPaid("tok", "ITEM1");
		final ItemInfoActivity a = start("ITEM1");
		// The lookups run off the main thread, so the test waits until a for-result start has been
		// queued.
		await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		final Intent web = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(WebPurchaseActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("100", web.getStringExtra("itemCoinQuantity"));
		assertEquals(7, web.getIntExtra("itemId", 0));
		assertEquals("tok", web.getStringExtra("accessToken"));
		assertEquals(5, web.getIntExtra("coinId", 0));
		assertEquals("PAY-1", a.paymentId);
		assertEquals("40", a.coinBalance);
		assertNotNull(server.last("item.getItemPaymentHistory"));

		// A second start for the same item and token ends in dialog 1004 and starts nothing.
		final ItemInfoActivity again = start("ITEM1");
		assertEquals(1004, awaitDialog(again));
		assertNull(shadowOf(again).peekNextStartedActivityForResult());
	}

	@Test
	public void otherStepsAndTheUnpaidStandIn() throws Exception {
		final StubServer server = StubServer.start();
		// The three items differ in their last putItem argument (1, 2, 3), and the starts below
		// lead to dialog 1206, to finishing with RESULT_OK and to dialog 1005 respectively.
		server.putItem("ITEM1", 7, "Sword", "100", "", 1);
		server.putItem("ITEM2", 8, "Shield", "50", "", 2);
		server.putItem("ITEM3", 9, "Bow", "50", "", 3);

		final ItemInfoActivity unpaid = start("ITEM1");
		assertEquals(1206, awaitDialog(unpaid));
		assertNull(shadowOf(unpaid).peekNextStartedActivityForResult());
		// No balance request was recorded, so the unpaid flow stopped before it read the coin
		// balance.
		assertNull(server.last("user.getCoinBalance"));

		final ItemInfoActivity finished = start("ITEM2");
		await(finished::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(finished).getResultCode());

		assertEquals(1005, awaitDialog(start("ITEM3")));
		// An item code that the server does not know gives dialog 1006.
		assertEquals(1006, awaitDialog(start("NOITEM")));
	}
}
