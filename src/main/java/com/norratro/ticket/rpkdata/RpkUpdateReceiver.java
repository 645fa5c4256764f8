/*
 * Listens for the update-check broadcast and applies it to the owning RpkUpdateManager's state on
 * that manager's handler. In the waiting state a positive result is only recorded. In the checking
 * state both fields are set and onFinishUpdateCheck is called. In the updating state
 * onFinishRpkUpdate is called.
 */
package com.norratro.ticket.rpkdata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.norratro.utils.android.AppLog;

final class RpkUpdateReceiver extends BroadcastReceiver {
	final RpkUpdateManager owner;

	public final void register() {
		try {
			final IntentFilter filter = new IntentFilter("android.intent.action.ggee.ticketloader.update.1556");
			// From API 33 on, registration declares the receiver not exported, so only broadcasts
			// from this app reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				owner.context.registerReceiver(owner.updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				owner.context.registerReceiver(owner.updateReceiver, filter);
			}
		} catch (Exception e) {
			AppLog.error("ApplicationsIntentReceiver init e:" + e.toString());
		}
	}

	public final void unregister() {
		try {
			owner.context.unregisterReceiver(owner.updateReceiver);
		} catch (Exception e) {
			AppLog.error("ApplicationsIntentReceiver destroy e:" + e.toString());
		}
	}

	@Override
	public final void onReceive(Context context, final Intent intent) {				
		AppLog.debug("ApplicationsIntentReceiver:"+intent);

		// Only the extra's presence is checked, matching the sender, which adds it only for a data
		// update.
		final boolean rpkUpdate = intent.hasExtra("rpk_update");
		
		if (intent.getAction().equals("android.intent.action.ggee.ticketloader.update.1556")) {
			// Work is posted to the owner's handler so the state fields are read and changed on
			// that handler's thread.
			owner.handler.post(new Runnable() {
				public void run() {					
					AppLog.debug("BroadcastReceiver run:"+rpkUpdate);

					// In the waiting state a negative result changes nothing and no finish
					// callback runs.
					if (owner.updateState == RpkUpdateManager.UpdateState.STAT_WAITING) {
						if (rpkUpdate) {
							owner.rpkUpdateAvailable = true;
							owner.nextUpdateState = RpkUpdateManager.UpdateState.STAT_UPDATEABLE;
						}
					}

					if (owner.updateState == RpkUpdateManager.UpdateState.STAT_CHECKING) {
						if (rpkUpdate) {
							owner.rpkUpdateAvailable = true;
							owner.nextUpdateState = RpkUpdateManager.UpdateState.STAT_UPDATEABLE;
						} else {
							owner.rpkUpdateAvailable = false;
							owner.nextUpdateState = RpkUpdateManager.UpdateState.STAT_NORMAL;
						}

						owner.onFinishUpdateCheck();
					} else if (owner.updateState == RpkUpdateManager.UpdateState.STAT_UPDATING) {
						// Passes the previously stored availability flag, not this broadcast's
						// extra.
						owner.onFinishRpkUpdate(owner.rpkUpdateAvailable);
					}
				}
			});
		}
	}

	RpkUpdateReceiver(RpkUpdateManager owner) {
		super();
		this.owner = owner;
	}
}
