package com.norratro.ticket.rpkdata;

/**
 * What an update check found: an APK update and its URL, and a game data (RPK) update.
 */
final class UpdateCheckResult {
	boolean apkUpdate = false;
	String apkUrl;
	boolean rpkUpdate = false;

	UpdateCheckResult(GameDataRPKUpdateCheckService service) {
	}
}
