/*
 * Exercises the launcher's ticket screen through its bridge object. It covers menu and account
 * pages, starting other apps and saving user info in SecurePrefs. It also covers launching a game
 * by URI scheme or falling back to a web trial or the market, downloading game data, and the
 * version-check service. Each test builds a fresh launcher against StubServer, extracts the screen
 * and its bridge, and idles the main looper. Reflection helpers read private fields and overwrite
 * AppConfig values, and secure decrypts what SecurePrefs wrote so the plaintext can be compared.
 */
package com.norratro.ticket;

import static com.norratro.purchase.WebPurchaseActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;

import com.norratro.HostWebView;
import com.norratro.app.LauncherActivity;
import com.norratro.core.AppConfig;
import com.norratro.ticket.rpkdata.GameDataRPKUpdateCheckService;
import com.norratro.webgame.TrialActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

/** The ticket screen's bridge, run from the launcher activity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class TicketScreenTest {
	StubServer server;
	LauncherActivity activity;
	TicketLoaderWebView screen;
	VIVIDRuntimeJsObj bridge;

	@Before
	public void start() throws Exception {
		server = StubServer.start();
		activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		screen = (TicketLoaderWebView) field(activity, "webView");
		bridge = (VIVIDRuntimeJsObj) ((HostWebView) Shadow.extract(screen)).getJavascriptInterface("vividruntime");
		// Lets start-up work posted to the main thread finish before a test calls the bridge.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Object field(Object o, String name) throws Exception {
		// Walks up the class chain until some class declares the field; if none does,
		// getSuperclass eventually returns null and the loop throws NullPointerException.
		for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
			try {
				final Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
	}

	static void setConfig(String name, Object value) throws Exception {
		// Overwrites the private field on the shared AppConfig instance, so the new value holds
		// for the rest of that test.
		final Field f = AppConfig.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(AppConfig.getInstance(), value);
	}

	/** A value that SecurePrefs stored, decrypted, or null. */
	static String secure(String name, String keyName) throws Exception {
		// Reads the secure_prefs file directly; mode 0 is the private mode.
		final String stored = RuntimeEnvironment.getApplication().getSharedPreferences("secure_prefs", 0).getString(name, null);
		if (stored == null) {
			return null;
		}
		// The stored value is Base64 without line breaks over a 12-byte GCM nonce followed by the
		// ciphertext and a 128-bit tag.
		final byte[] d = Base64.decode(stored, Base64.NO_WRAP);
		// The AES key is the first 16 bytes of the SHA-256 of the key name, so it is a 128-bit
		// key.
		final byte[] key = MessageDigest.getInstance("SHA-256").digest(keyName.getBytes("UTF-8"));
		final Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new GCMParameterSpec(128, d, 0, 12));
		// Decrypts everything after the nonce; a wrong key name or altered bytes make doFinal
		// throw AEADBadTagException.
		return new String(c.doFinal(d, 12, d.length - 12), "UTF-8");
	}

	/** The device's menu key, dispatched to the launcher activity as the system does. */
	void pressMenuKey() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void navigationBridgeAndTheMenuDownloadingOrShowingSns() throws Exception {
		final HostWebView shadow = Shadow.extract(screen);
		// The menu comes from the bundled English asset posted with the client data; the account
		// settings come from the server's English path.
		bridge.ticket_showGameMenu();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/ggee/webview/en/view/menu.html", shadow.postedUrl);
		assertEquals("Menu", shadow.title);
		assertTrue(shadow.postedData.contains("applicationId=1556"));
		bridge.ticket_accountSetting();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://127.0.0.1:18461/view/en/ticket/accountSetting.html", shadow.postedUrl);
		assertEquals("accountSetting", shadow.title);
		bridge.ticket_showGamecenterWeb();
		// The game center is started by its activity class name.
		assertEquals("com.acrodea.gamecenter.MainActivity", nextStarted().getComponent().getClassName());
		// Both queries return an empty string here.
		assertEquals("", bridge.ticket_getDeviceTokenForPayPal());
		assertEquals("", bridge.ticket_getAppInfo("1"));
		bridge.ticket_launchBrowser("http://127.0.0.1:18461/news.html");
		assertEquals("http://127.0.0.1:18461/news.html", nextStarted().getDataString());
		// Delete asks first with a confirmation dialog.
		bridge.ticket_deleteGame();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Delete the game data?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The game data file is named after application id 1556 and does not exist before the menu
		// key is pressed.
		final File rpk = new File(AppConfig.getInstance().getDataDir("rpk"), "1556.rpk");
		assertFalse(rpk.exists());
		// Without SNS mode, the menu key posts the menu page and starts a background download of
		// the game data, leaving the controller in menu mode.
		pressMenuKey();
		assertEquals("file:///android_asset/ggee/webview/en/view/menu.html", shadow.postedUrl);
		await(() -> rpk.exists());
		assertTrue(screen.gameController.menuMode);

		// With snsMode set, the menu key loads the SNS top page instead of posting the menu.
		setConfig("snsMode", true);
		pressMenuKey();
		assertEquals("http://127.0.0.1:18461/view/sns/top.html", shadow.getLastLoadedUrl());

		bridge.ticket_finish();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void updateUserInfoSavesEncryptedAndANewLsikDropsTheAvatarData() throws Exception {
		final File avatar = new File(AppConfig.getInstance().getDataDir("avatar"), "a/face.png");
		avatar.getParentFile().mkdirs();
		avatar.createNewFile();
		// Type 1 saves the email and type 3 the member code under the first key name, and type 2
		// saves the lsik under the second. The unknown type x saves nothing, which leaves three
		// entries.
		bridge.ticket_updateUserInfo("1", "a@example.com");
		bridge.ticket_updateUserInfo("2", "LSIK1");
		bridge.ticket_updateUserInfo("3", "M-77");
		bridge.ticket_updateUserInfo("x", "ignored");
		assertEquals("a@example.com", secure("/email", "ENCRYPTION_KEY_1"));
		assertEquals("LSIK1", secure("/lsik", "ENCRYPTION_KEY_2"));
		assertEquals("M-77", secure("/member_code", "ENCRYPTION_KEY_1"));
		assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences("secure_prefs", 0).getAll().size());
		// A new lsik outside automatic login removes the whole avatar data directory.
		assertFalse(new File(AppConfig.getInstance().getDataDir("avatar")).exists());

		// after an automatic login the avatar data stays
		screen.webViewClient.onPageStarted(screen, "http://127.0.0.1:18461/view/ticket/auto.html", null);
		avatar.getParentFile().mkdirs();
		avatar.createNewFile();
		// After auto.html the client is in auto-login, so a new lsik keeps the avatar file.
		bridge.ticket_updateUserInfo("2", "LSIK2");
		assertEquals("LSIK2", secure("/lsik", "ENCRYPTION_KEY_2"));
		assertTrue(avatar.exists());
	}

	@Test
	public void launchGameStartsTheRuntimeByItsScheme() throws Exception {
		// Without arguments the launch uses the app's own id 1556 and playtype direct, with no
		// arguments extra.
		bridge.ticket_launchGame();
		Intent run = nextStarted();
		assertEquals(Intent.ACTION_VIEW, run.getAction());
		assertEquals("vividruntime://launch/1556/", run.getDataString());
		assertEquals("direct", run.getStringExtra("playtype"));
		assertNull(run.getStringArrayExtra("arguments"));

		// A given id and arguments go into the URI path and the arguments array unchanged.
		screen.eventListener.launch("2001", new String[] { "stage=3" });
		run = nextStarted();
		assertEquals("vividruntime://launch/2001/", run.getDataString());
		assertEquals("stage=3", run.getStringArrayExtra("arguments")[0]);
		// Passing the app's own package name maps back to id 1556.
		screen.eventListener.launch(activity.getPackageName(), null);
		assertEquals("vividruntime://launch/1556/", nextStarted().getDataString());
	}

	@Test
	public void withoutRuntimeAWebGameTrialOrTheMarketOpens() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// checkActivities makes a start fail unless some activity resolves; only the market intent
		// for app 2001 is registered here.
		shadowOf(app).checkActivities(true);
		final ResolveInfo market = new ResolveInfo();
		market.activityInfo = new ActivityInfo();
		market.activityInfo.packageName = "com.android.vending";
		market.activityInfo.name = "Market";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.acrodea.vividruntime.app2001")),
				market);

		// With playtype=inapp and the default appType, the trial activity opens with appid 2001.
		screen.eventListener.launch("2001", new String[] { "playtype=inapp" });
		Intent next = nextStarted();
		assertEquals(TrialActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2001", next.getStringExtra("appid"));

		// With appType 2 the same request opens the market page for app 2001 and drops the
		// playtype argument, while a launch with other arguments still carries them.
		setConfig("appType", 2);
		screen.eventListener.launch("2001", new String[] { "playtype=inapp" });
		next = nextStarted();
		assertEquals("market://details?id=com.acrodea.vividruntime.app2001", next.getDataString());
		assertNull(next.getStringArrayExtra("arguments"));
		screen.eventListener.launch("2001", new String[] { "stage=3" });
		assertEquals("stage=3", nextStarted().getStringArrayExtra("arguments")[0]);
	}

	@Test
	public void downloadRpkReportsAFailureThenStoresTheGameData() throws Exception {
		// With no server version for 1556, the download ends with error code 404 and the game
		// still needs a download.
		server.gameVersions.remove("1556");
		bridge.ticket_downloadRpk();
		await(() -> bridge.ticket_getDownloadApplicationGetLastErrorCode() == 404);
		assertTrue(screen.gameController.isDownloadRequired());

		server.gameVersions.put("1556", 4);
		bridge.ticket_downloadRpk();
		await(() -> bridge.ticket_getDownloadApplicationGetLastErrorCode() == 0);
		// The second attempt requests /api/downloadRpk for 1556 and leaves version code "4" in the
		// package info store.
		assertEquals("1556", server.last("/api/downloadRpk").params.get("applicationId"));
		assertFalse(screen.gameController.isDownloadRequired());
		assertEquals("4", com.acrodea.vividruntime.launcher.AppPackageInfoStore.get(activity, "1556").versionCode);
	}

	@Test
	public void trialPlaysAndTheOvertimePageStopsThenEndsIt() throws Exception {
		// The trial starts TrialActivity with appid 1556; the arguments 60 and 1 are not checked
		// here.
		bridge.ticket_playTrialApp(60, 1);
		final Intent intent = nextStarted();
		assertEquals("1556", intent.getStringExtra("appid"));
		final TrialActivity trial = Robolectric.buildActivity(TrialActivity.class, intent).setup().get();
		final HostWebView game = Shadow.extract(trial.webView);
		assertEquals("http://127.0.0.1:18461/webgame/1556/", game.getLastLoadedUrl());

		// Starting the overtime page pauses the WebView and schedules the finish: after 299
		// seconds of looper time the trial is still running, and at 300 it has finished.
		game.getWebViewClient().onPageStarted(trial.webView, "http://127.0.0.1:18461/view/ticket/trialOvertime.html?t=1", null);
		assertTrue(game.wasOnPauseCalled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
		assertFalse(trial.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(trial.isFinishing());

		// A re-trial opens TrialActivity again.
		bridge.ticket_reTrialApp();
		assertEquals(TrialActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void versionCheckRunsTheServiceAndMovesTheState() throws Exception {
		// updateManager and its updateState are private, so they are read by reflection each time.
		final Object manager = field(screen.gameController, "updateManager");
		for (String expected : new String[] { "STAT_UPDATEABLE", "STAT_NORMAL" }) {
			bridge.ticket_versionCheck();
			// Right after the call the state is checking and the service start is only queued, so
			// the test builds the service and sends it one start command.
			assertEquals("STAT_CHECKING", field(manager, "updateState").toString());
			final Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(GameDataRPKUpdateCheckService.class.getName(), service.getComponent().getClassName());
			Robolectric.buildService(GameDataRPKUpdateCheckService.class, service).create().startCommand(0, 1);
			// Polls until the state leaves checking, wrapping the reflection exception so the
			// lambda fits BooleanSupplier.
			await(() -> {
				try {
					return !"STAT_CHECKING".equals(field(manager, "updateState").toString());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// The first pass expects STAT_UPDATEABLE, and the second, after the server version
			// drops to 0, expects STAT_NORMAL.
			assertEquals(expected, field(manager, "updateState").toString());
			// No receiver may remain registered after a check.
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
			// the server's game data is now no newer than the app's
			server.gameVersions.put("1556", 0);
		}
	}
}
