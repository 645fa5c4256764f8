/*
 * Hosts the ticket pages in a WebView that loads pages by POST with a body built from device and
 * client data. The constructor installs a TicketWebViewClient, but init must run before any page
 * load: it stores the app id, controller and event listener, enables JavaScript, exposes the
 * VIVIDRuntimeJsObj bridge, builds the POST body and extra parameters, and registers this view's
 * listeners with the controller. The controller then reports download errors through
 * errorListener, and page changes through pageListener, which ends a trial after the overtime page
 * appears. The back key either goes back in history or finishes the hosting Activity.
 */
package com.norratro.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.norratro.core.AppConfig;
import com.norratro.ticket.web.WebUrlHelper;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.ClientInfo;
import com.norratro.utils.service.DeviceInfo;
import com.norratro.utils.service.EventTracker;

import org.apache.http.util.EncodingUtils;

/**
 * Ticket画面のWebView拡張
 */
public class TicketLoaderWebView extends WebView {

	/**
	 * These are read from AppConfig when the class loads, so the config must be ready before this
	 * class is first used.
	 */
	private static final String baseUrl = AppConfig.getInstance().getBaseUrl();
	private static final String loginUrl = AppConfig.getInstance().getLoginUrl();
	private static final String trialOvertimeUrl = baseUrl + "view/ticket/trialOvertime.html";
	/**
	 * These package-private fields are read directly by VIVIDRuntimeJsObj.
	 */
	String appId = null;
	TicketController gameController = null;
	GameEventListener eventListener = null;
	private String postData;
	/**
	 * Empty by default, so loadPostUrl appends nothing until init sets it.
	 */
	private String extraParams = "";
	/**
	 * Written only by errorListener and returned to JavaScript by the bridge; it is 0 until an
	 * error code arrives.
	 */
	int lastErrorCode = 0;
	TicketWebViewClient webViewClient = null;
	
	/**
	 * Set by a fresh back-key down, so that a key-up acts only when it ends a press that began in
	 * this view.
	 */
	protected boolean backPressed = false;
	
	/**
	 * Bound to the looper of the thread that builds the view; postLoadUrl, the trial timer and the
	 * bridge rely on it to reach that thread.
	 */
	Handler handler = new Handler();

	/**
	 * Runtime起動時の情報を管理するListener
	 */
	private RuntimeController runtimeListener = new RuntimeController() {

		public void setRuntime(String packageName) {
			return;
		}
		
		public void setPlayType(PlayType playType) {
			return;
		}

		public void setActivity(Activity activity) {
			return;
		}

		public void launch(CharSequence packageName) {
			return;
		}

		public void launch(CharSequence packageName, CharSequence optimizedDocType) {
			return;
		}

		public void launchIfInstalled(CharSequence packageName) {
			launch(packageName);
			return;
		}

		public void installIfNotInstalled(CharSequence packageName) {
			return;
		}

		public void setEntryPoint(CharSequence entryPoint) {
			return;
		}

		public void skipOSVersionCheck(boolean skipCheck) {
			return;
		}
	};
	
	/**
	 * ダウンロードのエラーコードを受け取るListener
	 */
	private DownloadErrorListener errorListener = new DownloadErrorListener() {
		@Override
		public final void setErrorCode(final int errorCode) {
			// The code is stored and nothing else; the bridge reads it later.
			lastErrorCode = errorCode;
		}
	};
	
	/**
	 * ページイベントのリスナー
	 */
	private PageEventListener pageListener = new PageEventListener() {

		public void pageChanged(String path) {
			Logger.debug("pageChanged:" + path);
			// This compares the first N characters of path with the overtime URL, where N is that
			// URL's length, which acts as a prefix test. For example trialOvertime.html?x=1
			// matches.
			if (path.length() >= trialOvertimeUrl.length()) {
				String basePath = path.substring(0, trialOvertimeUrl.length());
				if (basePath.indexOf(trialOvertimeUrl) >= 0) {
					gameController.stopTrial();
					// The delay is 300 * 1000 ms, which is five minutes, between stopTrial and
					// finishTrial.
					handler.postDelayed(new Runnable() {						
						public void run() {
							gameController.finishTrial();
						}
					}, 300 * 1000);
				}
			}	
		}
	};
	
    /**
     * @constructor
     * TicketLoaderWebViewコンストラクタ
     * 
     */
	public TicketLoaderWebView(Context context) {
		super(context);		
        // Kept in a field so that hasLoadError can ask it whether the error page was shown.
        webViewClient = new TicketWebViewClient();		
		setWebViewClient(webViewClient);
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		requestFocus();
		setFocusable(true);
		setClickable(true);
	}
	
	/**
	 * Postで指定のURLを読み込む
	 * 
	 * @param url	読込先
	 */
	private void loadPostUrl(String url) {
		try {
			// The body is postData, plus "&" and extraParams when extraParams is non-empty.
			String data = postData;
			try {
			  // If this check throws, it is ignored and postData is sent alone.
			  if (extraParams.length() > 0) {
                data = data + "&" + extraParams;
              }
			} catch (Exception e) {
			  // ignore
			}
			super.postUrl(url, EncodingUtils.getBytes(data, "BASE64"));
		} catch (Exception e) {
			// A failed load is only logged at debug level, so the view keeps its current page.
			Logger.debug("wrong url: " + e.getMessage());
		}
	}

	/**
	 * URLをローカライズしてからPostで読み込む
	 * 
	 * @param url	読込先
	 */
	void postLoadUrl(String url) {
		// The URL is localized on the calling thread, and only the load itself is handed to
		// handler; JavaScript bridge calls arrive on another thread.
		final String localizedUrl = ClientInfo.localizeUrl(getContext(), url);

		// Webviewの制御はメインスレッドで
		handler.post(new Runnable() {
			public void run() {
				loadPostUrl(localizedUrl);
			}
		});
	}
	
	/**
	 * エラーの有無をチェックする
	 * 
	 * @return			true:あり false:なし
	 */
	private boolean hasLoadError() {
		boolean ret = false;
		try {
			// If the client throws, the result stays false, which counts as no error.
			ret = webViewClient.isErrorShown();
		} catch (Exception e) {
			Logger.error(e.toString());
		}
		return ret;
	}

	/**
	 * ログインページを表示する
	 */
	public final void loadLogin() {
		Logger.debug("loadLogin");
		// This loads directly without going through handler, so it must be called on the view's
		// own thread.
		loadPostUrl(loginUrl);
	}

	/**
	 * TicketLoaderWebViewのイベントリスナーを設定する。
	 * 
	 * @param intent	インテント
	 * @param appId		AppId
	 * @param gameController	イベントリスナー
	 */
	public final void init(Intent intent, final String appId, ProgressBar progress, TicketController gameController, GameEventListener eventListener) {
		
		this.appId = appId;
		this.gameController = gameController;
		this.eventListener = eventListener;

		// userAgentの設定
		final String userAgent = ClientInfo.getUserAgent();

		// JavaScript must be on for the page to reach the bridge registered below.
		getSettings().setJavaScriptEnabled(true);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);            // キャッシュを利用しない
		getSettings().setUserAgentString(userAgent);
		setWebChromeClient(new ProgressChromeClient(progress));
		// JavascriptInterfaceの登録
		addJavascriptInterface(new VIVIDRuntimeJsObj(this), "vividruntime");

		final TelephonyManager tm = (TelephonyManager) getContext().getSystemService(
				Context.TELEPHONY_SERVICE);

		// For example the result is "<clientParams>&imei=X&applicationId=<appId>&imsi=Y";
		// loadPostUrl posts it with every page load.
		postData = ClientInfo.getPostParams() + "&imei=" + DeviceInfo.getImei(getContext()) + "&applicationId=" + appId
				+ "&imsi=" + DeviceInfo.getImsi(tm);

		final String url = WebUrlHelper.getServerUrl() + "/data";
		final String referer = AppConfig.getInstance().getReferer(intent, url);
		// The referer is derived from the launching intent and the server's /data URL, then
		// encoded to be appended after postData.
		extraParams = ClientInfo.encodeParams(referer);

		// From here on the controller calls back into errorListener and pageListener.
		gameController.setListeners(runtimeListener, errorListener);
		gameController.setPageEventListener(pageListener);
	}
	
	/**
	 * ライタイムアプリメニュー画面を表示する
	 * 
	 */
	public final void loadMenu(boolean sendStat) {
		Logger.debug("loadMenu");
		if (!AppConfig.getInstance().isSnsMode()) {
			// Any needed download is started before the menu page loads, but only when auto
			// download is enabled.
			if (AppConfig.getInstance().isAutoDownloadEnabled() && gameController.isDownloadRequired()) {
				gameController.downloadRpk();
			}
			WebUrlHelper.prepare(getContext(), handler);
			gameController.setMenuMode(true);

			final String menuUrl =  ClientInfo.localizeUrl(getContext(), 
					"file:///android_asset/ggee/webview/%locale%/view/menu.html"); 
			
			loadPostUrl(menuUrl);
		} else {
			EventTracker.sendEvent("sns");
			// In SNS mode no page is loaded; the event listener takes over.
			eventListener.showSns(sendStat);
		}
	}
	
	/**
	 * メニューを表示する
	 * 
	 */
	public final void showMenu() {
		// showMenu always passes true for sendStat.
		loadMenu(true);
	}
	
	
	/*
	 * KeyEventのリスナー
	 * (non-Javadoc)
	 * @see android.webkit.WebView#dispatchKeyEvent(android.view.KeyEvent)
	 */
	// バックキー押下時の挙動を設定
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    boolean ret = true;
	    Logger.debug("TicketLoaderWebView dispatchKeyEvent:" + event.getKeyCode() + " " + event);
	    // Only BACK is handled here and always consumed; every other key goes to the superclass.
	    switch (event.getKeyCode()) {
	    case KeyEvent.KEYCODE_BACK:
	    	// Auto-repeat downs from a long press do not arm the flag again.
	    	if (event.getAction() == KeyEvent.ACTION_DOWN
	    			&& event.getRepeatCount() == 0) {
	    		backPressed = true;
	        }

	        if (event.getAction() == KeyEvent.ACTION_UP && backPressed) {
	        	    backPressed = false;
	        	    // Local file pages clear history after loading, so canGoBack is false on them
	        	    // and back finishes the Activity. The same happens while the error page is
	        	    // shown.
	        	    if (!canGoBack() || hasLoadError()) {
	        	        try {
		        	       // The cast fails when the context is not an Activity; that exception is
		        	       // ignored and the key does nothing.
		        	       Activity act = (Activity) getContext();
	                    act.finish();
	                } catch (Exception e) {
	                    // ignore
	                }
	        	    } else {
	                Logger.debug("goBack");
	                goBack();
	            }
	        }
	        break;
        default:
	        ret = super.dispatchKeyEvent(event);
	    }
	    return ret;
	}
	
}
