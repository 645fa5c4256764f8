/*
 * Cancels every page load that hits an SSL error; when ClientInfo reports strict SSL mode, it also
 * shows a bundled error page in the same WebView.
 */
package com.norratro.utils;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratro.utils.service.ClientInfo;

public class ErrorPageWebViewClient extends WebViewClient {
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// The %locale% placeholder is passed through ClientInfo.localizeUrl before loading.
		final String url = "file:///android_asset/ggee/jacket/%locale%/view/error_social.html";

		if (ClientInfo.isStrictSslEnabled()) {
			handler.cancel();

			final String uri = ClientInfo.localizeUrl(view.getContext(), url);
			view.loadUrl(uri);
		} else {
			handler.cancel();
		}
	}
}
