/*
 * Opens the web coin-purchase page. onCreate checks base setup, the network and the intent extras,
 * then POSTs a form to purchaseTopUrl in a WebView that has the JsObj bridge and
 * PurchaseWebViewClient. The page reports the outcome through JsObj, and item purchases go on in
 * PurchasePostProcessTask. The back key opens confirm dialog 0 once a page has loaded, or once
 * purchaseTask is set and not running; confirming finishes the activity.
 */
package com.norratro.purchase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.acrodea.vividruntime.launcher.LauncherId;
import com.acrodea.vividruntime.launcher.LauncherLayout;
import com.acrodea.vividruntime.launcher.LauncherString;
import com.norratro.config.ServerConfig;
import com.norratro.utils.android.AppLog;
import com.norratro.utils.service.ClientInfo;
import com.norratro.utils.service.DeviceInfo;

public class WebPurchaseActivity extends PurchaseActivityBase {

    /**
     * Built once, when the class loads, from base URL index 2.
     */
    private static final String purchaseTopUrl = ServerConfig.getInstance().getBaseUrl(2)
            + "game/1.0.0/view/coin/purchaseTop.html";

    private int coinId;

    private String settlementType;

    /**
     * Required unless chargeCoinOnly is set; it is sent to the payment, completion and tracking
     * calls.
     */
    String itemCode;

    WebView webView;

    /**
     * The text is parsed by parseCoinValue: this value for item tracking, coinQuantity for coin
     * tracking.
     */
    String itemCoinQuantity;

    String coinQuantity;

    int itemId;

    /**
     * Created along with the activity; JsObj posts PurchaseStarter here from its worker thread.
     */
    Handler handler = new Handler();

    boolean pageLoaded = false;

    /**
     * Written by PurchaseWebViewClient and read by JsObj on the JavaScript bridge thread.
     */
    volatile String currentPageUrl;

    boolean purchaseSucceeded = false;

    private boolean backKeyPressed = false;

    /**
     * Set by PurchaseStarter. While it is non-null, PurchaseWebViewClient keeps the WebView
     * hidden.
     */
    PurchasePostProcessTask purchaseTask;

    boolean chargeCoinOnly = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back-key event returns true and never reaches super, so the back key cannot finish
        // the activity directly; only dialog 0 can.
        boolean retValue = true;

        // BACK KEY
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            // A DOWN with repeat count 0 arms the flag, and the next UP fires it, so a held key
            // opens the dialog only once.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                backKeyPressed = true;
            } else if (KeyEvent.ACTION_UP == event.getAction()) {
                if (backKeyPressed) {
                    backKeyPressed = false;
                    if (pageLoaded || (null != purchaseTask && AsyncTask.Status.RUNNING != purchaseTask.getStatus())) {
                        showDialog(0);
                    }
                }
            }
        } else {
            retValue = super.dispatchKeyEvent(event);
        }

        return retValue;
    }

    @Override
    public String getPageName() {
        return "purchase/web";
    }

    /**
     * インテントの内容を元にパラメータ文字列を生成し、購入ページへPOSTする(postUrl()）。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!initBase(savedInstanceState)) {
            AppLog.debug("onCreate() FATAL ERROR OCCURRED! -> finish()");
            finish();
            return;
        }

        ComponentName callingActivity = getCallingActivity();
        if (callingActivity != null) {
            // If the activity was started for result by ChargeCoinActivity, it is not a direct
            // start. With no calling activity (a plain startActivity), the base setting stays as
            // it is.
            setDirectStarted(!ChargeCoinActivity.class.getName().equals(callingActivity.getClassName()));
        }
        AppLog.debug("onCreate() isDirectStarted():" + isDirectStarted());

        if (isDirectStarted()) {
            PurchaseError.clear();
        }

        setContentView(LauncherLayout.webPurchase);

        // Check Network Status
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Without a network, dialog 1001 is shown and onCreate returns with webView still null.
        if (!ClientInfo.isConnected(cm)) {
            PurchaseError.setLastError(PurchaseError.fromCommonError(CommonError.NETWORK_CONNECTION));
            showDialog(1001);
            return;
        }

        Intent intent = getIntent();

        boolean result;
        // Direct starts must carry both accessToken and serviceId. Other starts rely on values
        // that are already set.
        if (isDirectStarted()) {
            // extract AccessToken
            setAccessToken(intent.getStringExtra("accessToken"));
            setServiceId(intent.getIntExtra("serviceId", -1));
            if (getAccessToken() == null || getAccessToken().length() == 0 || -1 == getServiceId()) {
                AppLog.error("extractData() Some extracted data is empty.");
                result = false;
            } else {
                result = true;
            }
        } else {
            result = true;
        }

        if (result) {
            // 保存しておく
            coinId = intent.getIntExtra("coinId", -1);
            settlementType = intent.getStringExtra("settlementType");
            itemCode = intent.getStringExtra("itemCode");
            // The extra key is read exactly as spelled, so senders must use the same spelling.
            chargeCoinOnly = intent.getBooleanExtra("isChaegeCoinOnly", false);
            itemCoinQuantity = intent.getStringExtra("itemCoinQuantity");
            coinQuantity = intent.getStringExtra("coinQuantity");
            itemId = intent.getIntExtra("itemId", -1);

            AppLog.debug("extractData() " + "mCoinId:" + coinId + " mSettlementType:" + settlementType + " mItemCode:"
                    + itemCode + " mIsChargeCoinOnly:" + chargeCoinOnly + " mItemCoinQuantity:" + itemCoinQuantity
                    + " mCoinQuantity:" + coinQuantity + " mItemId:" + itemId);

            // 値が全部不正でないか一応チェックしておく
            if (-1 != coinId && settlementType != null && settlementType.length() != 0
                    && (chargeCoinOnly || (itemCode != null && itemCode.length() != 0))) {
                // Valid when coinId is present, settlementType is non-empty, and itemCode is
                // present unless the charge is coin-only. For example, chargeCoinOnly true with a
                // null itemCode passes.
                result = true;
            } else {
                result = false;
            }
        }

        if (!result) {
            PurchaseError.setLastError(PurchaseError.fromPurchaseError(PurchaseErrorType.EXTRA_INVALD));
            closeWithResult(RESULT_ERROR);
        } else {

            // 言語コード
            String lang = getResources().getConfiguration().locale.toString().substring(0, 2);
            // HNI
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Takes the first six characters of the IMSI; a shorter string makes substring throw.
            String hni = DeviceInfo.getImsi(tm).substring(0, 6);

            String ctn = tm.getLine1Number();
            if (ctn == null) {
                ctn = "";
            }

            // POST data
            String postData = "accessToken" + '=' + getAccessToken();
            postData += '&' + "lang" + '=' + lang;
            postData += '&' + "hni" + '=' + hni;
            postData += '&' + "serviceId" + '=' + getServiceId();
            postData += '&' + "coinProductId" + '=' + coinId;
            postData += '&' + "payment" + '=' + settlementType;

            // ctn is added only for settlement type "4".
            if ("4".equals(settlementType)) {
                // 決済種別が4の場合のみ設定
                postData += '&' + "ctn" + '=' + ctn;
            }

            webView = findViewById(LauncherId.purchaseWebView);
            // 設定
            webView.getSettings().setJavaScriptEnabled(true);

            // JSオブジェクトとのやり取りのクラスを追加
            webView.addJavascriptInterface(new JsObj(this), "vividruntime");

            webView.setWebViewClient(new PurchaseWebViewClient(this));

            // スクロールバースタイルを設定
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

            AppLog.debug("REQUEST_URL=" + purchaseTopUrl);
            // アクセストークンはログに出さない
            String token = getAccessToken();
            // The token is masked only in this logged copy. postUrl then sends the unmasked form
            // as the body with the platform default charset.
            AppLog.debug("postData="
                    + (token == null || token.length() == 0 ? postData : postData.replace(token, "****")));

            // Post
            webView.postUrl(purchaseTopUrl, postData.getBytes());
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        if (isClosing()) {
            return null;
        }

        // IDs other than 0 (1000, 1001, 1206 and others) come from the base class dialog.
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
        case 0:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(LauncherString.cancelPurchaseConfirm);
            // The dialog cannot be cancelled, so the key listener below handles back: the first
            // back DOWN dismisses it without finishing the activity.
            builder.setCancelable(false);

            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    boolean consumed = false;

                    // BACK KEY
                    if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                            // ALERT DIALOGを閉じる
                            dialog.dismiss();
                            consumed = true;
                        }
                    }

                    return consumed;
                }
            });

            builder.setPositiveButton(WebPurchaseActivity.this.getString(LauncherString.dialogPositive),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Only the positive button finishes the activity; the negative button
                            // just dismisses the dialog.
                            WebPurchaseActivity.this.finish();
                            return;
                        }
                    });
            builder.setNegativeButton(this.getString(LauncherString.dialogNegative), null);
            dialog = builder.create();
            break;
        default:
            break;
        }

        return dialog;

    }

}
