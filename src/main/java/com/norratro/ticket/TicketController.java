package com.norratro.ticket;

import android.app.Activity;
import android.content.Intent;

import com.acrodea.vividruntime.launcher.AppPackageInfoStore;
import com.norratro.core.AppConfig;
import com.norratro.ticket.rpkdata.RpkUpdateManager;
import com.norratro.utils.android.Logger;
import com.norratro.webgame.TrialActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The ticket screen's game control: the game data download, the trial, the version check and the
 * menu mode.
 */
public class TicketController {
	final Activity activity;
	final String appId;
	final RpkUpdateManager updateManager;
	RuntimeController runtimeController;
	DownloadErrorListener errorListener;
	boolean menuMode = false;

	public TicketController(Activity activity, String appId) {
		this.activity = activity;
		this.appId = appId;
		this.updateManager = new RpkUpdateManager(activity, appId);
	}

	public void setListeners(RuntimeController runtimeController, DownloadErrorListener errorListener) {
		this.runtimeController = runtimeController;
		this.errorListener = errorListener;
	}

	/** The listener is told each page that the trial shows. */
	public void setPageEventListener(PageEventListener listener) {
		TrialActivity.pageListener = listener;
	}

	public void setMenuMode(boolean menuMode) {
		this.menuMode = menuMode;
	}

	File getRpkFile() {
		return new File(AppConfig.getInstance().getDataDir("rpk"), appId + ".rpk");
	}

	public boolean isDownloadRequired() {
		return !getRpkFile().exists();
	}

	/**
	 * Downloads the game data on its own thread, keeps its version code, and tells the error
	 * listener 0, the HTTP code of a failed answer, or -1 when none came.
	 */
	public void downloadRpk() {
		new Thread(new Runnable() {
			public void run() {
				int code;
				try {
					final HttpURLConnection conn = (HttpURLConnection) new URL(
							AppConfig.getInstance().getRpkDownloadUrl() + "?applicationId=" + appId).openConnection();
					code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						final File file = getRpkFile();
						file.getParentFile().mkdirs();
						final InputStream in = conn.getInputStream();
						final OutputStream out = new FileOutputStream(file);
						final byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
						out.close();
						in.close();
						AppPackageInfoStore.put(activity, appId, conn.getHeaderField("X-Version-Code"));
						code = 0;
					}
				} catch (IOException e) {
					Logger.error("downloadRpk", e);
					code = -1;
				}
				errorListener.setErrorCode(code);
			}
		}).start();
	}

	/** Starts the trial: the in-app web game. */
	public void playTrial() {
		runtimeController.setPlayType(PlayType.TRIAL);
		activity.startActivity(new Intent(activity, TrialActivity.class).putExtra("appid", appId));
	}

	/** Stops the running trial's game, leaving its last page shown. */
	public void stopTrial() {
		final TrialActivity trial = TrialActivity.running;
		if (trial != null) {
			trial.webView.onPause();
		}
	}

	/** Closes the running trial. */
	public void finishTrial() {
		final TrialActivity trial = TrialActivity.running;
		if (trial != null) {
			trial.finish();
		}
	}

	public void checkVersion() {
		updateManager.checkUpdate();
	}
}
