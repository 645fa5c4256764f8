/*
 * Handles page events for the ticket WebView and keeps a small amount of state across pages. It
 * records whether an error page was ever shown, whether an auto-login URL was seen, and the last
 * login type. Each started URL updates the login type, and a URL containing "download" sends that
 * type as an event. When the page has cookies, it saves the lsik value from CookieUtils to
 * SecurePrefs. URLs that are not http or file are handed to the system as ACTION_VIEW intents
 * instead of loading in the view.
 */
package com.norratro.ticket;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.norratro.core.AppConfig;
import com.norratro.utils.service.ClientInfo;
import com.norratro.utils.ErrorPageWebViewClient;
import com.norratro.utils.android.Logger;
import com.norratro.utils.android.SecurePrefs;
import com.norratro.utils.service.CookieUtils;
import com.norratro.utils.service.EventTracker;

/**
 * TicketLoaderWebViewのクライアント
 */
public final class TicketWebViewClient extends ErrorPageWebViewClient {
	
	// ページ読み込みエラー有無に関するフラグ
	private boolean errorShown = false;
	// 自動ログインフラグ
	private boolean autoLogin = false;
	
	/**
	 * Starts as "unknown" and keeps its last value across pages; it is sent as the event name when
	 * a download URL starts.
	 */
	private String loginType = "unknown";
	/**
	 * 読み込みエラーの有無
	 * 
	 * @return true:あり　false:なし
	 */
	public final boolean isErrorShown() {
		// Becomes true on the first load error and is never reset in this class.
		return errorShown;
	}
	
	/**
	 * 自動ログインかどうかの判定を行う。
	 * 
	 * @return		true:自動 false:それ以外
	 */
	public final boolean isAutoLogin() {
		Logger.debug("isAutoLogin:" + autoLogin);
		return autoLogin;
	}
	
	/**
	 * 再読み込みを行う。
	 * 
	 * @param view			読込画面
	 * @param dontResend	再送しない場合のメッセージ
	 * @param resend		再送する場合のメッセージ
	 */
	@Override
	public final void onFormResubmission(final WebView view, final Message dontResend,
			final Message resend) {
		// Pages arrive by POST, so resubmission is always accepted without asking the user.
		resend.sendToTarget();
	}

	/**
	 * WebPageの読込を完了させる
	 * 
	 * @param view
	 * @param url
	 */
	@Override
	public final void onPageFinished(final WebView view, final String url) {
		// Localのhtmlの画面の場合
		if (url.startsWith("file")) {
			// Clearing history here stops the back key from returning to pages loaded before a
			// local page.
			view.clearHistory();
		}
	}

	/**
	 * WebPageの読込を開始させる
	 * 
	 * @param view
	 * @param url
	 * @param favicon
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final void onPageStarted(final WebView view, final String url,
			final Bitmap favicon) {
		// ページ読み込み処理開始
		final CookieManager cm = CookieManager.getInstance();
		// The cookie string is only tested for null below.
		final String cookie = cm.getCookie(url);
		
		try {
			
			// These are substring tests in this order, so a URL containing both "auto" and
			// "loginByEmail" counts as auto. autoLogin is only ever set to true.
			if (url.indexOf("auto") != -1) {
				autoLogin = true;
				loginType = "auto_login";
			} else if (url.indexOf("loginByEmail") != -1) {
				loginType = "login_mail";
			} else if (url.indexOf("defaultAccountRegist") != -1) {
				loginType = "login_regist";
			}
			
			if (url.indexOf("download") != -1) {
				// For example, after a loginByEmail URL the next download URL sends "login_mail".
				EventTracker.sendEvent(loginType);
			}

		} catch (Exception e) {
			// ignore
			Logger.debug(e);
		}
		
		
		// lsikを取得、保存する
		if (cookie != null) {
			
			final String domain = AppConfig.getInstance().getBaseUrl();
			// The lsik is taken for the configured base URL, and sync then writes pending cookies
			// to storage.
			final String lsik = CookieUtils.getLsik(domain, url);
			CookieSyncManager.getInstance().sync();
			
			try {
				// Only a non-empty value is stored; a null lsik throws and is silently skipped.
				if (lsik.length() != 0) {					
					SecurePrefs.put(view.getContext(), "local_lsik", lsik, "ENCRYPTION_KEY_2");
				}
			} catch (Exception e) {
			}
			
		}
	}

	/**
	 * エラー処理
	 * 
	 * @param view
	 * @param errorCode
	 * @param description
	 * @param failingUrl
	 */
	@Override
	public final void onReceivedError(final WebView view, final int errorCode,
			final String description, final String failingUrl) {
		// The first error loads the localized error page. Later errors, including a failure of
		// that page, show plain text so the view does not load the error page again.
		if (!errorShown) {
			final String errorPageUrl = ClientInfo.localizeUrl(view.getContext(), "file:///android_asset/ggee/"
					+ "webview/%locale%/view/error.html");
			view.loadUrl(errorPageUrl);
		} else {
			view.loadData("ERROR: Please back key", "text/plain", "utf8");
		}
		errorShown = true;
	}

	/**
	 * ボタンアクション起動メソッド
	 * 
	 * @param view
	 * @param url
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view,
			final String url) {

		boolean ret = false;
		// else others
		if (!url.startsWith("http") && !url.startsWith("file")) {
			// Android default AppLauncher behavior

			try {
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// No NEW_TASK flag is set here. A failure is ignored, but the URL is still
				// reported as handled.
				view.getContext().startActivity(intent);

			} catch (Exception e) {
				// ignore
			}
			ret = true;

		} else {
			ret = super.shouldOverrideUrlLoading(view, url);
		}

		return ret;
	}
	
}
