package com.norratro.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.acrodea.vividruntime.launcher.R;

import java.io.File;

/**
 * The app's settings (res/values/settings.xml). The Application hands over its context once, in
 * init(), before anything asks for the instance.
 */
public final class AppConfig {
	private static AppConfig instance;

	final Context context;
	String appId;
	int appType;
	String baseUrl;
	String loginUrl;
	String accountSettingUrl;
	String updateCheckUrl;
	String rpkDownloadUrl;
	String installUrl;
	String runtimeScheme;
	String marketUrl;
	String gamecenterActivity;
	boolean apkCheckEnabled;
	boolean payPalAvailable;
	boolean autoDownloadEnabled;
	boolean mainApp;
	boolean snsMode;

	private AppConfig(Context context) {
		this.context = context;
		final Resources r = context.getResources();
		appId = r.getString(R.string.app_id);
		appType = r.getInteger(R.integer.app_type);
		baseUrl = r.getString(R.string.base_url);
		loginUrl = r.getString(R.string.login_url);
		accountSettingUrl = r.getString(R.string.account_setting_url);
		updateCheckUrl = r.getString(R.string.update_check_url);
		rpkDownloadUrl = r.getString(R.string.rpk_download_url);
		installUrl = r.getString(R.string.install_url);
		runtimeScheme = r.getString(R.string.runtime_scheme);
		marketUrl = r.getString(R.string.market_url);
		gamecenterActivity = r.getString(R.string.gamecenter_activity);
		apkCheckEnabled = r.getBoolean(R.bool.apk_check_enabled);
		payPalAvailable = r.getBoolean(R.bool.paypal_available);
		autoDownloadEnabled = r.getBoolean(R.bool.auto_download_enabled);
		mainApp = r.getBoolean(R.bool.main_app);
		snsMode = r.getBoolean(R.bool.sns_mode);
	}

	public static void init(Context context) {
		instance = new AppConfig(context.getApplicationContext());
	}

	public static AppConfig getInstance() {
		return instance;
	}

	public Context getContext() {
		return context;
	}

	/** The app id (digits), also the end of the update broadcast's action. */
	public String getApplicationId() {
		return appId;
	}

	public int getAppType() {
		return appType;
	}

	/** Base URL of the game server, ending in a slash. */
	public String getBaseUrl() {
		return baseUrl;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public String getAccountSettingUrl() {
		return accountSettingUrl;
	}

	public String getUpdateCheckUrl() {
		return updateCheckUrl;
	}

	public String getRpkDownloadUrl() {
		return rpkDownloadUrl;
	}

	public String getInstallUrl(String packageName, String appId) {
		return String.format(installUrl, packageName, appId);
	}

	/** The scheme of {@code <scheme>://launch/<id>/}, which starts a game in the runtime. */
	public String getRuntimeScheme() {
		return runtimeScheme;
	}

	public String getMarketUrl() {
		return marketUrl;
	}

	/** The game center as "package class". */
	public String getGamecenterActivity() {
		return gamecenterActivity;
	}

	/** The launcher's own id: launching it starts this app's game. */
	public String getLauncherPackageName() {
		return context.getPackageName();
	}

	/** The referer sent with the login post: the intent's "referer" extra, else the given URL. */
	public String getReferer(Intent intent, String url) {
		final String referer = intent == null ? null : intent.getStringExtra("referer");
		return referer != null ? referer : url;
	}

	/** The launcher activity's intent, carrying the app id. */
	public Intent getLaunchIntent(String appId) {
		final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.putExtra("appid", appId);
		return intent;
	}

	/** The folder of the named data, under the app's files. */
	public String getDataDir(String name) {
		return new File(context.getFilesDir(), name).getPath();
	}

	public boolean isApkCheckEnabled() {
		return apkCheckEnabled;
	}

	public boolean isPayPalAvailable() {
		return payPalAvailable;
	}

	public boolean isAutoDownloadEnabled() {
		return autoDownloadEnabled;
	}

	public boolean isMainApp() {
		return mainApp;
	}

	public boolean isSnsMode() {
		return snsMode;
	}
}
