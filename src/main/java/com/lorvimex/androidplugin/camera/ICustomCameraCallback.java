/*
 * Receives how one camera session ended: the saved paths, a close with no shot, or a failure.
 */
package com.lorvimex.androidplugin.camera;

/**
 * Implemented by the game and handed in through CustomCameraPlugin.setCameraCallbackListener.
 */
public interface ICustomCameraCallback {
	/**
	 * @param paths every saved image path, joined by commas
	 */
	void CaptureImageComplete(String paths);

	void CaptureImageCancel();

	void CaptureImageFail();
}
