/*
 * Tests WebPurchaseActivity from start to result. It checks the form posted to the coin purchase
 * page and the result codes the page reports through the bridge object. It also checks the error
 * dialogs, the result intents and the back key. setUp gives each test a StubServer holding ITEM1
 * and a phone state with a subscriber id and a line number, which end up in the posted form. The
 * helpers simulate a finished page load and wait for background results; ItemInfoActivityTest
 * reuses await and awaitDialog.
 */
package com.norratro.purchase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.norratro.HostWebView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

/** The web coin purchase, from WebPurchaseActivity's start to its result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class WebPurchaseActivityTest {
	/**
	 * The page the activity is expected to post to; resultCodesOfThePage shows that a result
	 * reported from a page on another host is ignored.
	 */
	static final String PAGE = "http://127.0.0.1:18461/game/1.0.0/view/coin/purchaseTop.html";
	StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		server.putItem("ITEM1", 7, "Sword", "100", "", 1);
		final Context app = RuntimeEnvironment.getApplication();
		// READ_PHONE_STATE is granted so the activity can read these values. The form then carries
		// hni=440101, the first six digits of the subscriber id, and ctn=09012345678.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
		final TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("440101234567890");
		shadowOf(tm).setLine1Number("09012345678");
	}

	/**
	 * Holds the base extras with settlement type 4 and quantities as strings; a null item code is
	 * passed for the coin-only case.
	 */
	static Intent extras(String itemCode) {
		return new Intent(RuntimeEnvironment.getApplication(), WebPurchaseActivity.class).putExtra("accessToken", "tok")
				.putExtra("serviceId", 3).putExtra("coinId", 5).putExtra("settlementType", "4")
				.putExtra("itemCode", itemCode).putExtra("itemCoinQuantity", "100").putExtra("coinQuantity", "1,000");
	}

	static WebPurchaseActivity start(Intent intent) {
		return Robolectric.buildActivity(WebPurchaseActivity.class, intent).setup().get();
	}

	/** What the host does when the page at the url has loaded. */
	static void load(WebPurchaseActivity a, String url) {
		// Calls onPageStarted and then onPageFinished on the activity's own client. The order
		// matters: the back-key test shows that a page counts as loaded only after onPageFinished.
		final PurchaseWebViewClient client = (PurchaseWebViewClient) shadowOf(a.webView).getWebViewClient();
		client.onPageStarted(a.webView, url, null);
		client.onPageFinished(a.webView, url);
	}

	static JsObj page(WebPurchaseActivity a) {
		// The bridge object registered under the name vividruntime, through which the page reports
		// result and close.
		return (JsObj) shadowOf(a.webView).getJavascriptInterface("vividruntime");
	}

	/** Waits (bounded) for a background thread's result, running the main looper meanwhile. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// Polls for at most 10 seconds, idling the main looper and sleeping 20 ms each round so
		// that callbacks posted from worker threads can run. The final assertTrue fails with
		// "timed out" if the condition never held.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean()
				&& System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static int awaitDialog(Activity a) throws InterruptedException {
		// Waits until some dialog id has been shown, then returns the last one shown.
		await(() -> shadowOf(a).getLastShownDialogId() != null);
		return shadowOf(a).getLastShownDialogId();
	}

	@Test
	public void postsThePurchaseAndAPaidResultReturnsBalanceAndOrderId() throws Exception {
		// This balance of 500 is what the result intent must carry back as coinBalance.
		server.setCoinBalance("tok", 500);
		final WebPurchaseActivity a = start(extras("ITEM1"));
		final HostWebView view = Shadow.extract(a.webView);
		assertEquals(PAGE, view.postedUrl);
		// Fields in order: token, language, the six-digit hni, service id 3, coin id 5 as
		// coinProductId, settlement type 4 as payment, and the line number.
		assertEquals("accessToken=tok&lang=en&hni=440101&serviceId=3&coinProductId=5&payment=4&ctn=09012345678",
				view.postedData);
		assertEquals("Coin purchase", view.title);

		load(a, PAGE);
		// The payment is marked after the load and before the result so the completion call
		// succeeds; the payment id PAY-1 then appears both in the result and in the completion
		// request.
		server.markPaid("tok", "ITEM1");
		page(a).result("1");
		await(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("500", shadowOf(a).getResultIntent().getStringExtra("coinBalance"));
		assertEquals("PAY-1", shadowOf(a).getResultIntent().getStringExtra("orderId"));
		assertEquals("PAY-1", server.last("purchase.itemPurchaseComplete").params.get("purchaseTransactionId"));
		final NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is posted on success.
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void resultCodesOfThePage() throws Exception {
		WebPurchaseActivity a = start(extras("ITEM1"));
		// A result from a page on another host is ignored and the activity keeps running.
		load(a, "http://other.example/game/1.0.0/view/coin/purchaseTop.html");
		page(a).result("2");
		assertFalse(a.isFinishing());
		load(a, PAGE);
		page(a).result("2");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

		a = start(extras("ITEM1"));
		load(a, PAGE);
		// Unknown code 9 shows dialog 1206; its positive button finishes the activity with result
		// code 2 and errorCode 1206 in the intent.
		page(a).result("9");
		assertEquals(1206, (int) shadowOf(a).getLastShownDialogId());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals(1206, shadowOf(a).getResultIntent().getIntExtra("errorCode", 0));

		// With isChaegeCoinOnly and no item code, success returns an empty orderId and no payment
		// id is requested.
		a = start(extras(null).putExtra("isChaegeCoinOnly", true));
		load(a, PAGE);
		page(a).result("1");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("", shadowOf(a).getResultIntent().getStringExtra("orderId"));
		assertNull(server.last("item.getPaymentId"));

		a = start(extras("ITEM1"));
		// close finishes the activity even before any page has loaded.
		page(a).close();
		assertTrue(a.isFinishing());
	}

	@Test
	public void errorsShowTheirDialogs() throws Exception {
		// An unpaid purchase stops at the completion call.
		WebPurchaseActivity a = start(extras("ITEM1"));
		load(a, PAGE);
		page(a).result("1");
		assertEquals(1206, awaitDialog(a));
		assertTrue(PurchaseError.getLastError().getMessage().contains("The payment has not been made"));
		assertNull(server.last("user.getCoinBalance"));
		page(a).close(); // ignored after a success
		assertFalse(a.isFinishing());

		a = start(extras("ITEM1"));
		load(a, PAGE);
		// answerNext sets the reply to the next request; HTTP 500 becomes dialog 1000 and the same
		// code on the last PurchaseError.
		server.answerNext(500, "down");
		page(a).result("1");
		assertEquals(1000, awaitDialog(a));
		assertEquals(1000, PurchaseError.getLastError().getCode());

		a = start(extras("ITEM1"));
		load(a, PAGE);
		// A 200 reply whose body is not JSON gives dialog 1006.
		server.answerNext(200, "not json");
		page(a).result("1");
		assertEquals(1006, awaitDialog(a));

		// Coin id -1 is rejected at start: the activity finishes at once with result code 2 and
		// errorCode 1002.
		a = start(extras("ITEM1").putExtra("coinId", -1));
		assertTrue(a.isFinishing());
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals(1002, shadowOf(a).getResultIntent().getIntExtra("errorCode", 0));

		final ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the activity shows dialog 1001 and never requests the page; reset
		// clears earlier requests so that last can tell.
		shadowOf(cm).setActiveNetworkInfo(null);
		server.reset();
		a = start(extras("ITEM1"));
		assertEquals(1001, (int) shadowOf(a).getLastShownDialogId());
		assertNull(server.last("purchaseTop.html"));
	}

	@Test
	public void backOpensTheCancelDialogOnlyWhenLoaded() throws Exception {
		final WebPurchaseActivity a = start(extras("ITEM1"));
		final PurchaseWebViewClient client = (PurchaseWebViewClient) shadowOf(a.webView).getWebViewClient();
		// Only onPageStarted has run, so the page is still loading and back shows no dialog.
		client.onPageStarted(a.webView, PAGE, null);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNull(shadowOf(a).getLastShownDialogId());
		client.onPageFinished(a.webView, PAGE);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// After onPageFinished, back shows cancel dialog 0 without finishing; its positive button
		// then finishes the activity.
		assertEquals(0, (int) shadowOf(a).getLastShownDialogId());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(a.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}
