/*
 * Builds and shows the dialog inside a Runnable posted to the handler, so it runs on the handler's
 * thread and this call returns before the dialog exists; a null listener simply dismisses on its
 * button.
 */
package com.norratro.utils.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public final class DialogHelper {
	/** Shows an OK/Cancel dialog with the given message, on the handler's thread. */
	public static void showConfirmDialog(Handler handler, final Context context, final int messageId,
			final DialogInterface.OnClickListener positive, final DialogInterface.OnClickListener negative) {
		handler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(context).setMessage(messageId)
						.setPositiveButton(android.R.string.ok, positive)
						.setNegativeButton(android.R.string.cancel, negative).show();
			}
		});
	}
}
