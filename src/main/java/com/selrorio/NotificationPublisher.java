/*
 * A broadcast receiver that posts the Notification carried in the intent's NOTIFICATION extra,
 * under the integer ID from NOTIFICATION_ID.
 */
package com.selrorio;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationPublisher extends BroadcastReceiver {

	public static String NOTIFICATION_ID = "notification-id";
	public static String NOTIFICATION = "notification";
	private static final String TAG = "SelrorioActivity";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "Received a notification");
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = intent.getParcelableExtra(NOTIFICATION);
		// The ID defaults to 0 when the extra is absent, and a notification with the same ID
		// replaces the one already shown.
		int id = intent.getIntExtra(NOTIFICATION_ID, 0);
		notificationManager.notify(id, notification);
	}
}
