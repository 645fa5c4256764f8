/*
 * Returns the resource ids of the icon and label declared for the whole app in its manifest.
 */
package com.norratro.utils.android;

import android.content.Context;

public final class AppResources {
	/** The app's icon. */
	public static int getIconResId(Context context) {
		return context.getApplicationInfo().icon;
	}

	/** The app's name. */
	public static int getNameResId(Context context) {
		return context.getApplicationInfo().labelRes;
	}
}
