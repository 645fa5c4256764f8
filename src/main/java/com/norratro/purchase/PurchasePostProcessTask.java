/*
 * Finishes an item purchase after the web coin charge. doInBackground gets a payment ID, completes
 * the item purchase, tracks the event, and reads the new coin balance. Each call runs only after
 * the previous one returned RESULT_OK. onPostExecute then finishes with the balance and order ID,
 * or maps the failing step's result code to an error and a dialog. A null result means isClosing
 * was seen part-way through. While the task is set on the activity, onPreExecute and
 * PurchaseWebViewClient keep the WebView hidden.
 */
package com.norratro.purchase;

import android.content.Intent;
import android.view.View;

import com.acrodea.vividruntime.launcher.LauncherId;
import com.norratro.utils.android.AppLog;
import com.norratro.utils.android.CompatAsyncTask;
import com.norratro.utils.service.EventTracker;
import com.norratro.webapi.ApiResponse;
import com.norratro.webapi.ApiRunner;
import com.norratro.webapi.ItemPaymentIdParser;
import com.norratro.webapi.ResultCode;
import com.norratro.webapi.UserCoinBalanceParser;

import org.json.JSONException;

final class PurchasePostProcessTask extends CompatAsyncTask {
    final WebPurchaseActivity activity;
    /**
     * coinBalance and orderId are written in doInBackground and read in onPostExecute.
     */
    String coinBalance;
    String orderId;

    PurchasePostProcessTask(WebPurchaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        ApiResponse result = ApiRunner.getItemPaymentId(this.activity.getApplicationContext(),
                PurchaseActivityBase.getAccessToken(), this.activity.itemCode);
        // A failed payment-ID response is returned as it is, so onPostExecute reports this API's
        // error.
        if (ResultCode.RESULT_OK == result.getResultCode()) {
            if (this.activity.isClosing()) {
                result = null;
            } else {
                this.orderId = ((ItemPaymentIdParser) result.getResponseData()).getPaymentId();
                this.activity.setPaymentId(this.orderId);
                // The activity is marked in progress before the completion call is made.
                this.activity.markPurchaseInProgress();
                result = ApiRunner.completePurchaseItemPurchase(this.activity.getApplicationContext(),
                        PurchaseActivityBase.getAccessToken(), this.activity.itemCode, this.orderId, "true");
                if (ResultCode.RESULT_OK == result.getResultCode()) {
                    // itemCoinQuantity, the item's coin price, feeds item tracking; coinQuantity
                    // is used for coin tracking in onPostExecute. Text that cannot be parsed is
                    // tracked as 0.
                    int coinQuantity = CoinChargeNotifier.parseCoinValue(this.activity.itemCoinQuantity);
                    AppLog.debug("coinQuantity() itemCoinQuantity:" + coinQuantity);
                    if (-1 == coinQuantity) {
                        coinQuantity = 0;
                    }
                    String itemName = ItemInfoActivity.getItemName(this.activity.itemCode);
                    EventTracker.trackItemPurchase(itemName, this.activity.itemCode, coinQuantity,
                            this.activity.itemId, this.orderId);
                    if (this.activity.isClosing()) {
                        result = null;
                    } else {
                        result = ApiRunner.getUserCoinBalance(this.activity.getApplicationContext(),
                                PurchaseActivityBase.getAccessToken());
                        // A failed balance call is returned even though completion succeeded, so
                        // onPostExecute shows that call's error instead of finishing.
                        if (ResultCode.RESULT_OK != result.getResultCode()) {
                            return result;
                        }
                        this.coinBalance = ((UserCoinBalanceParser) result.getResponseData()).getCoinBalance();
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Object o) {
        ApiResponse result = (ApiResponse) o;
        if (this.activity.isClosing()) {
            return;
        }
        // Null only comes from the isClosing checks in doInBackground, and the activity may stop
        // closing in the meantime.
        if (result == null) {
            PurchaseError.setLastError(PurchaseError.fromPurchaseError(PurchaseErrorType.UNKNOWN_ERROR));
            this.activity.showDialog(1206);
            return;
        }
        AppLog.info("PurchasePostProcessTask onPostExecute() result.getResultCode():" + result.getResultCode());
        switch (result.getResultCode()) {
        case RESULT_OK:
            // For example, "500" gives 500; null or text without digits gives -1, which is tracked
            // as 0.
            int coinQuantity = CoinChargeNotifier.parseCoinValue(this.activity.coinQuantity);
            AppLog.debug("PurchasePostProcessTask onPostExecute() coinQuantity:" + coinQuantity);
            if (-1 == coinQuantity) {
                coinQuantity = 0;
            }
            EventTracker.trackCoinPurchase("WebPurchase", coinQuantity, this.orderId);
            Intent intent = new Intent();
            intent.putExtra("coinBalance", this.coinBalance);
            this.activity.finishPurchase(intent, this.orderId);
            break;
        case HTTP_CLIENT_ERROR:
        case HTTP_SERVER_ERROR:
        case HTTP_OTHER_RESPONSE_CODE:
            PurchaseError.setLastError(PurchaseError.fromApiError(result.getApiName(), result.getHttpStatus()));
            this.activity.showDialog(1000);
            break;
        case JSON_RESULT_ERROR:
            // If the error detail cannot be read, the generic web API error is stored instead.
            // Both paths show dialog 1206.
            try {
                PurchaseError.setLastError(PurchaseError.fromApiError(result.getApiName(),
                        result.getResponseData().getErrorDetail()));
            } catch (JSONException e) {
                PurchaseError.setLastError(PurchaseError.fromCommonError(CommonError.GGEE_WEB_API_OTHER_ERROR));
                this.activity.showDialog(1206);
                return;
            }
            this.activity.showDialog(1206);
            break;
        case NETWORK_NOT_CONNECTED:
            PurchaseError.setLastError(PurchaseError.fromCommonError(CommonError.NETWORK_CONNECTION));
            this.activity.showDialog(1001);
            break;
        case ACCESS_TOKEN_ERROR:
        case JSON_ERROR_OTHERS:
        case PARAMETER_ERROR:
            PurchaseError.setLastError(PurchaseError.fromCommonError(CommonError.GGEE_WEB_API_OTHER_ERROR));
            this.activity.showDialog(1006);
            break;
        default:
            PurchaseError.setLastError(PurchaseError.fromCommonError(CommonError.UNKNOWN_ERROR));
            this.activity.showDialog(1006);
            break;
        }
    }

    @Override
    protected final void onPreExecute() {
        // Shows the loading view and hides the WebView; onPageFinished keeps it that way while
        // purchaseTask is set.
        this.activity.findViewById(LauncherId.loadingView).setVisibility(View.VISIBLE);
        this.activity.webView.setVisibility(View.GONE);
    }
}
