/*
 * Wraps each server API call in one static method that returns a filled-in response object rather
 * than throwing on JSON or HTTP failures. Every public method follows the same path. It builds a
 * request for an endpoint under the base URL that ServerConfig returns for index 2, then tags an
 * ApiResponse or XmlApiResponse with its request type and RESULT_OK. If isNetworkAvailable fails
 * it returns NETWORK_NOT_CONNECTED without sending anything. Otherwise it calls execute, copies
 * the HTTP status, and either parses the body or turns the failure into a ResultCode through
 * mapResponseError. Every public method is static synchronized, so only one of them runs at a time
 * across all threads.
 */
package com.norratro.webapi;

import android.content.Context;
import android.net.ConnectivityManager;

import com.norratro.config.ServerConfig;
import com.norratro.purchase.AmazonPurchaseActivity;
import com.norratro.utils.android.AppLog;
import com.norratro.utils.service.ClientInfo;

import org.json.JSONException;

/**
 * No fields are declared, so nothing is kept here between calls. The only state the methods share
 * is the class lock taken by every synchronized method.
 */
public final class ApiRunner {

	/**
	 * アイテム一覧を取得します.
	 * 
	 * @param context コンテキスト
	 * @param userToken ユーザートークン
	 * @return レスポンス
	 */
	public static synchronized ApiResponse getItemList(final Context context, final String userToken) {

		// 購入機能
		AmazonPurchaseActivity.prepare();

		// The endpoint path is joined to the base URL by plain string concatenation with no
		// separator added, so getBaseUrl(2) has to return a value ending in a slash. The request
		// object is built before the connectivity check and is dropped unsent when the device is
		// offline.
		ItemGetListRequest request = new ItemGetListRequest(context, ServerConfig.getInstance()
				.getBaseUrl(2) + "game/1.0.0/api/item.getList", userToken);

		ApiResponse response = new ApiResponse();

		// Tagging the response with its request type lets code that receives responses from
		// several of these calls branch on getRequestType.
		ApiRequestType requestType = ApiRequestType.ITEM_GET_LSIT;

		AppLog.trace("getWebApiRequestType() ret:" + requestType);

		response.setRequestType(requestType);

		// RESULT_OK is the starting value, and later steps only overwrite it on a failure path, so
		// a response whose body parses and reports success keeps it.
		response.setResultCode(ResultCode.RESULT_OK);

		// The offline check comes first: when isNetworkAvailable is false, execute is never
		// called, the result is NETWORK_NOT_CONNECTED, and neither an HTTP status nor a body is
		// stored on the response.
		if (!isNetworkAvailable(context)) {

			response.setResultCode(ResultCode.NETWORK_NOT_CONNECTED);

			AppLog.debug("runItemGetList(): result code= " + response.getResultCode());

		} else {

			// execute yields a ResponseCode that classifies the outcome, while the raw HTTP status
			// is read separately from the request right after.
			ResponseCode responseCode = request.execute();

			// The status must be copied before the switch because mapResponseError reads it back
			// from the response, and a value of -1 there changes HTTP_OTHER_RESPONSE_CODE into
			// NETWORK_NOT_CONNECTED.
			response.setHttpResponseCode(request.getHttpResponseCode());

			AppLog.debug("runItemGetList(): http response code= " + response.getHttpResponseCode());

			switch (responseCode) {
			case RESULT_OK:
				// The body is stored before any parsing, so it stays readable on the response even
				// when the parser rejects it or throws.
				response.setResponseBody(request.getResponseBody());

				try {

					AppLog.debug("runItemGetList(): " + response.getResponseBody());
					
					// If this constructor throws JSONException, setParser is never reached and the
					// response has no parser, only JSON_ERROR_OTHERS. A JSONException from
					// isSuccess or parseData comes after setParser, so in that case the parser
					// stays attached.
					ItemGetListParser responseParser = new ItemGetListParser(
							response.getResponseBody());

					response.setParser(responseParser);

					// parseData runs only when isSuccess returns true. A false result instead
					// yields JSON_RESULT_ERROR and copies the parser's error onto the response, so
					// a server-side failure never reaches parseData.
					if (response.getParser().isSuccess()) {
						
						response.getParser().parseData();
					} else {

						response.setResultCode(ResultCode.JSON_RESULT_ERROR);
						response.setError(response.getParser().getError());
					}
				} catch (JSONException e) {
					response.setResultCode(ResultCode.JSON_ERROR_OTHERS);
				}
				break;

			// These five codes share one path: mapResponseError turns each into the ResultCode of
			// the same name, except HTTP_OTHER_RESPONSE_CODE with status -1. No body is stored on
			// these paths.
			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case PARAMETER_ERROR:
			case ACCESS_TOKEN_ERROR:

				mapResponseError(responseCode, response);
				break;

			// Any other ResponseCode ends as OTHER_ERROR, and as on the error paths, the body is
			// not copied.
			default:
				response.setResultCode(ResultCode.OTHER_ERROR);
				break;
			}

			// This log line runs on every online path, after the switch has settled the result
			// code.
			AppLog.debug("runItemGetList(): result code= " + response.getResultCode());
		}

		// JSON failures come back as result codes rather than exceptions, so callers must check
		// getResultCode before relying on the parser or the error.
		return response;
	}

	/**
	 * 購入を完了します.
	 * 
	 * @param context コンテキスト
	 * @param userToken ユーザートークン
	 * @param purchaseId 購入ID
	 * @param purchaseTransactionId 購入履歴のユニークID
	 * @param signature 購入時に得られるシグネチャ
	 * @param signedData 購入時に得られるシグネチャデータ
	 * @param unitId ユニット識別子
	 * @param gameCoin ゲームコイン情報
	 * @return レスポンス
	 */
	public static synchronized ApiResponse completeCoinPurchase(
			final Context context, final String userToken,
			final int purchaseId, final String purchaseTransactionId,
			final String signature, final String signedData,
			final String unitId, final String gameCoin) {
		
		// Every billing field given to the method goes into the request constructor as is. None is
		// checked for null or empty here, and purchaseId is the only numeric one.
		CoinPurchaseCompleteRequest request = new CoinPurchaseCompleteRequest(
				context, ServerConfig.getInstance().getBaseUrl(2)
						+ "game/1.0.0/api/coin.purchaseComplete",
				userToken, purchaseId, purchaseTransactionId, signature,
				signedData, unitId, gameCoin);

		ApiResponse response = new ApiResponse();

		ApiRequestType requestType = ApiRequestType.COIN_PURCHASE_COMPLETE;

		AppLog.trace("getWebApiRequestType() ret:" + requestType);

		response.setRequestType(requestType);

		response.setResultCode(ResultCode.RESULT_OK);

		// When offline, the request built above holds the purchase data but is never executed, so
		// the completion is not sent and only NETWORK_NOT_CONNECTED tells the caller so.
		if (!isNetworkAvailable(context)) {

			response.setResultCode(ResultCode.NETWORK_NOT_CONNECTED);

			AppLog.debug("runCoinPurchaseComplete(): result code= " + response.getResultCode());

		} else {

			// Only here does the purchase data go out; every step before this one works locally.
			ResponseCode responseCode = request.execute();

			response.setHttpResponseCode(request.getHttpResponseCode());

			AppLog.debug("runCoinPurchaseComplete(): http response code= "
					+ response.getHttpResponseCode());

			switch (responseCode) {
			case RESULT_OK:
				response.setResponseBody(request.getResponseBody());

				try {

					AppLog.debug("runCoinPurchaseComplete(): " + response.getResponseBody());

					// Unlike getItemList, no parseData call follows here: the parser is built,
					// attached and asked isSuccess, and that is all the parsing this method
					// performs.
					CoinPurchaseCompleteParser responseParser = new CoinPurchaseCompleteParser(
							response.getResponseBody());

					response.setParser(responseParser);

					// Only the failure branch acts; a body that reports success leaves RESULT_OK
					// and the parser as built.
					if (!response.getParser().isSuccess()) {

						response.setResultCode(ResultCode.JSON_RESULT_ERROR);
						response.setError(response.getParser().getError());
					}
				} catch (JSONException e) {
					response.setResultCode(ResultCode.JSON_ERROR_OTHERS);
				}
				break;

			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case PARAMETER_ERROR:
			case ACCESS_TOKEN_ERROR:

				// Errors in the completion call go through the same mapping as the read calls. For
				// example, HTTP_SERVER_ERROR from execute becomes ResultCode.HTTP_SERVER_ERROR,
				// and the raw status stays readable from the response.
				mapResponseError(responseCode, response);
				break;

			default:
				response.setResultCode(ResultCode.OTHER_ERROR);
				break;

			}

			AppLog.debug("runCoinPurchaseComplete(): result code= "
					+ response.getResultCode());
		}

		return response;
	}
	
	/**
	 * 購入を完了します (バージョン 3 用)
	 * 
	 * @param context コンテキスト
	 * @param userToken ユーザートークン
	 * @param purchaseId 購入ID
	 * @param purchaseTransactionId 購入履歴のユニークID
	 * @param signature 購入時に得られるシグネチャ
	 * @param signedData 購入時に得られるシグネチャデータ
	 * @param unitId ユニット識別子
	 * @param gameCoin ゲームコイン情報
	 * @param currentPurchaseItemId 購入アイテムID
	 * @return レスポンス
	 */
	public static synchronized ApiResponse completeV3CoinPurchase(
			final Context context, final String userToken,
			final int purchaseId, final String purchaseTransactionId,
			final String signature, final String signedData,
			final String unitId, final String gameCoin,
			final String currentPurchaseItemId) {
		
		// Same flow as completeCoinPurchase, but against the v3 endpoint and with
		// currentPurchaseItemId as an extra constructor argument.
		V3CoinPurchaseCompleteRequest request = new V3CoinPurchaseCompleteRequest(
				context, ServerConfig.getInstance().getBaseUrl(2)
						+ "game/1.0.0/api/v3.coin.purchaseComplete",
				userToken, purchaseId, purchaseTransactionId, signature,
				signedData, unitId, gameCoin, currentPurchaseItemId);

		ApiResponse response = new ApiResponse();

		ApiRequestType requestType = ApiRequestType.V3_COIN_PURCHASE_COMPLETE;

		AppLog.trace("getWebApiRequestType() ret:" + requestType);

		response.setRequestType(requestType);

		response.setResultCode(ResultCode.RESULT_OK);

		// Offline callers get NETWORK_NOT_CONNECTED and an HTTP status that was never set, since
		// execute is skipped.
		if (!isNetworkAvailable(context)) {

			response.setResultCode(ResultCode.NETWORK_NOT_CONNECTED);

			AppLog.debug("runCoinPurchaseComplete(): result code= " + response.getResultCode());

		} else {

			ResponseCode responseCode = request.execute();

			response.setHttpResponseCode(request.getHttpResponseCode());

			AppLog.debug("runV3CoinPurchaseComplete(): http response code= "
					+ response.getHttpResponseCode());

			switch (responseCode) {
			case RESULT_OK:
				response.setResponseBody(request.getResponseBody());

				try {

					AppLog.debug("runV3CoinPurchaseComplete(): " + response.getResponseBody());

					// As in completeCoinPurchase, the parser is only checked for success and
					// parseData is not called, so a JSONException can come only from this
					// constructor or from isSuccess.
					V3CoinPurchaseCompleteParser responseParser = new V3CoinPurchaseCompleteParser(
							response.getResponseBody());

					response.setParser(responseParser);

					if (!response.getParser().isSuccess()) {

						response.setResultCode(ResultCode.JSON_RESULT_ERROR);
						response.setError(response.getParser().getError());
					}
				} catch (JSONException e) {
					response.setResultCode(ResultCode.JSON_ERROR_OTHERS);
				}
				break;

			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case PARAMETER_ERROR:
			case ACCESS_TOKEN_ERROR:

				mapResponseError(responseCode, response);
				break;

			default:
				response.setResultCode(ResultCode.OTHER_ERROR);
				break;

			}

			AppLog.debug("runV3CoinPurchaseComplete(): result code= "
					+ response.getResultCode());
		}

		return response;
	}
	
	/**
	 * コイン購入を完了します (バージョン 3 用)
	 * 
	 * @param context コンテキスト
	 * @param userToken ユーザートークン
	 * @param purchaseId 購入ID
	 * @param unitId ユニット識別子
	 * @param price 価格
	 * @param gameCoin ゲームコイン情報
	 * @param gameCoinValue ゲームコイン情報の数値
	 * @param nonce ノンス
	 * @param usePost POST で送信するか否か
	 * @return レスポンス
	 */
	public static synchronized ApiResponse completeV3PurchaseCoinPurchase(
			final Context context, final String userToken,
			final int purchaseId, final String unitId, final String price,
			final String gameCoin, final String gameCoinValue, 
			final String nonce, final boolean usePost) {
		
		// Only the identifying fields and price go through the constructor; the coin data, nonce
		// and POST choice are applied through the setters below.
		V3PurchaseCoinPurchaseCompleteRequest request = new V3PurchaseCoinPurchaseCompleteRequest(
				context, ServerConfig.getInstance().getBaseUrl(2)
						+ "game/1.0.0/api/v3.purchase.coinPurchaseComplete",
				userToken, purchaseId, unitId, price);

		// These setters have to run before execute further down, since execute sends the request.
		// gameCoin and gameCoinValue are passed on even when null or empty, unlike in
		// completeV3PurchaseItemCoinPurchase, which skips such values.
		request.setGameCoin(gameCoin);
		// Here the caller decides usePost. getItemPaymentHistory, getItemPaymentId,
		// isItemPurchased and the item purchase completions force true instead.
		request.setUsePost(usePost);
		request.setGameCoinValue(gameCoinValue);
		request.setNonce(nonce);

		ApiResponse response = new ApiResponse();

		ApiRequestType requestType = ApiRequestType.V3_PURCHASE_COIN_PURCHASE_COMPLETE;

		AppLog.trace("getWebApiRequestType() ret:" + requestType);

		response.setRequestType(requestType);

		response.setResultCode(ResultCode.RESULT_OK);

		// With no connection, the setters above have still run, but the configured request is
		// discarded without being sent.
		if (!isNetworkAvailable(context)) {

			response.setResultCode(ResultCode.NETWORK_NOT_CONNECTED);

			AppLog.debug("runV3PurchaseCoinPurchaseComplete(): result code= " + response.getResultCode());

		} else {

			ResponseCode responseCode = request.execute();

			response.setHttpResponseCode(request.getHttpResponseCode());

			AppLog.debug("runV3PurchaseCoinPurchaseComplete(): http response code= "
					+ response.getHttpResponseCode());

			switch (responseCode) {
			case RESULT_OK:
				response.setResponseBody(request.getResponseBody());

				try {

					AppLog.debug("runV3PurchaseCoinPurchaseComplete(): " + response.getResponseBody());

					// This parser is only asked isSuccess; no parseData step follows for this
					// call.
					V3PurchaseCoinPurchaseCompleteParser responseParser = new V3PurchaseCoinPurchaseCompleteParser(
							response.getResponseBody());

					response.setParser(responseParser);

					if (!response.getParser().isSuccess()) {

						response.setResultCode(ResultCode.JSON_RESULT_ERROR);
						response.setError(response.getParser().getError());
					}
				} catch (JSONException e) {
					response.setResultCode(ResultCode.JSON_ERROR_OTHERS);
				}
				break;

			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case PARAMETER_ERROR:
			case ACCESS_TOKEN_ERROR:

				mapResponseError(responseCode, response);
				break;

			default:
				response.setResultCode(ResultCode.OTHER_ERROR);
				break;

			}

			AppLog.debug("runPurchaseCoinPurchaseComplete(): result code= "
					+ response.getResultCode());
		}

		return response;
	}
	
	/**
	 * アイテムの詳細情報を取得します.
	 * 
	 * @param context コンテキスト
	 * @param userToken ユーザートークン
	 * @param itemId アイテムID
	 * @return レスポンス
	 */
	public static synchronized ApiResponse getItemInfo(final Context context, final String userToken,
			final String itemId) {
		
		// itemId is passed to the request without any check, and setUsePost is not called, so the
		// request class decides how it is sent.
		ItemGetInfoRequest request = new ItemGetInfoRequest(context, ServerConfig.getInstance()
				.getBaseUrl(2) + "game/1.0.0/api/item.getInfo", userToken, itemId);

		ApiResponse response = new ApiResponse();

		ApiRequestType requestType = ApiRequestType.ITEM_GET_INFO;

		AppLog.trace("getWebApiRequestType() ret:" + requestType);

		response.setRequestType(requestType);

		response.setResultCode(ResultCode.RESULT_OK);

		if (!isNetworkAvailable(context)) {

			response.setResultCode(ResultCode.NETWORK_NOT_CONNECTED);

			AppLog.debug("runItemGetInfo(): result code= " + response.getResultCode());

		} else {

			ResponseCode responseCode = request.execute();

			response.setHttpResponseCode(request.getHttpResponseCode());

			AppLog.debug("runItemGetInfo(): http response code= " + response.getHttpResponseCode());

			switch (responseCode) {
			case RESULT_OK:
				response.setResponseBody(request.getResponseBody());

				try {

					AppLog.debug("runItemGetInfo(): " + response.getResponseBody());
					
					ItemGetInfoParser responseParser = new ItemGetInfoParser(
							response.getResponseBody());

					response.setParser(responseParser);

					// Success leads to parseData, which can itself throw JSONException after the
					// parser is already attached. The catch below then reports JSON_ERROR_OTHERS
					// while the parser stays on the response.
					if (response.getParser().isSuccess()) {
						
						response.getParser().parseData();
					} else {

						response.setResultCode(ResultCode.JSON_RESULT_ERROR);
						response.setError(response.getParser().getError());
					}

				} catch (JSONException e) {
					// One catch covers the parser constructor, isSuccess and parseData alike, and
					// the result code does not record which of them threw.
					response.setResultCode(ResultCode.JSON_ERROR_OTHERS);
				}
				break;

			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case PARAMETER_ERROR:
			case ACCESS_TOKEN_ERROR:

				mapResponseError(responseCode, response);
				break;

			default:
				response.setResultCode(ResultCode.OTHER_ERROR);
				break;
			}

			AppLog.debug("runItemGetInfo(): result code= " + response.getResultCode());
		}

		return response;
	}
	
	/**
	 * アイテムのコイン購入を完了します (バージョン 3 用)
	 * 
	 * @param context コンテキスト
	 * @param userToken ユーザートークン
	 * @param itemId アイテムＩＤ
	 * @param purchaseId 購入ID
	 * @param purchaseTransactionId 購入履歴のユニークID
	 * @param signature 購入時に得られるシグネチャ
	 * @param signedData 購入時に得られるシグネチャデータ
	 * @param gameCoin ゲームコイン情報、空なら送信しません
	 * @param gameCoinValue ゲームコイン情報の数値、空なら個別に設定しません
	 * @param currentPurchaseItemId 購入アイテムID
	 * @param isSandbox サンドボックスか否か
	 * @return レスポンス
	 */
	public static synchronized ApiResponse completeV3PurchaseItemCoinPurchase(
			final Context context, final String userToken,
			final String itemId, final int purchaseId, 
			final String purchaseTransactionId,
			final String signature, final String signedData,
			final String gameCoin, final String gameCoinValue,
			final String currentPurchaseItemId, final boolean isSandbox) {
		
		// gameCoinValue already goes to the constructor here and may be set a second time through
		// the setter below. currentPurchaseItemId is passed only here.
		V3PurchaseItemCoinPurchaseCompleteRequest request = new V3PurchaseItemCoinPurchaseCompleteRequest(
				context, ServerConfig.getInstance().getBaseUrl(2)
						+ "game/1.0.0/api/v3.purchase.itemCoinPurchaseComplete",
				userToken, itemId, purchaseId, purchaseTransactionId, signature,
				signedData, gameCoinValue, currentPurchaseItemId);

		// POST is forced regardless of input, while the sandbox flag comes from the caller.
		request.setUsePost(true);
		request.setSandbox(isSandbox);

		// Null and empty strings both skip the setter: a gameCoin of "" or null leaves setGameCoin
		// uncalled, while a value such as "100" is set. The length check is evaluated only after
		// the null check, so a null never reaches length().
		if (gameCoin != null && gameCoin.length() != 0) {
			request.setGameCoin(gameCoin);
		}

		// gameCoinValue follows the same null-or-empty rule. A non-empty value is therefore handed
		// to the request twice, once via the constructor and once via this setter.
		if (gameCoinValue != null && gameCoinValue.length() != 0) {
			request.setGameCoinValue(gameCoinValue);
		}

		ApiResponse response = new ApiResponse();

		ApiRequestType requestType = ApiRequestType.V3_PURCHASE_ITEM_COIN_PURCHASE_COMPLETE;

		AppLog.trace("getWebApiRequestType() ret:" + requestType);

		response.setRequestType(requestType);

		response.setResultCode(ResultCode.RESULT_OK);

		if (!isNetworkAvailable(context)) {

			response.setResultCode(ResultCode.NETWORK_NOT_CONNECTED);

			AppLog.debug("runV3PurchaseItemCoinPurchaseComplete(): result code= " + response.getResultCode());

		} else {

			ResponseCode responseCode = request.execute();

			response.setHttpResponseCode(request.getHttpResponseCode());

			AppLog.debug("runV3PurchaseItemCoinPurchaseComplete(): http response code= "
					+ response.getHttpResponseCode());

			switch (responseCode) {
			case RESULT_OK:
				response.setResponseBody(request.getResponseBody());

				try {

					AppLog.debug("runV3PurchaseItemCoinPurchaseComplete(): " + response.getResponseBody());

					// This parser also receives purchaseTransactionId, so besides the body it has
					// the transaction id the caller passed in. No parseData call follows.
					V3PurchaseItemCoinPurchaseCompleteParser responseParser = new V3PurchaseItemCoinPurchaseCompleteParser(
							response.getResponseBody(), purchaseTransactionId);

					response.setParser(responseParser);

					if (!response.getParser().isSuccess()) {

						response.setResultCode(ResultCode.JSON_RESULT_ERROR);
						response.setError(response.getParser().getError());
					}
				} catch (JSONException e) {
					// A JSONException here, whether from the two-argument constructor or from
					// isSuccess, yields JSON_ERROR_OTHERS.
					response.setResultCode(ResultCode.JSON_ERROR_OTHERS);
				}
				break;

			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case PARAMETER_ERROR:
			case ACCESS_TOKEN_ERROR:

				mapResponseError(responseCode, response);
				break;

			default:
				response.setResultCode(ResultCode.OTHER_ERROR);
				break;

			}

			AppLog.debug("runV3PurchaseItemCoinPurchaseComplete(): result code= "
					+ response.getResultCode());
		}

		return response;
	}
	
	/**
	 * アイテムのコイン購入を完了します.
	 * 
	 * @param context コンテキスト
	 * @param userToken ユーザートークン
	 * @param itemId アイテムＩＤ
	 * @param purchaseId 購入ID
	 * @param purchaseTransactionId 購入履歴のユニークID
	 * @param signature 購入時に得られるシグネチャ
	 * @param signedData 購入時に得られるシグネチャデータ
	 * @param gameCoin ゲームコイン情報、空なら送信しません
	 * @param gameCoinValue ゲームコイン情報の数値、空なら送信しません
	 * @param isSandbox 使用されません
	 * @return レスポンス
	 */
	public static synchronized ApiResponse completePurchaseItemCoinPurchase(
			final Context context, final String userToken,
			final String itemId, final int purchaseId, final String purchaseTransactionId,
			final String signature, final String signedData,
			final String gameCoin, final String gameCoinValue, final boolean isSandbox) {
		
		// In this non-v3 item coin completion, the constructor takes no gameCoinValue and no
		// currentPurchaseItemId, so gameCoinValue can only reach the request through the setter
		// below.
		PurchaseItemCoinPurchaseCompleteRequest request = new PurchaseItemCoinPurchaseCompleteRequest(
				context, ServerConfig.getInstance().getBaseUrl(2) + "game/1.0.0/api/purchase.itemCoinPurchaseComplete",
				userToken, itemId, purchaseId, purchaseTransactionId, signature, signedData);

		// POST and the sandbox setting are both fixed to true before the optional coin fields are
		// applied.
		request.setUsePost(true);
		request.setSandbox(true);

		// gameCoin and gameCoinValue follow the null-or-empty rule of
		// completeV3PurchaseItemCoinPurchase; for example, an empty gameCoinValue means
		// setGameCoinValue is never called.
		if (gameCoin != null && gameCoin.length() != 0) {
			request.setGameCoin(gameCoin);
		}

		if (gameCoinValue != null && gameCoinValue.length() != 0) {
			request.setGameCoinValue(gameCoinValue);
		}

		ApiResponse response = new ApiResponse();

		ApiRequestType requestType = ApiRequestType.PURCHASE_ITEM_COIN_PURCHASE_COMPLETE;

		AppLog.trace("getWebApiRequestType() ret:" + requestType);

		response.setRequestType(requestType);

		response.setResultCode(ResultCode.RESULT_OK);

		if (!isNetworkAvailable(context)) {

			response.setResultCode(ResultCode.NETWORK_NOT_CONNECTED);

			AppLog.debug("runPurchaseItemCoinPurchaseComplete(): result code= " + response.getResultCode());

		} else {

			ResponseCode responseCode = request.execute();

			response.setHttpResponseCode(request.getHttpResponseCode());

			AppLog.debug("runPurchaseItemCoinPurchaseComplete(): http response code= "
					+ response.getHttpResponseCode());

			switch (responseCode) {
			case RESULT_OK:
				response.setResponseBody(request.getResponseBody());

				try {

					AppLog.debug("runPurchaseItemCoinPurchaseComplete(): " + response.getResponseBody());

					// Only the body goes to this parser, unlike the v3 variant that also passes
					// the transaction id. Success is checked, but parseData is not called.
					PurchaseItemCoinPurchaseCompleteParser responseParser = new PurchaseItemCoinPurchaseCompleteParser(
							response.getResponseBody());

					response.setParser(responseParser);

					if (!response.getParser().isSuccess()) {

						response.setResultCode(ResultCode.JSON_RESULT_ERROR);
						response.setError(response.getParser().getError());
					}
				} catch (JSONException e) {
					response.setResultCode(ResultCode.JSON_ERROR_OTHERS);
				}
				break;

			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case PARAMETER_ERROR:
			case ACCESS_TOKEN_ERROR:

				mapResponseError(responseCode, response);
				break;

			default:
				response.setResultCode(ResultCode.OTHER_ERROR);
				break;

			}

			AppLog.debug("runPurchaseItemCoinPurchaseComplete(): result code= "
					+ response.getResultCode());
		}

		return response;
	}
	
	/**
	 * アイテム購入を完了します.
	 * 
	 * @param context コンテキスト
	 * @param userToken ユーザートークン
	 * @param unitId ユニット識別子
	 * @param purchaseTransactionId 購入履歴のユニークＩＤ
	 * @param isSandbox サンドボックスか否か
	 * @return レスポンス
	 */
	public static synchronized ApiResponse completePurchaseItemPurchase(
			final Context context, final String userToken,
			final String unitId, final String purchaseTransactionId, final String isSandbox) {
		
		// isSandbox arrives as a String here, not a boolean as in the v3 calls, and is passed to
		// the constructor unchanged.
		PurchaseItemPurchaseCompleteRequest request = new PurchaseItemPurchaseCompleteRequest(
				context, ServerConfig.getInstance().getBaseUrl(2)
						+ "game/1.0.0/api/purchase.itemPurchaseComplete",
				userToken, unitId, purchaseTransactionId, isSandbox);

		// POST is forced, and no coin fields exist for this call.
		request.setUsePost(true);

		ApiResponse response = new ApiResponse();

		ApiRequestType requestType = ApiRequestType.PURCHASE_ITEM_PURCHASE_COMPLETE;

		AppLog.trace("getWebApiRequestType() ret:" + requestType);

		response.setRequestType(requestType);

		response.setResultCode(ResultCode.RESULT_OK);

		if (!isNetworkAvailable(context)) {

			response.setResultCode(ResultCode.NETWORK_NOT_CONNECTED);

			AppLog.debug("runPurchaseItemPurchaseComplete(): result code= " + response.getResultCode());

		} else {

			ResponseCode responseCode = request.execute();

			response.setHttpResponseCode(request.getHttpResponseCode());

			AppLog.debug("runPurchaseItemPurchaseComplete(): http response code= "
					+ response.getHttpResponseCode());

			switch (responseCode) {
			case RESULT_OK:
				response.setResponseBody(request.getResponseBody());

				try {

					AppLog.debug("runPurchaseItemPurchaseComplete(): " + response.getResponseBody());

					PurchaseItemPurchaseCompleteParser responseParser = new PurchaseItemPurchaseCompleteParser(
							response.getResponseBody());

					response.setParser(responseParser);

					// The failure case is tested first here and parseData sits in the else branch;
					// the outcome is the same as in the methods that test success first.
					if (!response.getParser().isSuccess()) {

						response.setResultCode(ResultCode.JSON_RESULT_ERROR);
						response.setError(response.getParser().getError());
					} else {
						
						// parseData is the last step. If it throws, the parser is already attached
						// and the result becomes JSON_ERROR_OTHERS.
						response.getParser().parseData();
					}
				} catch (JSONException e) {
					response.setResultCode(ResultCode.JSON_ERROR_OTHERS);
				}
				break;

			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case PARAMETER_ERROR:
			case ACCESS_TOKEN_ERROR:

				mapResponseError(responseCode, response);
				break;

			default:
				response.setResultCode(ResultCode.OTHER_ERROR);
				break;

			}

			AppLog.debug("runPurchaseItemPurchaseComplete(): result code= "
					+ response.getResultCode());
		}

		return response;
	}
	
	/**
	 * 購入エラーを通知します (バージョン 3 用)
	 * 
	 * @param context コンテキスト
	 * @param userToken ユーザートークン
	 * @param unitId ユニット識別子
	 * @param price 価格
	 * @param currency 通貨
	 * @param orderId 注文ID
	 * @param nonce ノンス
	 * @param errorCode エラーコード
	 * @param message メッセージ
	 * @param isSandbox サンドボックスか否か
	 * @return レスポンス
	 */
	public static synchronized ApiResponse consumeV3PurchaseError(
			final Context context, final String userToken,
			final String unitId, final String price, final String currency,
			final String orderId, final String nonce,
			final int errorCode, final String message, final boolean isSandbox) {
		
		// The caller's errorCode and message travel with the order details, nonce and sandbox
		// flag, all through the constructor. No setters follow, so the request class default for
		// POST is kept.
		ConsumeV3PurchaseErrorRequest request = new ConsumeV3PurchaseErrorRequest(
				context, ServerConfig.getInstance().getBaseUrl(2)
						+ "game/1.0.0/api/v3.purchase.consumePurchaseError",
				userToken, unitId, price, currency, orderId, nonce, errorCode, message, isSandbox);

		ApiResponse response = new ApiResponse();

		ApiRequestType requestType = ApiRequestType.V3_PURCHASE_REGIST_PURCHASE_INFO;

		AppLog.trace("getWebApiRequestType() ret:" + requestType);

		response.setRequestType(requestType);

		response.setResultCode(ResultCode.RESULT_OK);

		// An offline device never reports the purchase error to the server; only
		// NETWORK_NOT_CONNECTED comes back.
		if (!isNetworkAvailable(context)) {

			response.setResultCode(ResultCode.NETWORK_NOT_CONNECTED);

			AppLog.debug("runV3PurchaseConsumePurchaseError(): result code= " + response.getResultCode());

		} else {

			ResponseCode responseCode = request.execute();

			response.setHttpResponseCode(request.getHttpResponseCode());

			AppLog.debug("runV3PurchaseConsumePurchaseError(): http response code= "
					+ response.getHttpResponseCode());

			switch (responseCode) {
			case RESULT_OK:
				response.setResponseBody(request.getResponseBody());

				try {

					AppLog.debug("runV3PurchaseConsumePurchaseError(): " + response.getResponseBody());

					ConsumeV3PurchaseErrorParser responseParser = new ConsumeV3PurchaseErrorParser(
							response.getResponseBody());

					response.setParser(responseParser);

					// A successful body is parsed in full with parseData, while a failed one
					// reports JSON_RESULT_ERROR with the parser's error.
					if (response.getParser().isSuccess()) {
						
						response.getParser().parseData();
					} else {

						response.setResultCode(ResultCode.JSON_RESULT_ERROR);
						response.setError(response.getParser().getError());
					}
				} catch (JSONException e) {
					response.setResultCode(ResultCode.JSON_ERROR_OTHERS);
				}
				break;

			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case PARAMETER_ERROR:
			case ACCESS_TOKEN_ERROR:

				mapResponseError(responseCode, response);
				break;

			default:
				response.setResultCode(ResultCode.OTHER_ERROR);
				break;

			}

			AppLog.debug("runV3PurchaseRegistPurchaseInfo(): result code= "
					+ response.getResultCode());
		}

		return response;
	}
	
	/**
	 * 購入情報を通知します (バージョン 3 用)
	 * 
	 * @param context コンテキスト
	 * @param userToken ユーザートークン
	 * @param unitId ユニット識別子
	 * @param price 価格
	 * @param currency 通貨
	 * @param order_id 注文ID
	 * @param nonce ノンス
	 * @param signature シグネチャ
	 * @param isSandbox サンドボックスか否か
	 * @return レスポンス
	 */
	public static synchronized ApiResponse registV3PurchaseInfo(
			final Context context, final String userToken,
			final String unitId, final String price, final String currency,
			final String order_id, final String nonce, final String signature,
			final boolean isSandbox) {
		
		// Order, nonce and signature data and the sandbox flag all go to the constructor with no
		// null or empty checks.
		RegistV3PurchaseInfoRequest request = new RegistV3PurchaseInfoRequest(
				context, ServerConfig.getInstance().getBaseUrl(2)
						+ "game/1.0.0/api/v3.purchase.registPurchaseInfo",
				userToken, unitId, price, currency, order_id, nonce, signature, isSandbox); 

		ApiResponse response = new ApiResponse();

		ApiRequestType requestType = ApiRequestType.V3_PURCHASE_REGIST_PURCHASE_INFO;

		AppLog.trace("getWebApiRequestType() ret:" + requestType);

		response.setRequestType(requestType);

		response.setResultCode(ResultCode.RESULT_OK);

		if (!isNetworkAvailable(context)) {

			response.setResultCode(ResultCode.NETWORK_NOT_CONNECTED);

			AppLog.debug("runV3PurchaseRegistPurchaseInfo(): result code= " + response.getResultCode());

		} else {

			ResponseCode responseCode = request.execute();

			response.setHttpResponseCode(request.getHttpResponseCode());

			AppLog.debug("runV3PurchaseRegistPurchaseInfo(): http response code= "
					+ response.getHttpResponseCode());

			switch (responseCode) {
			case RESULT_OK:
				response.setResponseBody(request.getResponseBody());

				try {

					AppLog.debug("runV3PurchaseRegistPurchaseInfo(): " + response.getResponseBody());

					RegistV3PurchaseInfoParser responseParser = new RegistV3PurchaseInfoParser(
							response.getResponseBody());

					response.setParser(responseParser);

					// On success, parseData runs on the registration response; on failure, the
					// server's error is copied onto the response with JSON_RESULT_ERROR.
					if (response.getParser().isSuccess()) {
						
						response.getParser().parseData();
					} else {

						response.setResultCode(ResultCode.JSON_RESULT_ERROR);
						response.setError(response.getParser().getError());
					}
				} catch (JSONException e) {
					response.setResultCode(ResultCode.JSON_ERROR_OTHERS);
				}
				break;

			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case PARAMETER_ERROR:
			case ACCESS_TOKEN_ERROR:

				mapResponseError(responseCode, response);
				break;

			default:
				response.setResultCode(ResultCode.OTHER_ERROR);
				break;

			}

			AppLog.debug("runV3PurchaseRegistPurchaseInfo(): result code= "
					+ response.getResultCode());
		}

		return response;
	}
	
	/**
	 * アプリキーを取得します (バージョン 3 用)
	 * 
	 * @param context コンテキスト
	 * @param userToken ユーザートークン
	 * @param unitId ユニットID
	 * @param isSandbox サンドボックスか否か
	 * @return レスポンス
	 */
	public static synchronized ApiResponse getV3PurchaseInAppKey(
			final Context context, final String userToken,
			final String unitId, final boolean isSandbox) {
		
		// unitId and isSandbox are passed to the request. setUsePost is not called, so the
		// transport is the request class default.
		V3PurchaseInAppKeyRequest request = new V3PurchaseInAppKeyRequest(context, ServerConfig.getInstance()
				.getBaseUrl(2) + "game/1.0.0/api/v3.purchase.getInAppKey", userToken, unitId, isSandbox);

		ApiResponse response = new ApiResponse();

		ApiRequestType requestType = ApiRequestType.V3_PURCHASE_GET_INAPP_KEY;

		AppLog.trace("getWebApiRequestType() ret:" + requestType);

		response.setRequestType(requestType);

		response.setResultCode(ResultCode.RESULT_OK);

		if (!isNetworkAvailable(context)) {

			response.setResultCode(ResultCode.NETWORK_NOT_CONNECTED);

			AppLog.debug("runV3PurchaseGetAppKey(): result code= " + response.getResultCode());

		} else {

			// execute runs under the class lock, so any other synchronized call in this class
			// waits until this one returns.
			ResponseCode responseCode = request.execute();

			response.setHttpResponseCode(request.getHttpResponseCode());

			AppLog.debug("runV3PurchaseGetAppKey(): http response code= "
					+ response.getHttpResponseCode());

			switch (responseCode) {
			case RESULT_OK:
				response.setResponseBody(request.getResponseBody());

				try {

					AppLog.debug("runV3PurchaseGetAppKey(): " + response.getResponseBody());

					V3PurchaseInAppKeyParser responseParser = new V3PurchaseInAppKeyParser(
							response.getResponseBody());

					response.setParser(responseParser);

					// parseData runs only after success. A JSONException from it still leaves the
					// parser attached, with JSON_ERROR_OTHERS as the result.
					if (response.getParser().isSuccess()) {
						
						response.getParser().parseData();
					} else {

						response.setResultCode(ResultCode.JSON_RESULT_ERROR);
						response.setError(response.getParser().getError());
					}
				} catch (JSONException e) {
					response.setResultCode(ResultCode.JSON_ERROR_OTHERS);
				}
				break;

			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case PARAMETER_ERROR:
			case ACCESS_TOKEN_ERROR:

				mapResponseError(responseCode, response);
				break;

			default:
				response.setResultCode(ResultCode.OTHER_ERROR);
				break;
			}

			AppLog.debug("runV3PurchaseGetAppKey(): result code= " + response.getResultCode());
		}

		return response;
	}

	/**
	 * アイテム購入履歴を取得します.
	 * 
	 * @param context コンテキスト
	 * @param userToken ユーザートークン
	 * @param itemId アイテムＩＤ
	 * @param paymentId 支払いID
	 * @param isSandbox サンドボックスか否か
	 * @return レスポンス. XML でレスポンスの内容が取得できます.
	 */
	public static synchronized XmlApiResponse getItemPaymentHistory(final Context context, final String userToken,
			final String itemId, final String paymentId, final boolean isSandbox) {
		
		// itemId, paymentId and isSandbox go to the constructor. The JSON-based handling above is
		// not used here, since the body is read by an XML parser.
		ItemPaymentHistoryRequest request = new ItemPaymentHistoryRequest(
				context, ServerConfig.getInstance().getBaseUrl(2) + "game/1.0.0/api/item.getItemPaymentHistory",
				userToken, itemId, paymentId, isSandbox);

		request.setUsePost(true);

		// An XmlApiResponse is returned instead of an ApiResponse. There is no isSuccess step and
		// no error copied from the body, so the only failure this method derives from the body is
		// an exception thrown by parse.
		XmlApiResponse response = new XmlApiResponse();

		ApiRequestType requestType = ApiRequestType.ITEM_GET_ITEM_PAYMENT_HISTORY;

		AppLog.trace("getWebApiRequestType() ret:" + requestType);

		response.setRequestType(requestType);

		response.setResultCode(ResultCode.RESULT_OK);

		// The offline check comes before execute here too, so no XML body or parser is present on
		// that path.
		if (!isNetworkAvailable(context)) {

			response.setResultCode(ResultCode.NETWORK_NOT_CONNECTED);

			AppLog.debug("runItemGetItemPaymentHistory(): result code= " + response.getResultCode());

		} else {

			// The HTTP status is copied right after execute so that mapResponseError below can see
			// -1 for HTTP_OTHER_RESPONSE_CODE.
			ResponseCode responseCode = request.execute();

			response.setHttpResponseCode(request.getHttpResponseCode());

			AppLog.debug("runItemGetItemPaymentHistory(): http response code= "
					+ response.getHttpResponseCode());

			switch (responseCode) {
			case RESULT_OK:
				response.setResponseBody(request.getResponseBody());
				
				// The parser is created and attached outside the try block, so it is on the
				// response even when parse fails, and any exception from its constructor is not
				// caught here.
				ItemPaymentHistoryXmlParser responseParser = new ItemPaymentHistoryXmlParser(
						response.getResponseBody());

				response.setParser(responseParser);
				try {
					
					// The catch takes any Exception, checked or unchecked, and maps it to
					// XML_PARSE_ERROR; the body stored above stays on the response either way.
					response.getParser().parse();
					
				} catch (Exception e) {
					
					// On this path, XML_PARSE_ERROR is the only result code this method sets
					// besides the initial RESULT_OK.
					response.setResultCode(ResultCode.XML_PARSE_ERROR);
				}
				break;

			// Error codes use the same mapping as the JSON calls, and no XML parser is created on
			// these paths.
			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case PARAMETER_ERROR:
			case ACCESS_TOKEN_ERROR:

				mapResponseError(responseCode, response);
				break;

			// Any unlisted ResponseCode yields OTHER_ERROR with neither body nor parser.
			default:
				response.setResultCode(ResultCode.OTHER_ERROR);
				break;

			}

			AppLog.debug("runItemGetItemPaymentHistory(): result code= " + response.getResultCode());
		}

		return response;
	}
	
	
	/**
	 * 通信エラーのレスポンスコードを結果コードに変換します.
	 * 
	 * @param responseCode 通信結果
	 * @param responseStatus 結果を設定するレスポンス
	 */
	private static void mapResponseError(final ResponseCode responseCode,
			final ResponseStatus responseStatus) {

		// Takes a ResponseStatus so that ApiResponse and XmlApiResponse callers share the same
		// mapping. Every caller routes only the five codes below here, so the default branch
		// returns OTHER_ERROR only if another code is ever passed in.
		switch (responseCode) {
		case HTTP_CLIENT_ERROR:
			responseStatus.setResultCode(ResultCode.HTTP_CLIENT_ERROR);
			break;

		case HTTP_SERVER_ERROR:
			responseStatus.setResultCode(ResultCode.HTTP_SERVER_ERROR);
			break;

		case HTTP_OTHER_RESPONSE_CODE:

			// A status of -1 is treated as no usable HTTP status, so the failure is reported as a
			// connection problem. For example, if execute returns HTTP_OTHER_RESPONSE_CODE and
			// getHttpResponseCode gives -1, the result is NETWORK_NOT_CONNECTED; with a status of
			// 302, it is HTTP_OTHER_RESPONSE_CODE.
			if (responseStatus.getHttpResponseCode() == -1) {

				responseStatus.setResultCode(ResultCode.NETWORK_NOT_CONNECTED);
			} else {

				responseStatus.setResultCode(ResultCode.HTTP_OTHER_RESPONSE_CODE);
			}
			break;

		case PARAMETER_ERROR:
			responseStatus.setResultCode(ResultCode.PARAMETER_ERROR);
			break;

		case ACCESS_TOKEN_ERROR:
			responseStatus.setResultCode(ResultCode.ACCESS_TOKEN_ERROR);
			break;

		default:
			responseStatus.setResultCode(ResultCode.OTHER_ERROR);
			break;
		}
	}

	/**
	 * ネットワークが接続されているか否かを判定します．
	 * 
	 * @param context コンテキスト
	 * @return true なら接続されています
	 */
	private static boolean isNetworkAvailable(final Context context) {

		// context must not be null, because getSystemService is called on it directly. Whether a
		// connection counts as available is left to ClientInfo.isConnected.
		final ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// The verdict of ClientInfo.isConnected is returned directly, with no retry or wait.
		return ClientInfo.isConnected(manager);
	}
	
	/**
	 * ユーザーのコイン残高を取得します.
	 * 
	 * @param context コンテキスト
	 * @param userToken ユーザートークン
	 * @return レスポンス
	 */
	public static synchronized ApiResponse getUserCoinBalance(
			final Context context, final String userToken) {
		
		// 購入機能
		AmazonPurchaseActivity.prepare();

		// AmazonPurchaseActivity.prepare has already run before this point, ahead of the
		// connectivity check, so it runs even for calls that end in NETWORK_NOT_CONNECTED.
		// getItemList is the only other method here that calls it.
		UserCoinBalanceRequest request = new UserCoinBalanceRequest(context,
				ServerConfig.getInstance().getBaseUrl(2)
						+ "game/1.0.0/api/user.getCoinBalance",
				userToken);

		ApiResponse response = new ApiResponse();

		ApiRequestType requestType = ApiRequestType.USER_GET_COIN_BALANCE;

		AppLog.trace("getWebApiRequestType() ret:" + requestType);

		response.setRequestType(requestType);

		response.setResultCode(ResultCode.RESULT_OK);

		if (!isNetworkAvailable(context)) {

			response.setResultCode(ResultCode.NETWORK_NOT_CONNECTED);

			AppLog.debug("runUserGetCoinBalance(): result code= " + response.getResultCode());

		} else {

			ResponseCode responseCode = request.execute();

			response.setHttpResponseCode(request.getHttpResponseCode());

			AppLog.debug("runUserGetCoinBalance(): http response code= "
					+ response.getHttpResponseCode());

			switch (responseCode) {
			case RESULT_OK:
				response.setResponseBody(request.getResponseBody());

				try {

					AppLog.debug("runUserGetCoinBalance(): " + response.getResponseBody());

					UserCoinBalanceParser responseParser = new UserCoinBalanceParser(
							response.getResponseBody());

					response.setParser(responseParser);

					// parseData runs only after success is confirmed, and a failed body yields
					// JSON_RESULT_ERROR plus the parser's error.
					if (response.getParser().isSuccess()) {

						response.getParser().parseData();
					} else {

						response.setResultCode(ResultCode.JSON_RESULT_ERROR);
						response.setError(response.getParser().getError());
					}

				} catch (JSONException e) {
					response.setResultCode(ResultCode.JSON_ERROR_OTHERS);
				}
				break;

			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case PARAMETER_ERROR:
			case ACCESS_TOKEN_ERROR:

				mapResponseError(responseCode, response);
				break;

			default:
				response.setResultCode(ResultCode.OTHER_ERROR);
				break;

			}

			AppLog.debug("runUserGetCoinBalance(): result code= " + response.getResultCode());
		}

		return response;
	}

	/**
	 * コイン購入を開始します.
	 * 
	 * @param context コンテキスト
	 * @param userToken ユーザートークン
	 * @param itemId アイテムID
	 * @return レスポンス
	 */
	public static synchronized ApiResponse startPurchaseCoinPurchase(
			final Context context, final String userToken, final String itemId) {
		
		// itemId and the user token are the only inputs. setUsePost is not called, so the request
		// class default applies.
		PurchaseCoinPurchaseStartRequest request = new PurchaseCoinPurchaseStartRequest(
				context, ServerConfig.getInstance().getBaseUrl(2)
						+ "game/1.0.0/api/purchase.coinPurchaseStart",
				userToken, itemId);

		ApiResponse response = new ApiResponse();

		ApiRequestType requestType = ApiRequestType.PURCHASE_COIN_PURCHASE_START;

		AppLog.trace("getWebApiRequestType() ret:" + requestType);

		response.setRequestType(requestType);

		response.setResultCode(ResultCode.RESULT_OK);

		if (!isNetworkAvailable(context)) {

			response.setResultCode(ResultCode.NETWORK_NOT_CONNECTED);

			AppLog.debug("runPurchaseCoinPurchaseStart(): result code= "
					+ response.getResultCode());

		} else {

			ResponseCode responseCode = request.execute();

			response.setHttpResponseCode(request.getHttpResponseCode());

			AppLog.debug("runPurchaseCoinPurchaseStart(): http response code= "
					+ response.getHttpResponseCode());

			switch (responseCode) {
			case RESULT_OK:
				response.setResponseBody(request.getResponseBody());

				try {

					AppLog.debug("runPurchaseCoinPurchaseStart(): "
							+ response.getResponseBody());

					PurchaseCoinPurchaseStartParser responseParser = new PurchaseCoinPurchaseStartParser(
							response.getResponseBody());

					response.setParser(responseParser);

					if (response.getParser().isSuccess()) {

						response.getParser().parseData();
					} else {

						response.setResultCode(ResultCode.JSON_RESULT_ERROR);
						response.setError(response.getParser().getError());
					}

				} catch (JSONException e) {
					// Covers JSON errors from the constructor, isSuccess and parseData of the
					// start response alike.
					response.setResultCode(ResultCode.JSON_ERROR_OTHERS);
				}
				break;

			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case PARAMETER_ERROR:
			case ACCESS_TOKEN_ERROR:

				mapResponseError(responseCode, response);
				break;

			default:
				response.setResultCode(ResultCode.OTHER_ERROR);
				break;

			}

			AppLog.debug("runPurchaseCoinPurchaseStart(): result code= "
					+ response.getResultCode());
		}

		return response;
	}

	/**
	 * コイン一覧を取得します.
	 * 
	 * @param context コンテキスト
	 * @param userToken ユーザートークン
	 * @param itemId アイテムID
	 * @param unitId ユニット識別子
	 * @return レスポンス
	 */
	public static synchronized ApiResponse getCoinList(final Context context,
			final String userToken, final String itemId,
			final String unitId) {
		
		// itemId and unitId are both passed to the list request unchecked, so null or empty values
		// reach the constructor as given.
		CoinGetListRequest request = new CoinGetListRequest(context, ServerConfig.getInstance()
				.getBaseUrl(2) + "game/1.0.0/api/coin.getList", userToken,
				itemId, unitId);

		ApiResponse response = new ApiResponse();

		ApiRequestType requestType = ApiRequestType.COIN_GET_LIST;

		AppLog.trace("getWebApiRequestType() ret:" + requestType);

		response.setRequestType(requestType);

		response.setResultCode(ResultCode.RESULT_OK);

		if (!isNetworkAvailable(context)) {

			response.setResultCode(ResultCode.NETWORK_NOT_CONNECTED);

			AppLog.debug("runCoinGetList(): result code= " + response.getResultCode());

		} else {

			ResponseCode responseCode = request.execute();

			response.setHttpResponseCode(request.getHttpResponseCode());

			AppLog.debug("runCoinGetList(): http response code= "
					+ response.getHttpResponseCode());

			switch (responseCode) {
			case RESULT_OK:
				response.setResponseBody(request.getResponseBody());

				try {

					AppLog.debug("runCoinGetList(): " + response.getResponseBody());

					CoinGetListParser responseParser = new CoinGetListParser(
							response.getResponseBody());

					response.setParser(responseParser);

					// The coin list is parsed with parseData only after isSuccess; otherwise
					// JSON_RESULT_ERROR and the server's error are set.
					if (response.getParser().isSuccess()) {

						response.getParser().parseData();
					} else {

						response.setResultCode(ResultCode.JSON_RESULT_ERROR);
						response.setError(response.getParser().getError());
					}

				} catch (JSONException e) {
					response.setResultCode(ResultCode.JSON_ERROR_OTHERS);
				}
				break;

			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case PARAMETER_ERROR:
			case ACCESS_TOKEN_ERROR:

				mapResponseError(responseCode, response);
				break;

			default:
				response.setResultCode(ResultCode.OTHER_ERROR);
				break;

			}

			AppLog.debug("runCoinGetList(): result code= " + response.getResultCode());
		}

		return response;
	}
	
	/**
	 * 購入オプションを取得します.
	 * 
	 * @param context コンテキスト
	 * @param userToken ユーザートークン
	 * @return レスポンス
	 */
	public static synchronized ApiResponse getPurchaseOptions(final Context context, final String userToken) {
		
		// Only the user token is sent. Like getCoinList, this call keeps the request class default
		// transport.
		PurchaseOptionsRequest request = new PurchaseOptionsRequest(context, ServerConfig.getInstance()
				.getBaseUrl(2) + "game/1.0.0/api/purchase.getOptions", userToken);

		ApiResponse response = new ApiResponse();

		ApiRequestType requestType = ApiRequestType.PURCHASE_GET_OPTIONS;

		AppLog.trace("getWebApiRequestType() ret:" + requestType);

		response.setRequestType(requestType);

		response.setResultCode(ResultCode.RESULT_OK);

		if (!isNetworkAvailable(context)) {

			response.setResultCode(ResultCode.NETWORK_NOT_CONNECTED);

			AppLog.debug("runPurchaseGetOptions(): result code= " + response.getResultCode());

		} else {

			// execute is the only network step; the rest of the method works on the stored status
			// and body.
			ResponseCode responseCode = request.execute();

			response.setHttpResponseCode(request.getHttpResponseCode());

			AppLog.debug("runPurchaseGetOptions(): http response code= "
					+ response.getHttpResponseCode());

			switch (responseCode) {
			case RESULT_OK:
				response.setResponseBody(request.getResponseBody());

				try {

					AppLog.debug("runPurchaseGetOptions(): " + response.getResponseBody());

					PurchaseOptionsParser responseParser = new PurchaseOptionsParser(
							response.getResponseBody());

					response.setParser(responseParser);

					// The options are parsed only when isSuccess returns true.
					if (response.getParser().isSuccess()) {

						response.getParser().parseData();
					} else {

						response.setResultCode(ResultCode.JSON_RESULT_ERROR);
						response.setError(response.getParser().getError());
					}

				} catch (JSONException e) {
					response.setResultCode(ResultCode.JSON_ERROR_OTHERS);
				}
				break;

			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case PARAMETER_ERROR:
			case ACCESS_TOKEN_ERROR:

				mapResponseError(responseCode, response);
				break;

			default:
				response.setResultCode(ResultCode.OTHER_ERROR);
				break;

			}

			AppLog.debug("runPurchaseGetOptions(): result code= " + response.getResultCode());
		}

		return response;
	}
	
	/**
	 * 指定アイテムの paymentId を取得します.
	 * 
	 * @param context コンテキスト
	 * @param userToken ユーザートークン
	 * @param itemId アイテムＩＤ
	 * @return レスポンス
	 */
	public static synchronized ApiResponse getItemPaymentId(final Context context, final String userToken,
			final String itemId) {
		
		// Asks for the payment id of one item. This JSON call forces POST below, like the XML
		// calls getItemPaymentHistory and isItemPurchased.
		ItemPaymentIdRequest request = new ItemPaymentIdRequest(
				context, ServerConfig.getInstance().getBaseUrl(2) + "game/1.0.0/api/item.getPaymentId",
				userToken, itemId);

		// POST is forced for this JSON call.
		request.setUsePost(true);

		ApiResponse response = new ApiResponse();

		ApiRequestType requestType = ApiRequestType.ITEM_GET_PAYMENT_ID;

		AppLog.trace("getWebApiRequestType() ret:" + requestType);

		response.setRequestType(requestType);

		response.setResultCode(ResultCode.RESULT_OK);

		if (!isNetworkAvailable(context)) {

			response.setResultCode(ResultCode.NETWORK_NOT_CONNECTED);

			AppLog.debug("runItemGetPaymentId(): result code= " + response.getResultCode());

		} else {

			ResponseCode responseCode = request.execute();

			response.setHttpResponseCode(request.getHttpResponseCode());

			AppLog.debug("runItemGetPaymentId(): http response code= "
					+ response.getHttpResponseCode());

			switch (responseCode) {
			case RESULT_OK:
				response.setResponseBody(request.getResponseBody());

				try {

					AppLog.debug("runItemGetPaymentId(): " + response.getResponseBody());

					ItemPaymentIdParser responseParser = new ItemPaymentIdParser(
							response.getResponseBody());

					response.setParser(responseParser);

					// parseData runs only on success, and a failure copies the parser's error.
					if (response.getParser().isSuccess()) {

						response.getParser().parseData();
					} else {

						response.setResultCode(ResultCode.JSON_RESULT_ERROR);
						response.setError(response.getParser().getError());
					}
				} catch (JSONException e) {
					response.setResultCode(ResultCode.JSON_ERROR_OTHERS);
				}
				break;

			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case PARAMETER_ERROR:
			case ACCESS_TOKEN_ERROR:

				mapResponseError(responseCode, response);
				break;

			default:
				response.setResultCode(ResultCode.OTHER_ERROR);
				break;
			}

			AppLog.debug("runItemGetPaymentId(): result code= " + response.getResultCode());
		}

		return response;
	}
	
	/**
	 * 指定アイテムの購入情報を取得します.
	 * 
	 * @param context コンテキスト
	 * @param userToken ユーザートークン
	 * @param itemId アイテムＩＤ
	 * @return レスポンス. XML でレスポンスの内容が取得できます.
	 */
	public static synchronized XmlApiResponse isItemPurchased(final Context context, final String userToken,
			final String itemId) {
		
		// The reply is XML, as in getItemPaymentHistory, and it is handled the same way: POST is
		// forced and the result comes back as an XmlApiResponse.
		ItemIsPurchasedRequest request = new ItemIsPurchasedRequest(context, ServerConfig.getInstance()
				.getBaseUrl(2) + "game/1.0.0/api/item.isPurchased", userToken, itemId);
		
		// POST is forced here, as in getItemPaymentHistory.
		request.setUsePost(true);

		XmlApiResponse response = new XmlApiResponse();

		ApiRequestType requestType = ApiRequestType.ITEM_IS_PURCHASED;

		AppLog.trace("getWebApiRequestType() ret:" + requestType);

		response.setRequestType(requestType);

		response.setResultCode(ResultCode.RESULT_OK);

		// Offline calls return NETWORK_NOT_CONNECTED with no parser, so callers must check the
		// result code before calling getParser.
		if (!isNetworkAvailable(context)) {

			response.setResultCode(ResultCode.NETWORK_NOT_CONNECTED);

			AppLog.debug("runItemIsPurchased(): result code= " + response.getResultCode());

		} else {

			ResponseCode responseCode = request.execute();

			response.setHttpResponseCode(request.getHttpResponseCode());

			AppLog.debug("runItemIsPurchased(): http response code= "
					+ response.getHttpResponseCode());

			switch (responseCode) {
			case RESULT_OK:
				response.setResponseBody(request.getResponseBody());

				// The parser is attached before parse runs, so a caller receiving XML_PARSE_ERROR
				// still finds both the body and the parser on the response.
				ItemIsPurchasedXmlParser responseParser = new ItemIsPurchasedXmlParser(
						response.getResponseBody());

				response.setParser(responseParser);
				
				try {
					
					// Any exception thrown by parse, of whatever type, is reported only as
					// XML_PARSE_ERROR, and its details are not kept on the response.
					response.getParser().parse();
					
				} catch (Exception e) {
					
					response.setResultCode(ResultCode.XML_PARSE_ERROR);
				}
				break;

			// The mapping is the same as elsewhere, and no parser is attached on these paths.
			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case PARAMETER_ERROR:
			case ACCESS_TOKEN_ERROR:

				mapResponseError(responseCode, response);
				break;

			default:
				response.setResultCode(ResultCode.OTHER_ERROR);
				break;

			}

			AppLog.debug("runItemIsPurchased(): result code= " + response.getResultCode());
		}

		return response;
	}
}
