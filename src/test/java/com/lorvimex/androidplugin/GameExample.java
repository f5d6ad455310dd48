/*
 * Drives every bridge once in a single Robolectric run, in the order a game would. It covers the
 * utility calls, an immediate and a delayed notification, a camera session closed without a shot,
 * and a speech engine taken through its data check and init. Where a real device would act on its
 * own, the code steps in through shadows: it advances the looper clock, builds the started
 * activities and feeds their results back.
 */
package com.lorvimex.androidplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.lorvimex.androidplugin.camera.CustomCameraActivity;
import com.lorvimex.androidplugin.camera.CustomCameraPlugin;
import com.lorvimex.androidplugin.camera.ICustomCameraCallback;
import com.lorvimex.androidplugin.notification.NotificationPlugin;
import com.lorvimex.androidplugin.tts.TTSCallback;
import com.lorvimex.androidplugin.tts.TextToSpeechPlugin;
import com.lorvimex.androidplugin.utils.UtilsPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does Unity's part and no more. Under Robolectric it opens a game activity, sets
 * UnityPlayer.currentActivity, constructs the bridges as a game does, calls them as C# would and
 * prints what comes back. Not a test: run it with mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void play() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// Set before the bridges are constructed, the same order every plugin test here uses.
		UnityPlayer.currentActivity = game;
		new UtilsPlugin();
		new CustomCameraPlugin();
		new NotificationPlugin();
		new TextToSpeechPlugin();
		UtilsPlugin.SetDebug(0);
		CustomCameraPlugin.SetDebug(0);
		NotificationPlugin.SetDebug(0);
		TextToSpeechPlugin.SetDebug(0);

		System.out.println("getPackageId: " + UtilsPlugin.getPackageId());
		System.out.println("getAndroidVersion: " + UtilsPlugin.getAndroidVersion());
		System.out.println("createFolder(\"MyGame\", 1): " + UtilsPlugin.createFolder("MyGame", 1));
		UtilsPlugin.showToastMessage("Level 3 unlocked");
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		UtilsPlugin.showNativePopup("Saved", "Your progress was saved");
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("popup: " + shadowOf(popup).getTitle() + " / " + shadowOf(popup).getMessage());

		// Alarms then fire as the main looper's clock passes them, so idling below delivers the
		// scheduled notification through NotificationReceiver.
		ShadowAlarmManager.setAutoSchedule(true);
		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationPlugin.showSimpleNotification("Daily reward", "Your chest is ready", "Reward");
		NotificationPlugin.scheduleNotification("Lives full", "Come back and play", "Lives", 5000, true, false);
		// Advancing 5000 ms reaches the 5000 ms delay, so the loop lists both notifications.
		ShadowLooper.idleMainLooper(5000, java.util.concurrent.TimeUnit.MILLISECONDS);
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
					+ " / " + notification.extras.getString(Notification.EXTRA_TEXT));
		}

		CustomCameraPlugin.init("MyGame", "shot");
		// Drains the main looper so whatever init posted has run before the listener is set.
		ShadowLooper.idleMainLooper();
		CustomCameraPlugin.setCameraCallbackListener(new ICustomCameraCallback() {
			public void CaptureImageComplete(String paths) {
				System.out.println("camera: CaptureImageComplete " + paths);
			}

			public void CaptureImageCancel() {
				System.out.println("camera: CaptureImageCancel");
			}

			public void CaptureImageFail() {
				System.out.println("camera: CaptureImageFail");
			}
		});
		CustomCameraPlugin.openCamera();
		// openCamera only asks for CustomCameraActivity. The run builds the activity from that
		// request, because Robolectric starts no activity by itself.
		IntentForResult cameraRequest = shadowOf(game).getNextStartedActivityForResult();
		CustomCameraActivity camera = Robolectric.buildActivity(CustomCameraActivity.class, cameraRequest.intent).setup().get();
		// Buttons are found by resource name. Closing with no shot makes the listener print
		// CaptureImageCancel once the result is fed back.
		camera.findViewById(camera.getResources().getIdentifier("closeButton", "id", camera.getPackageName())).performClick();
		// Hands the camera's result code and intent back to the game, which is how the plugin
		// reaches the listener.
		shadowOf(game).receiveResult(cameraRequest.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

		TextToSpeechPlugin.init();
		ShadowLooper.idleMainLooper();
		TextToSpeechPlugin.setTextToSpeechCallbackListener(new TTSCallback() {
			public void Init(int val) {
				System.out.println("tts: Init(" + val + ")");
			}

			public void onStartSpeech(String utteranceId) {
				System.out.println("tts: onStartSpeech " + utteranceId);
			}

			public void onDoneSpeech(String utteranceId) {
				System.out.println("tts: onDoneSpeech " + utteranceId);
			}

			public void onErrorSpeech(String utteranceId) {
				System.out.println("tts: onErrorSpeech " + utteranceId);
			}

			public void onGetLocaleCountry(String localeCountry) {
				System.out.println("tts: onGetLocaleCountry " + localeCountry);
			}

			public void onSetLocale(int val) {
				System.out.println("tts: onSetLocale(" + val + ")");
			}
		});
		// init asked for the voice data check; answering PASS lets the plugin create the engine.
		IntentForResult dataCheck = shadowOf(game).getNextStartedActivityForResult();
		shadowOf(game).receiveResult(dataCheck.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The shadow engine does not call onInit on its own, so the run reports success by hand,
		// which prints Init(1).
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		TextToSpeechPlugin.speakOut("Welcome back, hero", "welcome");
		// Speech callbacks arrive once the looper drains, as the speech test shows with start and
		// done.
		ShadowLooper.idleMainLooper();
		System.out.println("tts spoke: " + shadowOf(tts).getLastSpokenText());
	}
}
