/*
 * Asks a server whether a newer app package or a data update exists for one app id, stores the
 * answers through SecurePrefs under keys the caller supplies, and then announces completion with a
 * broadcast limited to this package. onStartCommand reads the key names from the intent and starts
 * a worker thread. That thread calls checkUpdate, saves any package URL and data-update flag,
 * sends the broadcast (with the rpk_update extra only when a data update was found), saves today's
 * date and stops the service. checkUpdate posts the app id, its version code and the device IMEI,
 * reads the reply body in blocks and parses it as JSON.
 */
package com.norratro.ticket.rpkdata;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.acrodea.vividruntime.launcher.AppPackageInfo;
import com.acrodea.vividruntime.launcher.AppPackageInfoStore;
import com.acrodea.vividruntime.launcher.extension.MyHttp;
import com.norratro.core.AppConfig;
import com.norratro.utils.android.AppLog;
import com.norratro.utils.android.SecurePrefs;
import com.norratro.utils.service.ClientInfo;
import com.norratro.utils.service.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class GameDataRPKUpdateCheckService extends Service {
	/**
	 * Set in onStartCommand before the worker starts; the worker and checkUpdate both read it, so
	 * checkUpdate needs a prior onStartCommand.
	 */
	Context appContext;

	@Override
	public IBinder onBind(Intent intent) {
		AppLog.debug("TicketLoaderUpdateCheckService onBind");
		// Returning null means clients cannot bind; the service is used only through startService.
		return null;
	}

	@Override
	public void onCreate() {
		AppLog.debug("TicketLoaderUpdateCheckService onCreate");
	}

	@Override
	public void onDestroy() {
		AppLog.debug("TicketLoaderUpdateCheckService onDestroy");
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		try {
			AppLog.debug("TicketLoaderUpdateCheckService onStartCommand flags:" + flags + " startId:" + startId);

			ClientInfo.init(this.getApplicationContext());
			appContext = this.getApplicationContext();

			// Each of these extras except appid is a preference key, and dataKey goes with every
			// SecurePrefs.put. A null intent throws here and falls into the outer catch, which
			// still broadcasts and stops.
			final String appId = intent.getStringExtra("appid");
			final String apkUpdateUrl = intent.getStringExtra("key_apk_update_url");
			final String dataKey = intent.getStringExtra("data_key");
			final String updateFlgKey = intent.getStringExtra("key_update_flg");
			final String updateDateKey = intent.getStringExtra("key_update_date");

			// The network check runs on its own thread. The service stops itself when this thread
			// ends, or at once when the start below fails.
			new Thread(new Runnable() {
				@Override public final void run() {
					try {
						AppLog.debug("TicketLoaderUpdateCheckService isUpdateCheck");

						UpdateCheckResult updateCheckResult = checkUpdate(appId);

						// Set only when the server's apk section reported exactly "true".
						if (updateCheckResult.apkUpdate) {
							AppLog.debug("TicketLoaderUpdateCheckService sendBroadcast APK Update");
							SecurePrefs.put(appContext, apkUpdateUrl, updateCheckResult.apkUrl, dataKey);
						}

						if (updateCheckResult.rpkUpdate) {
							AppLog.debug("TicketLoaderUpdateCheckService sendBroadcast RPK Update");
							SecurePrefs.put(appContext, updateFlgKey, "true", dataKey);

							final Intent updatedIntent = new Intent("android.intent.action.ggee.ticketloader.update.1556");
							updatedIntent.setPackage(getPackageName());
							// The receiver tests only for the presence of this extra, so its
							// absence means no data update.
							updatedIntent.putExtra("rpk_update", true);
							sendBroadcast(updatedIntent);
						} else {
							final Intent updatedIntent = new Intent("android.intent.action.ggee.ticketloader.update.1556");
							updatedIntent.setPackage(getPackageName());
							sendBroadcast(updatedIntent);
						}
					} catch (Exception e) {
						// Even on failure a broadcast without the extra is sent, so a listener
						// waiting on the check still gets an answer.
						final Intent updatedIntent = new Intent("android.intent.action.ggee.ticketloader.update.1556");
						updatedIntent.setPackage(getPackageName());
						sendBroadcast(updatedIntent);
					}

					// The date is stored whether or not the check succeeded; if formatting fails,
					// an empty string is stored instead.
					String todayDate = "";
					try {
						todayDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
					} catch (Exception e) {}
					SecurePrefs.put(appContext, updateDateKey, todayDate, dataKey);

					AppLog.debug("TicketLoaderUpdateCheckService stopSelf");

					// stopSelf with no start id stops the service even if later starts are still
					// running.
					stopSelf();
				}
			}).start();
		} catch (Exception e) {
			AppLog.error("onStartCommand error", e);
			final Intent updatedIntent = new Intent("android.intent.action.ggee.ticketloader.update.1556");
			updatedIntent.setPackage(getPackageName());
			sendBroadcast(updatedIntent);
			stopSelf();
		}

		// With START_STICKY the system may restart the service with a null intent, which the outer
		// catch handles.
		return START_STICKY;
	}

	/**
	 * Any failure yields the default result, with both update flags false.
	 */
	final UpdateCheckResult checkUpdate(String appId) {
		UpdateCheckResult updateCheckResult = new UpdateCheckResult(this);

		try {
			Context context = appContext;
			String url = AppConfig.getInstance().getUpdateCheckUrl();
			AppPackageInfo packageInfo = AppPackageInfoStore.get(context, appId);

			MyHttp http = new MyHttp(0);
			http.setUserPtr(-1);
			http.setContext(context);

			int userdataSize = 0;
			int timeout = 0;
			int cookieuse = 2;

			http.init(url, userdataSize, cookieuse, timeout);
			http.SetPostKey("applicationId");
			http.SetPostValue(appId);
			http.SetPostKey("versionCode");
			// A null package info throws here and ends in the outer catch with the default result.
			http.SetPostValue(packageInfo.versionCode);
			http.SetPostKey("imei");
			http.SetPostValue(DeviceInfo.getImei(context));

			if (AppConfig.getInstance().isApkCheckEnabled()) {
				http.SetPostKey("apkCheck");
				http.SetPostValue("1");
			}

			http.connectRun();

			final int responseCode = http.getResponseCode();

			// Integer division accepts 200 to 299: 204 / 100 is 2, while 304 / 100 is 3 and skips
			// parsing.
			if ((responseCode / 100) == 2) {
				final ByteArrayOutputStream bos = new ByteArrayOutputStream();

				int nBlock = 0;

				// Collect the body block by block until no further block follows
				while (0 < http.getBodyDataSize()) {
					bos.write(http.getBodyLocal());

					nBlock = http.getNextBody();

					// A zero return goes back to the size check; any other value stops reading
					// with what has been collected.
					if (nBlock != 0) {
						break;
					}
				}

				// An empty body decodes to "", which JSONObject rejects, giving the default
				// result.
				final String data = new String(bos.toByteArray(), "UTF-8");

				AppLog.debug("jsondata:" + data);

				final JSONObject json = new JSONObject(data);

				final String stat = json.getString("stat");

				AppLog.debug("stat:" + stat);

				if (stat.equals("ok")) {
					final String apk_updated;
					final String apk_url;

					// The apk section has its own try, so a missing or malformed "apk" object does
					// not block the application check below.
					try {
						apk_updated = json.getJSONObject("apk").getString("updated");
						// Both fields must be present; if updateUrl is missing, apkUpdate stays
						// false even when updated is "true".
						apk_url = json.getJSONObject("apk").getString("updateUrl");

						AppLog.debug("apk_updated:" + apk_updated);
						AppLog.debug("apk_url:" + apk_url);

						if (apk_updated.equals("true")) {
							updateCheckResult.apkUpdate = true;
							updateCheckResult.apkUrl = apk_url;
						}
					} catch (Exception e) {
					}

					final String updated;

					try {
						updated = json.getJSONObject("application").getString("updated");

						AppLog.debug("available:" + updated);

						if (updated.equals("true")) {
							updateCheckResult.rpkUpdate = true;
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			AppLog.error("isUpdate e:" + e.toString());
		}

		return updateCheckResult;
	}
}
