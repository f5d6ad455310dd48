/*
 * Posts notifications for the game's activity, either now or later. A shown one goes straight to
 * NotificationManager. A scheduled one is packed into a broadcast that an AlarmManager alarm
 * delivers to NotificationReceiver, and its id is kept in scheduledIds so it can be cancelled
 * before it fires. Both kinds take their ids from one static counter, which is also the
 * broadcast's request code.
 */
package com.lorvimex.androidplugin.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;

/**
 * Builds, posts and schedules the game's notifications. A tap on one opens the game's activity
 * with OPEN_FROM_NOTIFICATION set to 1, which GetExtra reads back.
 */
public class NotificationController {
	protected static final String TAG = "NotificationController";
	static final String OPEN_FROM_NOTIFICATION = "openFromNotification";
	static final String NOTIFICATION_ID = "notificationId";
	static final String NOTIFICATION = "notification";

	/**
	 * Ids of the scheduled notifications whose alarm has not fired yet, oldest first.
	 * NotificationReceiver removes an id when it posts its notification.
	 */
	static final ArrayList<Integer> scheduledIds = new ArrayList<Integer>();
	/**
	 * Shared by every controller and only incremented, so the first id is 1 and each later one is
	 * one higher.
	 */
	private static int lastId = 0;

	private Activity activity;
	private NotificationManager notificationManager;
	private AlarmManager alarmManager;

	public NotificationController(Activity activity) {
		this.activity = activity;
		notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
	}

	public Notification notificationSimple(String title, String message, String tickerMessage,
			boolean enableVibrate, boolean enableSound) {
		Intent intent = new Intent(activity, activity.getClass());
		intent.putExtra(OPEN_FROM_NOTIFICATION, 1);
		// Request code 0 is used for every tap intent, so with FLAG_UPDATE_CURRENT all these
		// notifications share one PendingIntent, refreshed with the latest extras.
		PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		int defaults = 0;
		if (enableVibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (enableSound) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		return new Notification.Builder(activity)
				.setContentTitle(title)
				.setContentText(message)
				.setTicker(tickerMessage)
				.setSmallIcon(activity.getApplicationInfo().icon)
				.setDefaults(defaults)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
	}

	public void showSimpleNotification(String title, String message, String tickerMessage,
			boolean enableVibrate, boolean enableSound) {
		// A fresh id per call keeps one notification from replacing another.
		notificationManager.notify(++lastId,
				notificationSimple(title, message, tickerMessage, enableVibrate, enableSound));
	}

	/**
	 * @param delay: ms until the alarm posts the notification
	 * @param debug: 1 to log the schedule
	 */
	public void scheduleNotification(Notification notification, int delay, int debug) {
		int id = ++lastId;
		Intent intent = new Intent(activity, NotificationReceiver.class);
		intent.putExtra(NOTIFICATION_ID, id);
		intent.putExtra(NOTIFICATION, notification);
		// The id doubles as the request code, so each alarm has its own PendingIntent and
		// cancelScheduled can find it again by id alone.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Elapsed realtime counts time since boot, including sleep, and this alarm type wakes the
		// device. A delay of 5000 fires about five seconds from now.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay,
				pendingIntent);
		scheduledIds.add(id);
		if (debug == 1) {
			Log.d(TAG, "scheduleNotification id " + id + " delay " + delay);
		}
	}

	private void cancelScheduled(int id) {
		// PendingIntent matching ignores extras, so a bare intent to the receiver with the same
		// request code finds the scheduled one. FLAG_NO_CREATE returns null instead of making a
		// new one when none exists.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id,
				new Intent(activity, NotificationReceiver.class), PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
		}
	}

	public void cancelNotification(boolean isDebug) {
		// Clears notifications already shown; alarms that have not fired stay set.
		notificationManager.cancelAll();
		if (isDebug) {
			Log.d(TAG, "cancelNotification");
		}
	}

	public void cancelPrevScheduledNotification(boolean isDebug) {
		if (!scheduledIds.isEmpty()) {
			// Drops the most recently scheduled id still pending. With 3 and 4 pending, 4 is
			// cancelled and 3 still fires.
			int id = scheduledIds.remove(scheduledIds.size() - 1);
			cancelScheduled(id);
			if (isDebug) {
				Log.d(TAG, "cancelPrevScheduledNotification id " + id);
			}
		}
	}

	public void clearAllScheduledNotification(boolean isDebug) {
		for (int id : scheduledIds) {
			cancelScheduled(id);
		}
		scheduledIds.clear();
		if (isDebug) {
			Log.d(TAG, "clearAllScheduledNotification");
		}
	}

	/**
	 * @return 1 when the activity was opened from one of these notifications, else 0
	 */
	public int GetExtra() {
		return activity.getIntent().getIntExtra(OPEN_FROM_NOTIFICATION, 0);
	}
}
