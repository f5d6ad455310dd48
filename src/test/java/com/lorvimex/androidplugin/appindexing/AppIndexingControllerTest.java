/*
 * Checks AppIndexingController by the lines it logs under the tags success and error, and checks
 * getReferrer against the launch intent. Each controller comes from a freshly built activity with
 * no referrer and is inited for the same level URL.
 */
package com.lorvimex.androidplugin.appindexing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppIndexingControllerTest {
	private static final String APP_URL = "android-app://com.lorvimex.game/http/game.example.com/level1";

	private AppIndexingController controller(Intent intent) {
		Activity game = Robolectric.buildActivity(Activity.class, intent).setup().get();
		// Launched with no referrer from the system; Robolectric's launch names one otherwise.
		ReflectionHelpers.setField(game, "mReferrer", null);
		AppIndexingController controller = new AppIndexingController(game);
		controller.init("Level 1", APP_URL, "http://game.example.com/level1");
		return controller;
	}

	private List<String> indexingLog() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Only these two tags carry the controller's verdicts; other log lines are ignored.
			if (item.tag.equals("success") || item.tag.equals("error")) {
				lines.add(item.msg);
			}
		}
		return lines;
	}

	@Test
	public void startRecordsTheViewAndStopEndsIt() {
		AppIndexingController first = controller(null);
		AppIndexingController second = controller(null);
		first.startIndex();
		second.startIndex();
		second.stopIndex();
		first.stopIndex();
		// Both controllers start the same URL and the first stop ends that view, so the later stop
		// finds none. Views are tracked per URL, not per controller.
		assertEquals(Arrays.asList("App Indexing API: view successfully.",
				"App Indexing API: view successfully.",
				"App Indexing API: view end successfully.",
				"App Indexing API: There was an errorStatus{no view was started for " + APP_URL + "}"),
				indexingLog());
	}

	@Test
	public void stopWithoutStartGetsTheFailure() {
		controller(null).stopIndex();
		// Stopping before any start fails at the client connection, with a different message.
		assertEquals(Arrays.asList("App Indexing API: There was an errorStatus{GoogleApiClient is not connected}"),
				indexingLog());
	}

	@Test
	public void referrerOfTheLaunchingIntent() {
		// Without the extra, and with mReferrer cleared, no referrer is found.
		assertNull(controller(null).getReferrer());
		Uri referrer = Uri.parse("android-app://com.google.android.googlequicksearchbox/https/www.google.com");
		AppIndexingController launched = controller(new Intent().putExtra(Intent.EXTRA_REFERRER, referrer));
		assertEquals(referrer, launched.getReferrer());
		// Only runs CheckReferrer with a referrer present; nothing about it is asserted.
		launched.CheckReferrer();
	}
}
