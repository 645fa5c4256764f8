/*
 * Runs StartDialogActivity under Robolectric and checks how each way out ends. later() reads
 * notification id 30000 from the shadow NotificationManager and gives null if none was posted. The
 * start button finishes the activity without posting. The cancel button, the back key and a plain
 * pause each finish it and post a notification. That notification's immutable content intent opens
 * the game's vividruntime URI with playtype "direct".
 */
package com.norratro.ticket.rpkdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.acrodea.vividruntime.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Start dialog: the app's icon and name; start finishes; cancel, back or leaving post the "later"
 * notification that relaunches the game.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDialogActivityTest {
	private static Notification later(StartDialogActivity activity) {
		final NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(30000);
	}

	@Test
	public void startShowsTheAppAndFinishesWithoutNotification() {
		final ActivityController<StartDialogActivity> controller = Robolectric.buildActivity(StartDialogActivity.class).setup();
		final StartDialogActivity activity = controller.get();
		// The title is the app's name and the icon view is given a drawable.
		assertEquals("VIVID Launcher", ((TextView) activity.findViewById(R.id.ggee_id_dialog_game_start_title)).getText().toString());
		assertNotNull(((ImageView) activity.findViewById(R.id.ggee_id_dialog_game_start_icon)).getDrawable());

		activity.findViewById(R.id.ggee_dialog_btn_positive).performClick();
		// The pause after the click shows that a pause following start posts nothing, whereas the
		// same pause posts in the loop below.
		controller.pause();
		assertTrue(activity.isFinishing());
		assertNull(later(activity));
	}

	@Test
	public void cancelBackAndLeavingPostTheLaterNotification() {
		// way 0 clicks cancel, way 1 sends a back key (only ACTION_DOWN), and way 2 does nothing,
		// so that only controller.pause() leaves the screen.
		for (int way = 0; way < 3; way++) {
			final ActivityController<StartDialogActivity> controller = Robolectric.buildActivity(StartDialogActivity.class).setup();
			final StartDialogActivity activity = controller.get();
			if (way == 0) {
				activity.findViewById(R.id.ggee_dialog_btn_negative).performClick();
			} else if (way == 1) {
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
			controller.pause();
			// Even the bare pause of way 2 leaves the activity finishing.
			assertTrue(activity.isFinishing());

			final Notification notification = later(activity);
			assertEquals("Tap to play the game later.", notification.extras.getString(Notification.EXTRA_TEXT));
			// The content intent must be an immutable PendingIntent; the saved intent is what
			// tapping the notification starts.
			assertTrue(shadowOf(notification.contentIntent).isImmutable());
			final Intent relaunch = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals(Intent.ACTION_VIEW, relaunch.getAction());
			// The launch URI carries app id 1556.
			assertEquals("vividruntime://launch/1556/", relaunch.getDataString());
			assertEquals("direct", relaunch.getStringExtra("playtype"));
			((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		}
	}
}
