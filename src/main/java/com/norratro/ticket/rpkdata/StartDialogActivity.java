/*
 * Shows a start prompt with the app's own icon and name. Start only closes it. Cancel, the back
 * key, or leaving the screen while it is not finishing instead posts a notification whose tap
 * relaunches the app through its runtime URI scheme. Each choice is recorded as a page event with
 * EventTracker.
 */
package com.norratro.ticket.rpkdata;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norratro.core.AppConfig;
import com.norratro.core.ResourceResolver;
import com.norratro.utils.ActivityTrackSimpleBase;
import com.norratro.utils.android.AppLog;
import com.norratro.utils.android.AppResources;
import com.norratro.utils.android.NotificationFactory;
import com.norratro.utils.service.EventTracker;

public class StartDialogActivity extends ActivityTrackSimpleBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppLog.debug("onCreate");

		EventTracker.init(this.getApplicationContext());
		EventTracker.setApplicationId(AppConfig.getInstance().getApplicationId());
		EventTracker.trackPage("start_dialog");

		// The layout and the view ids below are looked up by name at runtime through
		// ResourceResolver.
		final int layout_id = ResourceResolver.getInstance().getIdentifier("layout", "ggee_dialog_game_start");
		setContentView(layout_id);

		AppLog.debug("setDialog");

		// Any lookup failure is swallowed, leaving the dialog shown without button listeners.
		try {
			final int ggee_id_dialog_game_start_icon = ResourceResolver.getInstance().getIdentifier("id", "ggee_id_dialog_game_start_icon");
			final int ggee_id_dialog_game_start_title = ResourceResolver.getInstance().getIdentifier("id", "ggee_id_dialog_game_start_title");
			final int ggee_dialog_btn_positive = ResourceResolver.getInstance().getIdentifier("id", "ggee_dialog_btn_positive");
			final int ggee_dialog_btn_negative = ResourceResolver.getInstance().getIdentifier("id", "ggee_dialog_btn_negative");

			final ImageView imageView_icon = findViewById(ggee_id_dialog_game_start_icon);
			final TextView textView_title = findViewById(ggee_id_dialog_game_start_title);
			final Button button_positive = findViewById(ggee_dialog_btn_positive);
			final Button button_negative = findViewById(ggee_dialog_btn_negative);

			final int dialog_icon = AppResources.getIconResId(this.getApplicationContext());
			final int dialog_title = AppResources.getNameResId(this.getApplicationContext());

			imageView_icon.setImageResource(dialog_icon);
			textView_title.setText(getString(dialog_title));

			button_positive.setOnClickListener(new Button.OnClickListener() {
				@Override public void onClick(View v) {
					// Start posts no notification; finishing makes isFinishing true, so onPause
					// posts none either.
					EventTracker.trackPage("start_dialog_start");

					finish();
				}
			});

			button_negative.setOnClickListener(new Button.OnClickListener() {
				@Override public void onClick(View v) {
					EventTracker.trackPage("start_dialog_cancel");

					postLaterNotification();

					finish();
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		AppLog.debug("onPause");

		// isFinishing is false when the screen is left some other way, such as being covered or
		// sent to the background; a button or back press has already called finish, so no second
		// notification is posted.
		if (!isFinishing()) {
			postLaterNotification();

			finish();
		}
	}

	final void postLaterNotification() {
		try {
			AppLog.debug("laterGame");

			final Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(AppConfig.getInstance().getRuntimeScheme() + "://launch/" + AppConfig.getInstance().getApplicationId() + "/"));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("playtype", "direct");

			// Request code 30000 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for
			// the same request; FLAG_IMMUTABLE satisfies newer Android versions, which require a
			// mutability flag.
			final PendingIntent pending = PendingIntent.getActivity(this.getApplicationContext(), 30000, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			final int ggee_statusbar_playing_message = ResourceResolver.getInstance().getIdentifier("string", "ggee_statusbar_playing_message");
			final Notification noti = NotificationFactory.create(this.getApplicationContext(), 30000, getString(ggee_statusbar_playing_message), System.currentTimeMillis(), pending);

			final NotificationManager notiMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// Id 30000 makes a later post replace an earlier one, so repeated cancels leave a
			// single notification.
			notiMgr.notify(30000, noti);

			// The later event is tracked only when posting succeeded.
			EventTracker.trackPage("start_dialog_later");
		} catch (Exception e) {
			AppLog.error("later game error", e);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acting only on ACTION_DOWN handles each back press once, and returning true keeps the
		// default back handling from also running.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				postLaterNotification();

				finish();
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}
}
