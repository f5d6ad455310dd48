/*
 * Robolectric tests that drive UtilsPlugin's static bridge calls against a fully set-up Activity
 * installed as UnityPlayer.currentActivity. Each test reads the outcome back through shadows: the
 * toasts shown, the latest dialog, the intents the activity started, the decor view's system UI
 * flags and the main looper's clock. setUp leaves debug at level 1 and the toast record empty. The
 * network test also sends HTTP through a one-shot local proxy set by system properties, which it
 * must clear afterwards.
 */
package com.lorvimex.androidplugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorvimex.androidplugin.camera.CustomCameraPlugin;
import com.lorvimex.androidplugin.notification.NotificationPlugin;
import com.lorvimex.androidplugin.tts.TextToSpeechPlugin;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsPluginTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The plugins reach the activity through this static field, so it has to be set before any
		// bridge call.
		UnityPlayer.currentActivity = activity;
		new UtilsPlugin();
		UtilsPlugin.SetDebug(1);
		// Reset comes after SetDebug, so any toast that call shows is not counted by a test.
		ShadowToast.reset();
	}

	@Test
	public void setDebugTurnsEveryBridgesToastsOffAndOn() {
		new CustomCameraPlugin();
		new NotificationPlugin();
		new TextToSpeechPlugin();
		// With level 0 on all four bridges, neither these SetDebug calls nor the four bridge calls
		// below may show a toast, so the count must stay 0.
		UtilsPlugin.SetDebug(0);
		CustomCameraPlugin.SetDebug(0);
		NotificationPlugin.SetDebug(0);
		TextToSpeechPlugin.SetDebug(0);
		UtilsPlugin.immersiveOff();
		CustomCameraPlugin.init("Shots", "pic");
		NotificationPlugin.cancelNotification();
		TextToSpeechPlugin.init();
		assertEquals(0, ShadowToast.shownToastCount());

		// Raising the level makes each bridge announce itself with a toast tagged by its class
		// name, and immersiveOff then shows its debug text, matched exactly.
		UtilsPlugin.SetDebug(2);
		CustomCameraPlugin.SetDebug(2);
		NotificationPlugin.SetDebug(2);
		TextToSpeechPlugin.SetDebug(2);
		assertTrue(ShadowToast.showedToast("[UtilsPlugin] enable debug 2"));
		assertTrue(ShadowToast.showedToast("[CustomCameraPlugin] enable debug 2"));
		assertTrue(ShadowToast.showedToast("[NotificationPlugin] enable debug 2"));
		assertTrue(ShadowToast.showedToast("[TextToSpeechPlugin] enable debug 2"));
		UtilsPlugin.immersiveOff();
		assertEquals("immerssiveOff", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void internetCheckProbesTheUrlWhenTheNetworkIsUp() throws Exception {
		// Port 0 lets the system pick a free port; the socket listens on loopback only.
		final ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final List<String> requests = new ArrayList<String>();
		// The server records the request line of the one connection it accepts and answers with an
		// empty 200. If accepting fails, the exception text is recorded instead, so the failure
		// shows up in the assertion on the first entry.
		Thread server = new Thread(() -> {
			try (Socket socket = proxy.accept()) {
				requests.add(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
			} catch (IOException e) {
				requests.add(e.toString());
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
		try {
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			assertTrue(UtilsPlugin.hasActiveInternetConnection());
			assertTrue(requests.get(0).startsWith("GET http://www.google.com"));

			// With no active network the call returns false, and the request count staying at 1
			// shows it made no second probe.
			shadowOf(cm).setActiveNetworkInfo(null);
			assertFalse(UtilsPlugin.hasActiveInternetConnection());
			assertEquals(1, requests.size());

			// The game calls from its own thread, which has no looper.
			FutureTask<Boolean> game = new FutureTask<Boolean>(UtilsPlugin::hasActiveInternetConnection);
			// The loop keeps running the main looper's queued work until the call finishes, so
			// work the call posts to the main thread can run while the test thread waits.
			new Thread(game).start();
			while (!game.isDone()) {
				ShadowLooper.idleMainLooper();
			}
			assertFalse(game.get());
			// One more pass runs anything still queued, so the toast for the false result is shown
			// before it is checked.
			ShadowLooper.idleMainLooper();
			assertEquals("hasInternetConnectionfalse", ShadowToast.getTextOfLatestToast());
		} finally {
			// Cleared in finally so later tests in the same JVM do not send HTTP to a closed
			// proxy.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			proxy.close();
		}
	}

	@Test
	public void toastAndPopupShowTheGivenText() {
		UtilsPlugin.showToastMessage("Level up");
		assertEquals("Level up", ShadowToast.getTextOfLatestToast());

		UtilsPlugin.showNativePopup("Saved", "Your game was saved");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Saved", shadowOf(dialog).getTitle());
		assertEquals("Your game was saved", shadowOf(dialog).getMessage());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}

	@Test
	public void ratePopupYesOpensItsUrlAndAnInvalidUrlOpensNoDialog() {
		// An unparsable URL is rejected before any dialog is built: no alert appears, and a toast
		// names the bad URL.
		UtilsPlugin.showRatePopup("Rate us", "Enjoying it?", "not a url");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("showRatePopup has invalid url please fix it! not a url", ShadowToast.getTextOfLatestToast());

		UtilsPlugin.showRatePopup("Rate us", "Enjoying it?", "https://example.com/rate");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate us", shadowOf(dialog).getTitle());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// Dialog button clicks reach their listener through a handler message, so the main looper
		// is idled before the started intent is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/rate", view.getDataString());
	}

	@Test
	public void loadingShowsItsMessageUntilHidden() {
		UtilsPlugin.showNativeLoading("Loading level", false);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Loading level", shadowOf(dialog).getMessage());
		UtilsPlugin.hideNativeLoading();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void openUrlStartsAViewIntentAndALinkNoAppOpensIsDropped() {
		UtilsPlugin.openUrl("https://example.com/news");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/news", view.getDataString());

		// From here on, Robolectric throws ActivityNotFoundException for an intent that no
		// activity resolves. A scheme-less link such as news resolves nothing, so this passes only
		// if openUrl catches that and starts nothing.
		shadowOf(activity.getApplication()).checkActivities(true);
		UtilsPlugin.openUrl("news");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void immersiveHidesTheBarsAfterTheDelayAndOffShowsThem() {
		// Only these three bits are compared, so other flags on the decor view do not matter.
		int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		View decor = activity.getWindow().getDecorView();
		// With a 500 ms delay the bars are still shown at 400 ms and hidden once the clock reaches
		// 500 ms, so the argument is the delay in milliseconds.
		UtilsPlugin.immersiveOn(500);
		ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(0, decor.getSystemUiVisibility() & hidden);
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(hidden, decor.getSystemUiVisibility() & hidden);

		// immersiveOff clears the three hiding flags at once, with no delay, but leaves
		// LAYOUT_STABLE set.
		UtilsPlugin.immersiveOff();
		assertEquals(0, decor.getSystemUiVisibility() & hidden);
		assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_STABLE) != 0);
	}

	@Test
	public void packageIdAndAndroidVersion() {
		assertEquals("com.lorvimex.androidplugin", UtilsPlugin.getPackageId());
		assertEquals(android.os.Build.VERSION.RELEASE, UtilsPlugin.getAndroidVersion());
		// This pins the release string of the SDK level Robolectric runs with, so changing that
		// level breaks the test.
		assertEquals("15", UtilsPlugin.getAndroidVersion());
	}

	@Test
	public void createFolderUnderPicturesOrDcimAndThePaths() {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		assertEquals(pictures.getPath(), UtilsPlugin.getPicturePath());
		assertEquals(dcim.getPath(), UtilsPlugin.getDCIMPath());

		// Mode 1 picks DCIM, and any other value (0 or 7 here) picks Pictures. The result is the
		// absolute path of the folder, which is also created.
		assertEquals(new File(pictures, "Saves").getAbsolutePath(), UtilsPlugin.createFolder("Saves", 0));
		assertEquals(new File(dcim, "Saves").getAbsolutePath(), UtilsPlugin.createFolder("Saves", 1));
		assertEquals(new File(pictures, "Other").getAbsolutePath(), UtilsPlugin.createFolder("Other", 7));
		assertTrue(new File(dcim, "Saves").isDirectory());
		assertTrue(new File(pictures, "Other").isDirectory());
	}

	@Test
	public void allChildrenOfViewListsEachViewOnceParentFirst() {
		LinearLayout layout = new LinearLayout(activity);
		Button first = new Button(activity);
		Button second = new Button(activity);
		layout.addView(first);
		layout.addView(second);
		// The root comes first, then its children in order, each exactly once; list equality
		// checks both order and count.
		assertEquals(Arrays.<View>asList(layout, first, second), Utils.getAllChildrenOfView(layout));
	}
}
