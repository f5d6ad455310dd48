/*
 * Checks the notification bridge through Robolectric's notification manager. It covers immediate
 * posts, alarms firing as the looper clock advances, cancelling the latest or all pending alarms,
 * and whether the game was opened from a notification tap. Each open builds a new game activity
 * and a new plugin around it.
 */
package com.lorvimex.androidplugin.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationPluginTest {
	private NotificationManager notificationManager;

	@Before
	public void setUp() {
		// With auto-scheduling on, alarms fire when waitMillis moves the main looper's clock past
		// them.
		ShadowAlarmManager.setAutoSchedule(true);
		openGame(null);
		notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void openGame(Intent intent) {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class, intent).setup().get();
		new NotificationPlugin();
	}

	private List<String> shownTitles() {
		List<String> titles = new ArrayList<String>();
		for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
			titles.add(notification.extras.getString(Notification.EXTRA_TITLE));
		}
		return titles;
	}

	private void waitMillis(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	@Test
	public void simpleNotificationShowsAtOnceAndCancelRemovesIt() {
		NotificationPlugin.showSimpleNotification("Daily reward", "Come back for coins", "Reward ready");
		Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
		assertEquals("Daily reward", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back for coins", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Reward ready", notification.tickerText);
		// The three-argument call turns on both vibration and sound.
		assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND, notification.defaults);

		NotificationPlugin.cancelNotification();
		assertEquals(0, shadowOf(notificationManager).size());
	}

	@Test
	public void scheduledNotificationShowsWhenItsAlarmFires() {
		// The last two flags are vibrate and sound, as the defaults asserted below show.
		NotificationPlugin.scheduleNotification("Lives full", "Play again", "Lives", 60000, false, true);
		// One second before the 60000 ms delay nothing is shown; the last second brings it.
		waitMillis(59000);
		assertEquals(0, shadowOf(notificationManager).size());
		waitMillis(1000);
		assertEquals(Arrays.asList("Lives full"), shownTitles());
		assertEquals(Notification.DEFAULT_SOUND,
				shadowOf(notificationManager).getAllNotifications().get(0).defaults);
	}

	@Test
	public void cancelPrevDropsTheLatestUnfiredAndClearAllDropsEvery() {
		NotificationPlugin.scheduleNotification("first", "m", "t", 1000, true, true);
		NotificationPlugin.scheduleNotification("second", "m", "t", 2000, true, true);
		// first (1000 ms) and second (2000 ms) are pending, so the newest, second, is cancelled
		// and only first fires.
		NotificationPlugin.cancelPrevScheduledNotification();
		waitMillis(3000);
		assertEquals(Arrays.asList("first"), shownTitles());

		NotificationPlugin.scheduleNotification("third", "m", "t", 2000, true, true);
		NotificationPlugin.scheduleNotification("fourth", "m", "t", 1000, true, true);
		waitMillis(1000);
		// By now fourth has fired and left the pending list, so the newest pending alarm is third,
		// which is cancelled.
		NotificationPlugin.cancelPrevScheduledNotification();
		waitMillis(2000);
		assertEquals(Arrays.asList("first", "fourth"), shownTitles());

		NotificationPlugin.scheduleNotification("fifth", "m", "t", 1000, true, true);
		NotificationPlugin.scheduleNotification("sixth", "m", "t", 2000, true, true);
		// Both pending alarms are cancelled, so neither fifth nor sixth appears.
		NotificationPlugin.clearAllScheduledNotification();
		waitMillis(3000);
		assertEquals(Arrays.asList("first", "fourth"), shownTitles());
	}

	@Test
	public void openedFromTheNotificationOnlyWhenItsContentIntentStartedTheGame() {
		// A launch with no notification extra reads 0.
		assertEquals(0, NotificationPlugin.isOpenUsingNotification());
		NotificationPlugin.showSimpleNotification("Come back", "m", "t");
		Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
		// getSavedIntent gives the intent inside the tap's PendingIntent. Reopening the game with
		// it carries the extra that makes the answer 1.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Activity.class.getName(), tap.getComponent().getClassName());
		openGame(tap);
		assertEquals(1, NotificationPlugin.isOpenUsingNotification());
	}
}
