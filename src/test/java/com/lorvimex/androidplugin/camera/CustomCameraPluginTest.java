/*
 * Runs a whole camera session under Robolectric. The game asks the plugin to open the camera, and
 * the test builds CustomCameraActivity from that request, taps its buttons and feeds the result
 * back to the game. There the plugin calls the listener, whose calls are recorded in calls.
 * FrameCamera replaces the camera so each capture yields a real JPEG, which lets the saved files
 * be decoded and measured.
 */
package com.lorvimex.androidplugin.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CustomCameraPluginTest.FrameCamera.class)
public class CustomCameraPluginTest {

	/** Plays the camera: each shot hands the JPEG callback a real frame of its picture size, 1280x960. */
	@Implements(Camera.class)
	public static class FrameCamera extends ShadowCamera {
		@RealObject
		private Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			Bitmap frame = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
			frame.eraseColor(Color.RED);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			// Calls the shutter and JPEG callbacks in that order and never the raw one, the same
			// way for every shot.
			shutter.onShutter();
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}
	}

	private final List<String> calls = new ArrayList<String>();
	private Activity game;
	private IntentForResult request;

	@Before
	public void openCamera() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;
		new CustomCameraPlugin();
		CustomCameraPlugin.init("Shots", "pic");
		ShadowLooper.idleMainLooper();
		CustomCameraPlugin.setCameraCallbackListener(new ICustomCameraCallback() {
			public void CaptureImageComplete(String paths) {
				calls.add("Complete " + paths);
			}

			public void CaptureImageCancel() {
				calls.add("Cancel");
			}

			public void CaptureImageFail() {
				calls.add("Fail");
			}
		});
		CustomCameraPlugin.openCamera();
		request = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(CustomCameraActivity.class.getName(), request.intent.getComponent().getClassName());
	}

	private void tapAndClose(int shots, boolean recreate) {
		// The started intent is only recorded, so the activity is built from it here.
		ActivityController<CustomCameraActivity> controller = Robolectric.buildActivity(CustomCameraActivity.class, request.intent).setup();
		CustomCameraActivity camera = controller.get();
		int captureId = camera.getResources().getIdentifier("captureButton", "id", camera.getPackageName());
		int closeId = camera.getResources().getIdentifier("closeButton", "id", camera.getPackageName());
		for (int i = 0; i < shots; i++) {
			camera.findViewById(captureId).performClick();
		}
		if (recreate) {
			// recreate rebuilds the activity between the shots and the close, as a rotation would.
			// The close must still return the earlier shot.
			camera = controller.recreate().get();
		}
		camera.findViewById(closeId).performClick();
		assertTrue(camera.isFinishing());
		// Feeding the result back is what makes the plugin call the listener.
		shadowOf(game).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
	}

	@Test
	public void twoShotsAreSavedAsJpegsAndReported() throws IOException {
		tapAndClose(2, false);
		assertEquals(1, calls.size());
		// The paths arrive as one comma-joined string.
		String[] paths = calls.get(0).substring("Complete ".length()).split(",");
		assertEquals(2, paths.length);
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Shots");
		for (String path : paths) {
			File shot = new File(path);
			assertEquals(folder, shot.getParentFile());
			assertTrue(shot.getName().startsWith("pic") && shot.getName().endsWith(".jpg"));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			byte[] jpeg = Files.readAllBytes(shot.toPath());
			BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
			assertEquals("image/jpeg", options.outMimeType);
			// The 1280x960 frame comes back 960 wide and 1280 tall, so the saved shot has portrait
			// proportions.
			assertEquals(Arrays.asList(960, 1280), Arrays.asList(options.outWidth, options.outHeight));
		}
		// Shots within the same second still get separate files through CameraHelper's number
		// suffix.
		assertTrue(!paths[0].equals(paths[1]));
	}

	@Test
	public void shotsTakenBeforeTheActivityIsRecreatedAreStillReturned() {
		tapAndClose(1, true);
		assertEquals(1, calls.size());
		// One Complete call arrives, and its single path is a file on disk.
		assertTrue(new File(calls.get(0).substring("Complete ".length())).isFile());
	}

	@Test
	public void closeWithoutAShotCancelsAndAnyOtherResultFails() {
		tapAndClose(0, false);
		// A close with no shot reports Cancel, not Complete with an empty list.
		assertEquals(Arrays.asList("Cancel"), calls);
		// RESULT_FIRST_USER stands for any other result code and is reported as Fail.
		shadowOf(game).receiveResult(request.intent, Activity.RESULT_FIRST_USER, new Intent());
		assertEquals(Arrays.asList("Cancel", "Fail"), calls);
	}
}
