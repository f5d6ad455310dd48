/*
 * Shows a camera's live preview on this view's surface. The surface callbacks and the activity's
 * init, pause and resume all go through startPreview and stopPreview, which do nothing while no
 * camera is held. init has to run before a preview can start, and pause clears the camera so later
 * surface callbacks never touch one the activity has released.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The surface of the camera layout that shows the camera's preview. CustomCameraActivity hands it
 * each camera that it opens with init, and pauses it before it releases the camera.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	public Camera camera;

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void init(Camera camera, Activity activity) {
		this.camera = camera;
		boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Portrait gets a 90-degree display turn, landscape none.
		camera.setDisplayOrientation(portrait ? 90 : 0);
	}

	public void startPreview() {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(getHolder());
				camera.startPreview();
			} catch (IOException e) {
				Log.d("CameraPreview", "startPreview failed " + e.toString());
			}
		}
	}

	public void stopPreview() {
		if (camera != null) {
			camera.stopPreview();
		}
	}

	/**
	 * Stops the preview and lets go of the camera, which the activity releases next.
	 */
	public void pause() {
		stopPreview();
		camera = null;
	}

	public void resume() {
		startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// A new size or format needs the preview restarted on the changed surface, so it is
		// stopped first.
		stopPreview();
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopPreview();
	}
}
