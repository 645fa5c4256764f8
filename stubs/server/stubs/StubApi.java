package stubs;

import java.util.Map;

/**
 * The stand-in server's web API (game/1.0.0/api/): JSON answers, XML for the payment history and
 * is-purchased calls. A payment or coin purchase completes only when markPaid() has marked it.
 */
final class StubApi {
	private static String ok(String data) {
		return "{\"stat\":\"ok\"" + data + "}";
	}

	private static String ng(String code, String message) {
		return "{\"stat\":\"ng\",\"error\":{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}}";
	}

	/** Takes the paid mark of the token and item (or coin unit), if there is one. */
	private static boolean takePaid(StubServer s, String token, String itemCode) {
		return s.paid.remove(token + " " + itemCode);
	}

	static String answer(StubServer s, String api, Map<String, String> p) {
		final String token = p.get("accessToken");
		final String itemCode = p.get("itemId");
		final StubServer.Item item = itemCode == null ? null : s.items.get(itemCode);
		final Integer balance = s.balances.get(token);
		switch (api) {
		case "item.getList": {
			final StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, StubServer.Item> e : s.items.entrySet()) {
				sb.append(sb.length() == 0 ? "" : ",").append("{\"itemCode\":\"").append(e.getKey())
						.append("\",\"name\":\"").append(e.getValue().name).append("\"}");
			}
			return ok(",\"items\":[" + sb + "]");
		}
		case "item.getInfo":
			if (item == null) {
				return ng("ITEM_NOT_FOUND", "No item " + itemCode);
			}
			return ok(",\"item\":{\"itemId\":" + item.itemId + ",\"name\":\"" + item.name + "\",\"coinQuantity\":\""
					+ item.coinQuantity + "\",\"option5\":\"" + item.option5 + "\"}");
		case "purchase.coinPurchaseStart":
			return item == null ? ng("ITEM_NOT_FOUND", "No item " + itemCode)
					: ok(",\"purchaseStep\":" + item.purchaseStep);
		case "item.getPaymentId": {
			if (item == null) {
				return ng("ITEM_NOT_FOUND", "No item " + itemCode);
			}
			final String paymentId = "PAY-" + (s.payments.size() + 1);
			s.payments.put(paymentId, new StubServer.Payment(token, itemCode));
			return ok(",\"paymentId\":\"" + paymentId + "\"");
		}
		case "purchase.itemPurchaseComplete": {
			final StubServer.Payment payment = s.payments.get(p.get("purchaseTransactionId"));
			if (payment == null || !payment.token.equals(token) || !payment.itemCode.equals(p.get("unitId"))) {
				return ng("PAYMENT_NOT_FOUND", "No such payment");
			}
			if (!takePaid(s, token, payment.itemCode)) {
				return ng("NOT_PAID", "The payment has not been made");
			}
			payment.purchased = true;
			return ok("");
		}
		case "purchase.itemCoinPurchaseComplete":
		case "v3.purchase.itemCoinPurchaseComplete":
			return takePaid(s, token, itemCode) ? ok("") : ng("NOT_PAID", "The payment has not been made");
		case "coin.purchaseComplete":
		case "v3.coin.purchaseComplete":
		case "v3.purchase.coinPurchaseComplete":
			if (!takePaid(s, token, p.get("unitId"))) {
				return ng("NOT_PAID", "The payment has not been made");
			}
			s.balances.put(token, (balance == null ? 0 : balance) + parseInt(p.get("gameCoinValue")));
			return ok("");
		case "user.getCoinBalance":
			return ok(",\"coinBalance\":\"" + (balance == null ? 0 : balance) + "\"");
		case "coin.getList":
			return ok(",\"coins\":[{\"unitId\":\"" + p.get("unitId") + "\",\"coinQuantity\":\"100\"}]");
		case "purchase.getOptions":
			return ok(",\"payments\":[\"1\",\"4\"]");
		case "v3.purchase.getInAppKey":
			return ok(",\"inAppKey\":\"key-" + p.get("unitId") + "\"");
		case "v3.purchase.registPurchaseInfo":
		case "v3.purchase.consumePurchaseError":
			return ok(",\"orderId\":\"" + p.get("orderId") + "\"");
		case "item.getItemPaymentHistory": {
			final StringBuilder sb = new StringBuilder("<itemPaymentHistory>");
			for (Map.Entry<String, StubServer.Payment> e : s.payments.entrySet()) {
				if (e.getValue().token.equals(token) && e.getValue().itemCode.equals(itemCode)) {
					sb.append("<payment paymentId=\"").append(e.getKey()).append("\" purchased=\"")
							.append(e.getValue().purchased).append("\" quantity=\"1\"/>");
				}
			}
			return sb.append("</itemPaymentHistory>").toString();
		}
		case "item.isPurchased": {
			boolean purchased = false;
			for (StubServer.Payment payment : s.payments.values()) {
				purchased |= payment.purchased && payment.token.equals(token) && payment.itemCode.equals(itemCode);
			}
			return "<isPurchased>" + purchased + "</isPurchased>";
		}
		default:
			return null;
		}
	}

	private static int parseInt(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
