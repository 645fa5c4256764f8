/*
 * Decides how to start a game package and routes it to one of three targets: the launcher's own
 * package goes to launchGame, and any other package goes to the runtime through a scheme URI. If
 * starting the runtime throws, launchRuntime falls back. When the arguments carried the in-app
 * marker it first tries TrialActivity through launchInAppWebGame, and otherwise it opens a market
 * page through launchMarket. Every activity is started from the single context_ given to the
 * constructor, so every launch needs a flag that lets it start from a non-Activity context.
 */
package com.norratro.ticket;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.norratro.core.AppConfig;
import com.norratro.utils.android.AppUtils;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.EventTracker;
import com.norratro.webgame.TrialActivity;

/**
 * ゲームの起動を制御することのできるクラス
 */
public abstract class GameLauncher implements GameEventListener {

	/**
	 * Set once by the constructor and used for every startActivity call in this class.
	 */
	private Context context_ = null;

	protected GameLauncher(final Context context) {
		super();
		this.context_ = context;
	}

	/**
	 * Marketでアプリ詳細を開く
	 * 
	 * 
	 * @param packageName　		起動させるアプリのPackage名
	 */
	@Override
	public final void launchMarket(final String packageName,
			final String[] arguments) {

		try {

			Logger.debug("launchDirectMarket:" + packageName);
			
			Intent marketLaunchIntent = null;
			
			// Launcherの情報
			if (AppConfig.getInstance().getLauncherPackageName().equals(packageName)) {
				// For the launcher's own package the market URL ends with this app's package name,
				// not with packageName, and no prefix is inserted.
				String marketUri = AppConfig.getInstance().getMarketUrl()
				 			+ context_.getPackageName();
				
				marketLaunchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
						
			} else {
				
				// For other packages a prefix from AppUtils goes between the market URL and the
				// package name.
				final String code = AppUtils.getMarketPrefix(context_);
				
				String marketUri = AppConfig.getInstance().getMarketUrl()
				+ code + packageName; 
				
				marketLaunchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
			}

			// NEW_TASK is required when the context is not an Activity; without it startActivity
			// throws.
			marketLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// CLEAR_TASK is only added above GINGERBREAD_MR1 (API 10), because that flag exists
			// from API 11 on.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				marketLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			
			if (arguments != null) {
				marketLaunchIntent.putExtra("arguments", arguments);
			}
			context_.startActivity(marketLaunchIntent);
			
			
			
		} catch (Exception e) {
			// Any failure, including no app handling the URI, is only logged, so the caller gets
			// no signal.
			Logger.error("launchMarket error", e);
		}

	}

	/**
	 * Runtimeを起動する
	 * 
	 * 
	 * @param packageName　	スタートさせたいPackage名
	 */
	@Override
	public final void launchRuntime(final String packageName, final String[] arguments) {

		// Forwarded arguments; they become null once the in-app marker is found, so neither the
		// runtime nor the market fallback receives them.
		String[] args = arguments;
		boolean inApp = false;
		// inAppWebGameチェック
		if (arguments != null) {
			try {
				int len = arguments.length;
				for (int i = 0; i < len; i++) {
					// For example {"a=1","playtype=inapp"} gives inApp true and args null. A null
					// element throws, which stops the scan and is logged.
					if (arguments[i].equals("playtype=inapp")){
						inApp = true;
						args = null;
					}
				}
			} catch (Exception e) {
				Logger.error("params error", e);
			}
		}

		try {

			Logger.debug("launchDirectRuntime:" + packageName);
			Intent runtimeLaunchIntent = new Intent(Intent.ACTION_VIEW);
			// The URI has the form <scheme>://launch/<packageName>/.
			final String launchUri = AppConfig.getInstance().getRuntimeScheme() + "://launch/" + packageName + "/";
			runtimeLaunchIntent.setData(Uri.parse(launchUri));
			// 起動する
			runtimeLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			runtimeLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			runtimeLaunchIntent.putExtra("playtype", "direct");
			
			if (args != null) {
				runtimeLaunchIntent.putExtra("arguments", args);
			}
			// If nothing handles the URI, the exception lands in the catch below.
			context_.startActivity(runtimeLaunchIntent);
		} catch (Exception e) {
			// packageがインストールされていない場合に発生するexceptionはここを通る
			// 端末ランタイム上でのトライアルの出さわけ
			if (inApp) {
				// Only tried when the marker was seen; if it returns false, control falls through
				// to the market page.
				boolean ret = launchInAppWebGame(packageName);
				
				if (ret) {
					return;
				}
			}
			launchMarket(packageName, args);
		}

	}

	/**
	 * アプリ起動
	 * 
	 * 
	 * @param packageName　 対象のパッケージ
	 */
	@Override
	public final void launch(final String packageName, final String[] arguments) {
		if (AppConfig.getInstance().getLauncherPackageName().equals(packageName)) {
			launchGame();
		} else {
			launchRuntime(packageName, arguments);
		}
	}

	/**
	 * アプリ内で動作させるWebGameを起動する
	 * 
	 * 
	 * @param packageName　	アプリID
	 */
	private boolean launchInAppWebGame(String packageName) {
		boolean ret = false;

		try {
			// Only app types 1, 6, 11 and 12 open TrialActivity; any other type returns false.
			int appType = AppConfig.getInstance().getAppType();
			// WebGameの場合
			
			if (appType == 1 || appType == 6 || appType == 11 || appType == 12) {

				Intent intent = new Intent(context_, TrialActivity.class);
				intent.putExtra("appid", packageName);
				// The event is sent before startActivity, so it is recorded even when the start
				// then throws.
				EventTracker.sendEvent(packageName + "/start_inapp_webgame");

				context_.startActivity(intent);
				ret = true;
			}
		} catch (Exception e) {
			Logger.error("launchDirectWebGame error", e);
		}
		return ret;
	}
}
