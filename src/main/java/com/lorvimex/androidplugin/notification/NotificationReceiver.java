/*
 * Posts the notification that a scheduled alarm carries, under the id the controller gave it. It
 * also drops that id from the pending list, so later cancels skip an alarm that already fired.
 */
package com.lorvimex.androidplugin.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reached by the alarm of NotificationController.scheduleNotification: posts the notification
 * that the alarm carries.
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra(NotificationController.NOTIFICATION_ID, 0);
		Notification notification = intent.getParcelableExtra(NotificationController.NOTIFICATION);
		// Integer.valueOf selects remove(Object), which drops the id's value rather than the
		// element at index id.
		NotificationController.scheduledIds.remove(Integer.valueOf(id));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
