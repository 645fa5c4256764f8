/*
 * Builds one auto-cancelling notification titled with the app name from AppResources, showing the
 * given text and time and firing the given intent on tap.
 */
package com.norratro.utils.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public final class NotificationFactory {
	private static final String CHANNEL_ID = "ggee";

	/** A notification with the app's icon and name, the text and time, that opens the intent. */
	public static Notification create(Context context, int id, String text, long when, PendingIntent intent) {
		final Notification.Builder builder;
		// Android 8.0 and later require every notification to name a channel; older versions take
		// the channel-less builder below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Repeating this on each call is harmless, since an existing channel with the same id
			// is kept and only its name is updated.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(AppResources.getNameResId(context)), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		return builder.setSmallIcon(AppResources.getIconResId(context))
				.setContentTitle(context.getString(AppResources.getNameResId(context))).setContentText(text)
				.setWhen(when).setContentIntent(intent).setAutoCancel(true).build();
	}
}
