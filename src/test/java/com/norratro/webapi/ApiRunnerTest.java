/*
 * Tests ApiRunner against StubServer, whose state @Before resets for each test: items, balances,
 * payments, paid marks and any queued answer. ok() runs a call and requires RESULT_OK from HTTP
 * 200. It also requires the last request to /game/1.0.0/api/<api> to have the given method and
 * parameters. The tests cover every call's success, the server's own "ng" answers, unreadable
 * bodies, the mapping of HTTP codes, and calls refused before sending.
 */
package com.norratro.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/**
 * Web API client: ApiRunner's 18 calls against the stand-in server, then the error paths that
 * every call shares (body-level error, unreadable bodies, HTTP codes, calls that are not sent).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRunnerTest {
	/**
	 * These are the parameters of a coin completion in the order they are sent, shared by three
	 * calls.
	 */
	private static final String PAY = "purchaseId=5, purchaseTransactionId=TX, signature=SIG, signedData=DATA";
	private final Context c = RuntimeEnvironment.getApplication();
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
	}

	/** Runs a call; it must come back RESULT_OK from HTTP 200, the server having got it by method with params. */
	private <R extends ResponseStatus> R ok(Supplier<R> call, String api, String method, String params) {
		final R r = call.get();
		assertEquals(api, ResultCode.RESULT_OK, r.getResultCode());
		assertEquals(api, 200, r.getHttpResponseCode());
		// last() matches on the end of the path. If the call never reached the server it returns
		// null, and sent.method throws.
		final StubServer.Request sent = server.last("/game/1.0.0/api/" + api);
		assertEquals(api, method, sent.method);
		// StubServer keeps parameters in a LinkedHashMap, query before body, so this string fixes
		// their order too. For example, getItemInfo must give "{accessToken=T, itemId=I1}". The
		// api name labels each failed assertion.
		assertEquals(api, "{accessToken=T" + params + "}", sent.params.toString());
		return r;
	}

	@Test
	public void all18CallsReturnTheServersAnswer() {
		// I1 gets itemId 11, coinQuantity "100", option5 with the limit 3, and purchaseStep 1;
		// token T starts with 50 coins.
		server.putItem("I1", 11, "Sword", "100", "GGEE_QUANTITATIVE_RESTRICTIONS=3", 1);
		server.setCoinBalance("T", 50);

		// Item purchase: JSON calls whose values are read by parseData, and the XML calls.
		assertTrue(ok(() -> ApiRunner.getItemList(c, "T"), "item.getList", "GET", "").getResponseBody()
				.contains("{\"itemCode\":\"I1\",\"name\":\"Sword\"}"));
		final ItemGetInfoParser info = (ItemGetInfoParser) ok(() -> ApiRunner.getItemInfo(c, "T", "I1"),
				"item.getInfo", "GET", ", itemId=I1").getResponseData();
		assertEquals(11, info.getItemId());
		assertEquals("100", info.getCoinQuantity());
		assertEquals("GGEE_QUANTITATIVE_RESTRICTIONS=3", info.getOption5());
		assertEquals(1, ((PurchaseCoinPurchaseStartParser) ok(() -> ApiRunner.startPurchaseCoinPurchase(c, "T", "I1"),
				"purchase.coinPurchaseStart", "GET", ", itemId=I1").getResponseData()).getPurchaseStep());
		// The payment map is empty here, so the first id is "PAY-" + (0 + 1).
		assertEquals("PAY-1", ((ItemPaymentIdParser) ok(() -> ApiRunner.getItemPaymentId(c, "T", "I1"),
				"item.getPaymentId", "POST", ", itemId=I1").getResponseData()).getPaymentId());
		// Each completion takes away one paid mark, so a mark is set before every completion call;
		// without it the server answers NOT_PAID.
		server.markPaid("T", "I1");
		// The server finds PAY-1 by token, unitId and transaction id and marks it purchased. The
		// history and isPurchased below depend on that.
		ok(() -> ApiRunner.completePurchaseItemPurchase(c, "T", "I1", "PAY-1", "true"),
				"purchase.itemPurchaseComplete", "POST", ", unitId=I1, purchaseTransactionId=PAY-1, sandbox=true");
		final List<ItemPaymentHistoryEntry> history = ((ItemPaymentHistoryXmlParser) ok(
				() -> ApiRunner.getItemPaymentHistory(c, "T", "I1", "PAY-1", true), "item.getItemPaymentHistory",
				"POST", ", itemId=I1, paymentId=PAY-1, sandbox=true").getResponseData()).getEntries();
		assertEquals(1, history.size());
		assertTrue(history.get(0).isPurchased());
		// The server writes quantity 1 for every payment.
		assertEquals(1, history.get(0).getQuantity());
		assertTrue(((ItemIsPurchasedXmlParser) ok(() -> ApiRunner.isItemPurchased(c, "T", "I1"), "item.isPurchased",
				"POST", ", itemId=I1").getResponseData()).isPurchased());

		// Coin and in-app purchase: JSON calls that only check the body's status.
		assertTrue(ok(() -> ApiRunner.getCoinList(c, "T", "I1", "U1"), "coin.getList", "GET",
				", itemId=I1, unitId=U1").getResponseBody().contains("\"unitId\":\"U1\""));
		assertTrue(ok(() -> ApiRunner.getPurchaseOptions(c, "T"), "purchase.getOptions", "GET", "")
				.getResponseBody().contains("\"payments\":[\"1\",\"4\"]"));
		assertTrue(ok(() -> ApiRunner.getV3PurchaseInAppKey(c, "T", "U1", true), "v3.purchase.getInAppKey", "GET",
				", unitId=U1, sandbox=true").getResponseBody().contains("key-U1"));
		ok(() -> ApiRunner.registV3PurchaseInfo(c, "T", "U1", "120", "JPY", "O1", "N1", "S1", true),
				"v3.purchase.registPurchaseInfo", "GET",
				", unitId=U1, price=120, currency=JPY, orderId=O1, nonce=N1, signature=S1, sandbox=true");
		ok(() -> ApiRunner.consumeV3PurchaseError(c, "T", "U1", "120", "JPY", "O2", "N1", 7, "m", false),
				"v3.purchase.consumePurchaseError", "GET",
				", unitId=U1, price=120, currency=JPY, orderId=O2, nonce=N1, errorCode=7, message=m, sandbox=false");
		// After these marks, coin.purchaseComplete and v3.coin.purchaseComplete send no
		// gameCoinValue, so the server adds 0. Only v3.purchase.coinPurchaseComplete adds 30.
		server.markPaid("T", "U1");
		ok(() -> ApiRunner.completeCoinPurchase(c, "T", 5, "TX", "SIG", "DATA", "U1", "G"), "coin.purchaseComplete",
				"GET", ", " + PAY + ", unitId=U1, gameCoin=G");
		server.markPaid("T", "U1");
		ok(() -> ApiRunner.completeV3CoinPurchase(c, "T", 5, "TX", "SIG", "DATA", "U1", "G", "I1"),
				"v3.coin.purchaseComplete", "GET", ", " + PAY + ", unitId=U1, gameCoin=G, currentPurchaseItemId=I1");
		server.markPaid("T", "U1");
		ok(() -> ApiRunner.completeV3PurchaseCoinPurchase(c, "T", 5, "U1", "120", "G", "30", "N1", true),
				"v3.purchase.coinPurchaseComplete", "POST",
				", purchaseId=5, unitId=U1, price=120, gameCoin=G, gameCoinValue=30, nonce=N1");
		// 50 at the start, plus 0, plus 0, plus 30, gives "80".
		assertEquals("80", ((UserCoinBalanceParser) ok(() -> ApiRunner.getUserCoinBalance(c, "T"),
				"user.getCoinBalance", "GET", "").getResponseData()).getCoinBalance());
		server.markPaid("T", "I1");
		ok(() -> ApiRunner.completePurchaseItemCoinPurchase(c, "T", "I1", 5, "TX", "SIG", "DATA", "G", "30", false),
				"purchase.itemCoinPurchaseComplete", "POST",
				", itemId=I1, " + PAY + ", sandbox=true, gameCoin=G, gameCoinValue=30");
		server.markPaid("T", "I1");
		ok(() -> ApiRunner.completeV3PurchaseItemCoinPurchase(c, "T", "I1", 5, "TX", "SIG", "DATA", "G", "30", "I1",
				false), "v3.purchase.itemCoinPurchaseComplete", "POST",
				", itemId=I1, " + PAY + ", gameCoinValue=30, currentPurchaseItemId=I1, sandbox=false, gameCoin=G");
	}

	@Test
	public void bodyLevelErrorsAndUnreadableBodies() throws Exception {
		// The server's own "ng" answer: its error code and message reach the caller.
		final ApiResponse noItem = ApiRunner.getItemInfo(c, "T", "I9");
		assertEquals(ResultCode.JSON_RESULT_ERROR, noItem.getResultCode());
		assertEquals("ITEM_NOT_FOUND", noItem.getJsonResultCode());
		assertEquals("No item I9", noItem.getResponseData().getErrorDetail());
		// Unpaid, a completion is refused on the path without parseData, and no coins are added.
		final ApiResponse unpaid = ApiRunner.completeV3PurchaseCoinPurchase(c, "T", 5, "U1", "120", "G", "30", "N", true);
		assertEquals(ResultCode.JSON_RESULT_ERROR, unpaid.getResultCode());
		assertEquals("NOT_PAID", unpaid.getJsonResultCode());
		// The reset cleared T's balance, and a missing balance is answered as "0".
		assertEquals("0", ((UserCoinBalanceParser) ApiRunner.getUserCoinBalance(c, "T").getResponseData())
				.getCoinBalance());

		// answerNext covers only the next request. A 200 with a body that is not JSON gives
		// JSON_ERROR_OTHERS and keeps the raw body.
		server.answerNext(200, "Service maintenance");
		final ApiResponse badJson = ApiRunner.getUserCoinBalance(c, "T");
		assertEquals(ResultCode.JSON_ERROR_OTHERS, badJson.getResultCode());
		assertEquals("Service maintenance", badJson.getResponseBody());
		// A cut-off XML body fails the XML calls with XML_PARSE_ERROR; here a null payment id is
		// still sent.
		server.answerNext(200, "<itemPaymentHistory><payment");
		assertEquals(ResultCode.XML_PARSE_ERROR,
				ApiRunner.getItemPaymentHistory(c, "T", "I1", null, true).getResultCode());
	}

	@Test
	public void httpAnswersMapToResultCodes() {
		// A status of -1 makes the server close the connection unanswered, which maps to
		// NETWORK_NOT_CONNECTED with status -1.
		final int[] status = { 404, 503, 302, -1 };
		final ResultCode[] expected = { ResultCode.HTTP_CLIENT_ERROR, ResultCode.HTTP_SERVER_ERROR,
				ResultCode.HTTP_OTHER_RESPONSE_CODE, ResultCode.NETWORK_NOT_CONNECTED };
		for (int i = 0; i < status.length; i++) {
			// The answer is queued twice per status because each applies to one request: first a
			// JSON call, then an XML one.
			server.answerNext(status[i], "x");
			final ApiResponse json = ApiRunner.getItemPaymentId(c, "T", "I1");
			assertEquals(expected[i], json.getResultCode());
			assertEquals(status[i], json.getHttpStatus());
			// The response also names which API it came from.
			assertEquals(ApiRequestType.ITEM_GET_PAYMENT_ID, json.getApiName());
			server.answerNext(status[i], "x");
			assertEquals(expected[i], ApiRunner.isItemPurchased(c, "T", "I1").getResultCode());
		}
	}

	@Test
	public void callsThatCannotBeSentAreNotSent() {
		// A null token and an empty item id are refused before the network is touched; the network
		// is removed only after them.
		assertEquals(ResultCode.ACCESS_TOKEN_ERROR, ApiRunner.getUserCoinBalance(c, null).getResultCode());
		assertEquals(ResultCode.PARAMETER_ERROR, ApiRunner.getItemInfo(c, "T", "").getResultCode());
		// With no active network, both the JSON and the XML call fail with status -1.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		final ApiResponse offline = ApiRunner.getItemList(c, "T");
		assertEquals(ResultCode.NETWORK_NOT_CONNECTED, offline.getResultCode());
		assertEquals(-1, offline.getHttpStatus());
		assertEquals(ResultCode.NETWORK_NOT_CONNECTED, ApiRunner.isItemPurchased(c, "T", "I1").getResultCode());
		// An empty request log proves none of the four calls reached the server.
		assertTrue(server.requests.isEmpty());
	}
}
