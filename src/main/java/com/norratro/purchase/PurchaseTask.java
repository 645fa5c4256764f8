/*
 * Runs an item purchase for ItemInfoActivity. In the background it checks the purchase limit
 * against payment history and calls the start API to get purchaseStep. Only for step 1, and only
 * with no restart requested, it also gets a payment ID, completes the purchase, tracks it,
 * notifies the activity and refreshes the balance. onPostExecute chooses by result code and then
 * by purchaseStep. A null result restarts the purchase when restartRequested is set, and shows an
 * error otherwise. purchaseStep and purchaseLimitExceeded are written in the background and read
 * on the UI thread.
 */
package com.norratro.purchase;

import com.norratro.utils.android.AppLog;
import com.norratro.utils.android.CompatAsyncTask;
import com.norratro.utils.service.EventTracker;
import com.norratro.webapi.ApiResponse;
import com.norratro.webapi.ApiRunner;
import com.norratro.webapi.ItemPaymentHistoryEntry;
import com.norratro.webapi.ItemPaymentHistoryXmlParser;
import com.norratro.webapi.ItemPaymentIdParser;
import com.norratro.webapi.PurchaseCoinPurchaseStartParser;
import com.norratro.webapi.ResultCode;
import com.norratro.webapi.UserCoinBalanceParser;
import com.norratro.webapi.XmlApiResponse;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * アイテム購入処理を行う非同期サブクラス
 */
final class PurchaseTask extends CompatAsyncTask {

    final ItemInfoActivity activity;

    /**
     * Stays 0 unless the start call succeeds. onPostExecute acts on 1, 2 and 3 only.
     */
    int purchaseStep;

    boolean purchaseLimitExceeded = false;

    PurchaseTask(ItemInfoActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * アイテム購入制限のチェックを行う
     *
     * @return 購入履歴取得の結果（制限が無い場合はRESULT_OK）
     */
    private XmlApiResponse checkPurchaseLimit() {
        // The result starts as RESULT_OK, so every "no limit" return lets the purchase go on.
        XmlApiResponse result = new XmlApiResponse();

        result.setResultCode(ResultCode.RESULT_OK);

        // アイテム購入制限の項目を取得
        String purchaseLimitOption = activity.itemInfo.getOption5();
        AppLog.debug("option5purchaseLimit:" + purchaseLimitOption);

        // 文字列が空の場合は制限なし
        if (purchaseLimitOption == null || purchaseLimitOption.length() == 0 || purchaseLimitOption.equals("null")) {
            return result;
        }

        // option5 is comma-separated, and only the first token with the quota prefix is used.
        StringTokenizer tokens = new StringTokenizer(purchaseLimitOption, ",");

        String purchaseLimitNum = "", purchaseLimit = "";

        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            if (token.startsWith("GGEE_QUANTITATIVE_RESTRICTIONS=")) {
                purchaseLimitNum = token;
                break;
            }
        }

        // purchaseLimitNum is never null here; an empty value means no quota token was found.
        if (purchaseLimitNum == null || purchaseLimitNum.length() == 0) {
            return result;
        }

        // アイテム購入制限の数を取得
        purchaseLimit = purchaseLimitNum.substring(31);

        // substring(31) drops the prefix, which is 31 characters long, so
        // "GGEE_QUANTITATIVE_RESTRICTIONS=3" gives "3".
        try {
            int purchaseLimitNumInt = 0, purchasedNum = 0;

            // アイテム購入制限の数をintへ変換
            purchaseLimitNumInt = Integer.parseInt(purchaseLimit);
            AppLog.debug("purchaseLimitNumInt:" + purchaseLimitNumInt);

            // アイテム購入履歴を取得
            result = ApiRunner.getItemPaymentHistory(activity.getApplicationContext(),
                    PurchaseActivityBase.getAccessToken(), activity.itemCode, null, true);

            // A failed history response is returned, and doInBackground stops with its code.
            if (ResultCode.RESULT_OK == result.getResultCode()) {
                ArrayList<ItemPaymentHistoryEntry> itemPaymentHistory = ((ItemPaymentHistoryXmlParser) result
                        .getResponseData()).getEntries();

                if (itemPaymentHistory != null) {
                    // アイテムの購入数をカウント
                    for (final ItemPaymentHistoryEntry current : itemPaymentHistory) {
                        // Only entries marked purchased count, and each adds its quantity. With a
                        // limit of 3 and purchased quantities 1 and 2, the sum is 3, and 3 >= 3
                        // sets the flag.
                        if (current.isPurchased()) {
                            purchasedNum += current.getQuantity();
                        }
                    }

                    AppLog.debug("purchaseLimitNumInt: " + purchaseLimitNumInt + " purchasedNum: " + purchasedNum);

                    if (purchasedNum >= purchaseLimitNumInt) {
                        purchaseLimitExceeded = true;
                        AppLog.debug("isExceededPurchaseLimit: true");
                    }
                }
            }
        } catch (Exception e) {
            // A limit that cannot be parsed, such as "=abc", or an exception from the history call
            // ends here. Whichever response is current is forced to RESULT_OK, and the purchase
            // goes on with no limit.
            result.setResultCode(ResultCode.RESULT_OK);
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object[] params) {

        ApiResponse result = new ApiResponse();

        // 購入制限チェック
        XmlApiResponse outerResult = checkPurchaseLimit();

        // The returned response carries only a code. An exceeded limit arrives with RESULT_OK and
        // becomes dialog 1004 in onPostExecute.
        if (purchaseLimitExceeded || ResultCode.RESULT_OK != outerResult.getResultCode()) {
            // エラーが発生した場合か購入制限をオーバーしている場合は処理をやめる
            result.setResultCode(outerResult.getResultCode());
            return result;
        }

        // 購入開始
        if (activity.isClosing()) {
            result = null;
        } else {
            result = ApiRunner.startPurchaseCoinPurchase(activity.getApplicationContext(),
                    PurchaseActivityBase.getAccessToken(), activity.itemCode);

            if (activity.isClosing()) {
                result = null;
            } else if (ResultCode.RESULT_OK == result.getResultCode()) {
                PurchaseCoinPurchaseStartParser parser = (PurchaseCoinPurchaseStartParser) result.getResponseData();
                purchaseStep = parser.getPurchaseStep();

                // Steps 2 and 3 return the start response unchanged, and onPostExecute handles
                // them.
                if (1 == purchaseStep) {
                    // A pending restart returns null, which onPostExecute turns into a fresh
                    // startPurchase.
                    if (activity.restartRequested) {
                        result = null;
                    } else {
                        // 支払いIDを取得
                        if (activity.isClosing()) {
                            result = null;
                        } else {
                            result = ApiRunner.getItemPaymentId(activity.getApplicationContext(),
                                    PurchaseActivityBase.getAccessToken(), activity.itemCode);

                            if (ResultCode.RESULT_OK == result.getResultCode()) {

                                if (activity.isClosing()) {
                                    result = null;
                                } else {
                                    ItemPaymentIdParser paymentIdParser = (ItemPaymentIdParser) result.getResponseData();
                                    // 購入完了
                                    String paymentId = paymentIdParser.getPaymentId();
                                    activity.setPaymentId(paymentId);

                                    activity.markPurchaseInProgress();
                                    result = ApiRunner.completePurchaseItemPurchase(activity.getApplicationContext(),
                                            PurchaseActivityBase.getAccessToken(), activity.itemCode, paymentId, "true");

                                    if (ResultCode.RESULT_OK == result.getResultCode()) {
                                        // Analysisイベント
                                        int itemCoinQuantity = CoinChargeNotifier
                                                .parseCoinValue(activity.itemInfo.getCoinQuantity());

                                        AppLog.debug("PurchaseTask doInBackground() itemCoinQuantitiy:"
                                                + itemCoinQuantity);

                                        int itemId = activity.itemInfo.getItemId();

                                        AppLog.debug("PurchaseTask doInBackground itemId:" + itemId);

                                        // A quantity of 0 skips tracking; -1 (text that cannot be
                                        // parsed) is tracked as 0.
                                        if (0 != itemCoinQuantity) {

                                            final int finalCoinQuantity;
                                            if (-1 == itemCoinQuantity) {
                                                finalCoinQuantity = 0;
                                            } else {
                                                finalCoinQuantity = itemCoinQuantity;
                                            }

                                            String name = ItemInfoActivity.getItemName(activity.itemCode);

                                            EventTracker.trackItemPurchase(name, activity.itemCode,
                                                    finalCoinQuantity, itemId, paymentId);
                                        }

                                        // アイテム購入完了を通知する
                                        activity.notifyPaymentCompleted(paymentId);

                                        // 保持している残高を更新する。
                                        result = ApiRunner.getUserCoinBalance(activity.getApplicationContext(),
                                                PurchaseActivityBase.getAccessToken());
                                        // When the balance call fails, coinBalance becomes an
                                        // empty string and its non-OK result goes to
                                        // onPostExecute, even though the purchase completed.
                                        if (ResultCode.RESULT_OK == result.getResultCode()) {
                                            UserCoinBalanceParser balanceParser = (UserCoinBalanceParser) result
                                                    .getResponseData();
                                            activity.coinBalance = balanceParser.getCoinBalance();
                                        } else {
                                            activity.coinBalance = "";
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * AsyncTaskが初期化された後、実行される。 UIスレッド。
     */
    @Override
    protected final void onPreExecute() {
        // Runs on the UI thread before doInBackground starts.
        activity.start();
    }

    /**
     * AsyncTaskが(doInBackgroundが)完了後、実行される。 UIスレッド
     */
    @Override
    protected final void onPostExecute(Object o) {

        ApiResponse result = (ApiResponse) o;

        if (activity.isClosing()) {
            return;
        }
        if (result == null) {

            // Clears the flag and purchaseTask before calling startPurchase, so the restart cannot
            // loop on the same flag.
            if (activity.restartRequested) {

                activity.restartRequested = false;

                activity.purchaseTask = null;

                activity.startPurchase();

            } else {

                PurchaseError.setLastError(PurchaseError.fromPurchaseError(PurchaseErrorType.UNKNOWN_ERROR));
                activity.showDialog(1206);
            }

            return;
        }
        AppLog.debug("PurchaseTask: result=" + result);

        switch (result.getResultCode()) {
        // RESULT_OK also arrives from the limit-exceeded return in doInBackground, so that flag is
        // checked before purchaseStep.
        case RESULT_OK:

            // HTTPとAPIに問題なければ、もう一段購入制限チェック処理を行う
            if (purchaseLimitExceeded) {
                // アイテム購入制限をオーバー時の処理
                clearRestartRequest();

                PurchaseError.setLastError(PurchaseError.purchaseLimitError());
                activity.showDialog(1004);
                return;
            }

            // purchaseStep values other than 1 to 3, including 0, do nothing here.
            switch (purchaseStep) {
            case 1:
                // Web表示
                activity.showWebPurchase();
                break;
            case 2:
                // アイテム購入完了を外部に通知
                activity.notifyPurchaseFinished();
                break;
            case 3:
                // アイテム購入期間制限をオーバー
                clearRestartRequest();

                PurchaseError.setLastError(PurchaseError.purchasePeriodError());
                activity.showDialog(1005);
                break;
            }
            break;
        case HTTP_CLIENT_ERROR:
        case HTTP_SERVER_ERROR:
        case HTTP_OTHER_RESPONSE_CODE:
            clearRestartRequest();

            PurchaseError.setLastError(PurchaseError.fromApiError(result.getApiName(), result.getHttpStatus()));
            activity.showDialog(1000);
            break;

        case JSON_RESULT_ERROR:
            clearRestartRequest();

            // This uses the JSON result code, whereas PurchasePostProcessTask uses the error
            // detail.
            PurchaseError.setLastError(PurchaseError.fromApiError(result.getApiName(), result.getJsonResultCode()));
            activity.showDialog(1206);
            break;
        default:
            clearRestartRequest();
            // All other codes go to the activity's own API-error handling.
            activity.showApiError(result.getApiName(), result.getResultCode());
            break;
        }
    }

    /**
     * Each failure path clears the flag, so a later null result will not trigger a restart.
     */
    private void clearRestartRequest() {
        activity.restartRequested = false;
    }
}
