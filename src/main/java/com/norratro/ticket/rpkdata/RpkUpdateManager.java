package com.norratro.ticket.rpkdata;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Checks for a game data update through GameDataRPKUpdateCheckService and keeps the result as its
 * state, which RpkUpdateReceiver moves when the service's broadcast arrives.
 */
public class RpkUpdateManager {
	enum UpdateState {
		STAT_NORMAL, STAT_WAITING, STAT_CHECKING, STAT_UPDATEABLE, STAT_UPDATING
	}

	final Context context;
	final String appId;
	final Handler handler = new Handler();
	final RpkUpdateReceiver updateReceiver = new RpkUpdateReceiver(this);
	UpdateState updateState = UpdateState.STAT_NORMAL;
	UpdateState nextUpdateState = UpdateState.STAT_NORMAL;
	boolean rpkUpdateAvailable = false;

	public RpkUpdateManager(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	/** Starts the check; the service stores its findings under these pref keys. */
	public void checkUpdate() {
		updateState = UpdateState.STAT_CHECKING;
		updateReceiver.register();
		final Intent intent = new Intent(context, GameDataRPKUpdateCheckService.class);
		intent.putExtra("appid", appId);
		intent.putExtra("key_apk_update_url", "apk_update_url");
		intent.putExtra("data_key", "ENCRYPTION_KEY_2");
		intent.putExtra("key_update_flg", "rpk_update_flg");
		intent.putExtra("key_update_date", "update_check_date");
		context.startService(intent);
	}

	final void onFinishUpdateCheck() {
		updateState = nextUpdateState;
		updateReceiver.unregister();
	}

	final void onFinishRpkUpdate(boolean updateAvailable) {
		updateState = updateAvailable ? UpdateState.STAT_UPDATEABLE : UpdateState.STAT_NORMAL;
		updateReceiver.unregister();
	}
}
