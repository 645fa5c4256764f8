/*
 * Tracks page loads for WebPurchaseActivity. onPageStarted records the URL that JsObj checks and
 * clears pageLoaded. onPageFinished shows the WebView, or shows a network error once any load has
 * failed, and then sets pageLoaded. Links with schemes other than web and file are handed to other
 * apps.
 */
package com.norratro.purchase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.acrodea.vividruntime.launcher.LauncherId;
import com.norratro.utils.ErrorPageWebViewClient;
import com.norratro.utils.android.AppLog;

final class PurchaseWebViewClient extends ErrorPageWebViewClient {
    final WebPurchaseActivity activity;
    /**
     * Never reset to true, so after one reported error every later page finish shows dialog 1000.
     */
    boolean pageLoadSucceeded = true;

    PurchaseWebViewClient(WebPurchaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {

        AppLog.debug("MyWebViewClient:onPageFinished():url=" + url);

        if (this.pageLoadSucceeded) {
            // While a PurchasePostProcessTask is set, the loading view stays in place and the
            // WebView stays hidden.
            if (this.activity.purchaseTask == null) {
                this.activity.findViewById(LauncherId.loadingView).setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                view.requestFocus(View.FOCUS_DOWN);
            }
        } else {
            PurchaseError.setLastError(PurchaseError.fromPurchaseError(PurchaseErrorType.NETWORK_COMMUNICATION));
            this.activity.showDialog(1000);
        }
        // Set on failed loads as well, which lets the back key open the cancel dialog.
        this.activity.pageLoaded = true;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // currentPageUrl is volatile because JsObj reads it on the JavaScript bridge thread.
        this.activity.currentPageUrl = url;
        this.activity.pageLoaded = false;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        this.pageLoadSucceeded = false;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {

        boolean isConsumed = false;

        AppLog.debug("shouldOverrideUrlLoading:" + url);

        // http, https and file go to the base client. Other schemes, such as "tel:", start an
        // ACTION_VIEW activity. A failed launch is ignored, but the URL still counts as consumed,
        // so the WebView does not try to load it.
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
            isConsumed = super.shouldOverrideUrlLoading(view, url);
        } else {
            try {
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
            }
            isConsumed = true;
        }
        return isConsumed;
    }
}
