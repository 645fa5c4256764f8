/*
 * Bridge exposed to page JavaScript as "vividruntime" by WebPurchaseActivity. close() finishes the
 * activity unless a result has been recorded. result() acts only when the current page is on the
 * purchase server: it records the outcome in the activity's purchaseSucceeded, shows the charge
 * notice, and then finishes a coin-only charge, posts a PurchaseStarter to the activity handler,
 * cancels, or shows an error dialog. It reads the activity's fields directly, including
 * currentPageUrl, chargeCoinOnly and handler.
 */
package com.norratro.purchase;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.acrodea.vividruntime.launcher.LauncherString;
import com.norratro.core.AppConfig;
import com.norratro.config.ServerConfig;
import com.norratro.utils.android.AppLog;
import com.norratro.utils.noProguardInterface;
import com.norratro.utils.service.DeviceTokenService;

class JsObj implements noProguardInterface {

    final WebPurchaseActivity activity;

    JsObj(WebPurchaseActivity activity) {
        this.activity = activity;
    }

    private boolean isPurchaseServerPage() {
        String pageUrl = activity.currentPageUrl;
        if (pageUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri server = Uri.parse(ServerConfig.getInstance().getBaseUrl(2));
        String host = server.getHost();
        String scheme = server.getScheme();
        return host != null && scheme != null && host.equalsIgnoreCase(page.getHost())
                && scheme.equalsIgnoreCase(page.getScheme());
    }

    /**
     * 購入が成功していなければactivityを閉じる
     */
    @JavascriptInterface
    public void close() {

        AppLog.debug("JsObj:close()");

        // Once result() has set purchaseSucceeded, a page close call no longer finishes the
        // activity.
        if (!activity.purchaseSucceeded) {

            activity.finish();
        }
    }

    /**
     * Paypalのデバイストークン取得（常に空文字を返す）
     */
    @JavascriptInterface
    public String getDeviceTokenForPayPal() {

        AppLog.debug("JsObj:getDeviceTokenForPayPal()");
        try {
            if (AppConfig.getInstance().isPayPalAvailable()) {
                new DeviceTokenService();
                activity.getApplicationContext();
                activity.getString(LauncherString.payPalTokenParam);
            }
        } catch (Exception e) {
            AppLog.debug("getDeviceTokenForPayPal error:" + e.toString());
        }

        return "";
    }

    /**
     * 購入ページから結果コードを受け取った時に呼ばれる
     *
     * @param resultCode
     *            ResultCode
     */
    @JavascriptInterface
    public void result(String resultCode) {

        AppLog.debug("JsObj:result()=" + resultCode);

        // Calls made from pages on any other host or scheme are logged and dropped.
        if (!isPurchaseServerPage()) {
            AppLog.debug("JsObj:result() ignored for page:" + activity.currentPageUrl);
            return;
        }

        // "1" is success and "2" is cancel. Any other value, null included, goes to error dialog
        // 1206.
        if ("1".equals(resultCode)) {

            activity.purchaseSucceeded = true;
            AppLog.debug("mIsPurchaseSucceeded=" + activity.purchaseSucceeded);
            CoinChargeNotifier.showChargeSuccessNotification(activity.getApplicationContext());

            if (activity.chargeCoinOnly) {

                // コイン購入完了
                final Intent intent = new Intent();
                activity.finishPurchase(intent, "");
            } else {

                // The worker thread only posts to activity.handler, which was created with the
                // activity. PurchaseStarter therefore builds and starts the task on that handler's
                // thread, not on the JavaScript bridge thread.
                new Thread(new Runnable() {

                    public void run() {
                        activity.handler.post(new PurchaseStarter(JsObj.this));
                    }

                }).start();

            }
        } else if ("2".equals(resultCode)) {
            // キャンセル
            activity.purchaseSucceeded = false;
            AppLog.debug("mIsPurchaseSucceeded=" + activity.purchaseSucceeded);
            activity.finish();
        } else {
            // Setting the flag here also stops close() from finishing the activity while the error
            // dialog is up.
            activity.purchaseSucceeded = true;
            AppLog.debug("JsObj:result other");
            PurchaseError.setLastError(PurchaseError.fromCommonError(CommonError.FAILED));
            activity.showDialog(1206);
            return;
        }
    }
}
