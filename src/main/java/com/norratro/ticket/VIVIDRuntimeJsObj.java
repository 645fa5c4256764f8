/*
 * Exposes app operations to page JavaScript as the vividruntime object. Each method acts through
 * the owning TicketLoaderWebView, using its context, handler, appId, gameController,
 * eventListener, webViewClient and lastErrorCode. WebView calls these methods on a background
 * thread, so page loads go through postLoadUrl instead of loading directly. Most methods catch and
 * drop exceptions, so JavaScript usually gets no error. ticket_getDeviceTokenForPayPal and
 * ticket_getAppInfo always return an empty string.
 */
package com.norratro.ticket;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.norratro.core.AppConfig;
import com.norratro.core.ResourceResolver;
import com.norratro.utils.FileUtils;
import com.norratro.utils.android.DialogHelper;
import com.norratro.utils.android.Logger;
import com.norratro.utils.noProguardInterface;
import com.norratro.utils.service.DeviceTokenService;
import com.norratro.utils.service.UserInfoStore;

import java.io.File;

/**
 * WebView 上のjavascriptインターフェースのクラス
 */
class VIVIDRuntimeJsObj implements noProguardInterface {

	/**
	 * The owning view, whose context and package-private fields supply all the state used here.
	 */
	final TicketLoaderWebView _loader;

	public VIVIDRuntimeJsObj(TicketLoaderWebView ticketLoaderWebView) {
		_loader = ticketLoaderWebView;
	}

	/**
	 * 外部ブラウザを起動する
	 * 
	 * 
	 * @param url		ブラウザで開くURL
	 */
	@JavascriptInterface
	public void ticket_launchBrowser(String url) {
		Logger.debug("ticket_launchBrowser");
		try {
			// A malformed URL or an unhandled scheme is caught and ignored.
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_loader.getContext().startActivity(intent);
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * メニュー画面を表示する。 _loader画面が表示しているアプリのメニューを表示する。
	 * 
	 */
	@JavascriptInterface
	public void ticket_showGameMenu() {
		Logger.debug("ticket_showGameMenu");
		// Goes through postLoadUrl because this call arrives off the view's thread.
		_loader.postLoadUrl("file:///android_asset/ggee/webview/%locale%/view/menu.html");
	}

	/**
	 * 本体用のWebGameを起動する。
	 * 
	 */
	@JavascriptInterface
	public void ticket_showGamecenterWeb() {
		Logger.debug("ticket_showGamecenterWeb");
		try {
			Logger.debug("ticket_showGamecenterWeb");
			try {
				final String packageInfo = AppConfig.getInstance().getGamecenterActivity();
				// The config holds "<package> <activity>" separated by a space. A value without a
				// space throws on component[1] and falls to the install URL.
				final String[] component = packageInfo.split(" ");
				final Intent intent= new Intent(Intent.ACTION_MAIN);
				intent.setClassName(component[0], component[1]);
				_loader.getContext().startActivity(intent);
				
			} catch (Exception e) {
				final String packageName = _loader.getContext().getPackageName();
				// The fallback URL is built from this app's package name and the owner's appId; if
				// opening it also fails, the outer catch drops that failure.
				String install = AppConfig.getInstance().getInstallUrl(packageName, _loader.appId);
				_loader.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(install)));
			}
			

		} catch (Exception e) {
			// ignore
		}

	}
	
	/**
	 * Activityを終了させる
	 * 
	 */
	@JavascriptInterface
	public void ticket_finish() {
		Logger.debug("ticket_finish");
		try {			
			// Works only when the view's context is an Activity; otherwise nothing happens.
			final Activity act = (Activity) _loader.getContext();
			act.finish();
		} catch (Exception e) {
		    // ignore
	    }

	}
	
	/**
	 * 課金API用のToken取得（空文字を返す）
	 * 
	 */
	@JavascriptInterface
	public String ticket_getDeviceTokenForPayPal() {
		Logger.debug("ticket_getDeviceTokenForPayPal");
		try {
			if (AppConfig.getInstance().isMainApp()) {
				new DeviceTokenService();
				_loader.getContext().getString(ResourceResolver.getInstance().getIdentifier("string", "ggee_main_wait_message"));
			}
		} catch (Exception e) {
			Logger.error("getDeviceTokenForPayPal error:" + e.toString());
		}
		// Whatever the branch above does, JavaScript receives an empty string.
		return "";
	}

	/**
	 * ダウンロードAPI エラーコード返却
	 * 
	 */
	@JavascriptInterface
	public int ticket_getDownloadApplicationGetLastErrorCode() {
		Logger.debug("ticket_getDownloadApplicationGetLastErrorCode");
		// Reads the code that errorListener last stored; it is 0 if none arrived.
		return _loader.lastErrorCode;
	}

	/**
	 * RPKをダウンロードする
	 * 
	 */
	@JavascriptInterface
	public void ticket_downloadRpk() {
		Logger.debug("ticket_downloadRpk");
		// Unlike most methods here, this has no try, so an exception from the controller reaches
		// the bridge.
		_loader.gameController.downloadRpk();
	}

	/**
	 * アプリ起動
	 * 
	 */
	@JavascriptInterface
	public void ticket_launchGame() {
		try {
			Logger.debug("ticket_launchGame");
			// Before init, eventListener is null; the resulting exception is caught and logged.
			_loader.eventListener.launchGame();
		} catch (Exception e) {
			Logger.error("playGame error");
		}

	}

	/**
	 * トライアルアプリ起動 トライアルの時間、回数を指定できるが指定は無視される
	 * 
	 * 
	 * @param limitTime 利用時間
	 * @param playCount 起動回数
	 */
	@JavascriptInterface
	public void ticket_playTrialApp(int limitTime, int playCount) {
		_loader.gameController.playTrial();
	}
	
	/**
	 * トライアルアプリ起動 リスァート
	 * 
	 * 
	 */
	@JavascriptInterface
	public void ticket_reTrialApp() {
		// A restart uses the same controller call as the first trial.
		_loader.gameController.playTrial();
	}


	/**
	 * バージョンアップチェック
	 * 
	 * 
	 */
	@JavascriptInterface
	public void ticket_versionCheck() {
		Logger.debug("ticket_versionCheck");

		_loader.gameController.checkVersion();

			
	}

	/**
	 * ユーザー情報の更新
	 * 
	 * 
	 * @param type			情報の種類
	 * @param value			値
	 */
	@JavascriptInterface
	public void ticket_updateUserInfo(String type, String value) {
		Logger.debug("ticket_updateUserInfo type:" + type);
		
		int keyType = 0;
		try {
			// A non-numeric type leaves keyType at 0, which matches no case, so nothing is saved;
			// for example "2" stores lsik.
			keyType = Integer.parseInt(type);
		} catch (Exception e) {
		    // ignore
	    }
		
		// このAppIdの環境の情報を保存する
		final UserInfoStore store = new UserInfoStore("/");
		switch (keyType) {
		case 1:
			// Email and member_code share ENCRYPTION_KEY_1, while lsik uses the store's default
			// key.
			store.save("email", value, "ENCRYPTION_KEY_1");
			break;
		case 2:
			store.save("lsik", value, UserInfoStore.getDefaultKey());
			// LSIKを上書きするので、lite Avatarデータを削除する
			try {
				// The avatar data directory is deleted only when the lsik did not come from an
				// auto login; any failure is ignored.
				if (!_loader.webViewClient.isAutoLogin()) {					
					Logger.debug("delete Avatar lite data");
					String dir = AppConfig.getInstance().getDataDir("avatar");
					Logger.debug("dir:" + dir);
					FileUtils.delete(new File(dir));
				}
			} catch (Exception e) {
				// ignore
			}
			break;
		case 3:
			store.save("member_code", value, "ENCRYPTION_KEY_1");
			break;

		default:
			break;
		}
	}

    /**
     * アプリ情報を取得する（空文字を返す）
     * 
     * 
     */
	@JavascriptInterface
	public String ticket_getAppInfo(String infoType) {
		Logger.debug("ticket_getAppInfo:" + infoType);
		String ret = "";
		try {
			// A non-numeric type throws and is caught; for every type, ret stays empty.
			int type = Integer.parseInt(infoType);
			switch (type) {
			case 1:
				_loader.getContext();
				Logger.debug("getAppInfo");
				break;
			default:
				Logger.warn("unknown type:" + infoType);
				break;

			}
		} catch (Exception e) {
			Logger.debug("ticket_getAppInfo error e:" + e.toString());
		}

		return ret;
	}

    /**
     * 指定アプリを削除する（ユーザーに確認取る）
     * 
     * 
     */
	@JavascriptInterface
	public void ticket_deleteGame() {
		Logger.debug("ticket_deleteGame");
		final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
			}
		};
		// The confirm message is looked up by resource name on each call and passed with the
		// owner's handler and context.
		DialogHelper.showConfirmDialog(_loader.handler, _loader.getContext(), ResourceResolver.getInstance()
				.getIdentifier("string", "ggee_ticket_rpk_delete_confirm"), dialogListener, null);

	}

    /**
     * アカウント設定画面を開く
     * 
     * 
     */
	@JavascriptInterface
	public void ticket_accountSetting() {
		Logger.debug("ticket_accountSetting");
		
		// The account-setting URL is localized and posted like the other page loads.
		_loader.postLoadUrl(AppConfig.getInstance().getAccountSettingUrl());
	}

}
