/*
 * Maps each call to its dotted API name, which toString() returns; name() still yields the
 * constant identifier, so code needing the API path must use toString() or string concatenation.
 */
package com.norratro.webapi;

/**
 * The web API calls, each named by its path under game/1.0.0/api/.
 */
public enum ApiRequestType {
	ITEM_GET_LSIT("item.getList"),
	COIN_PURCHASE_COMPLETE("coin.purchaseComplete"),
	V3_COIN_PURCHASE_COMPLETE("v3.coin.purchaseComplete"),
	V3_PURCHASE_COIN_PURCHASE_COMPLETE("v3.purchase.coinPurchaseComplete"),
	ITEM_GET_INFO("item.getInfo"),
	V3_PURCHASE_ITEM_COIN_PURCHASE_COMPLETE("v3.purchase.itemCoinPurchaseComplete"),
	PURCHASE_ITEM_COIN_PURCHASE_COMPLETE("purchase.itemCoinPurchaseComplete"),
	PURCHASE_ITEM_PURCHASE_COMPLETE("purchase.itemPurchaseComplete"),
	V3_PURCHASE_REGIST_PURCHASE_INFO("v3.purchase.registPurchaseInfo"),
	V3_PURCHASE_GET_INAPP_KEY("v3.purchase.getInAppKey"),
	ITEM_GET_ITEM_PAYMENT_HISTORY("item.getItemPaymentHistory"),
	USER_GET_COIN_BALANCE("user.getCoinBalance"),
	PURCHASE_COIN_PURCHASE_START("purchase.coinPurchaseStart"),
	COIN_GET_LIST("coin.getList"),
	PURCHASE_GET_OPTIONS("purchase.getOptions"),
	ITEM_GET_PAYMENT_ID("item.getPaymentId"),
	ITEM_IS_PURCHASED("item.isPurchased");

	private final String apiName;

	ApiRequestType(String apiName) {
		this.apiName = apiName;
	}

	/**
	 * Concatenation and String.valueOf therefore give "item.getList", not "ITEM_GET_LSIT".
	 */
	@Override
	public String toString() {
		return apiName;
	}
}
