/*
 * Picks a new .jpg path in a named folder of the shared Pictures directory and writes JPEG bytes
 * to it. Callers take the path from getOutputMediaFile first and then hand it to saveToFile.
 */
package com.lorvimex.androidplugin.camera;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for the shots of CustomCameraActivity, under the public Pictures folder.
 */
public class CameraHelper {

	/**
	 * A new .jpg file under Pictures/folderName whose name starts with imageFileName. A number is
	 * added when the name is taken, so an earlier shot is never overwritten.
	 */
	public static File getOutputMediaFile(String folderName, String imageFileName) {
		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
		// A failed mkdirs is only logged. The path is still returned, and writing to it then fails
		// inside saveToFile.
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			Log.d("CameraHelper", "failed to create directory");
		}
		String name = imageFileName + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File file = new File(mediaStorageDir, name + ".jpg");
		// Example: for "pic", two shots in one second give pic_<date>_<time>.jpg, then
		// pic_<date>_<time>_1.jpg.
		for (int i = 1; file.exists(); i++) {
			file = new File(mediaStorageDir, name + "_" + i + ".jpg");
		}
		return file;
	}

	public static void saveToFile(byte[] data, File file) {
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data);
			fos.close();
		} catch (IOException e) {
			Log.d("CameraHelper", "saveToFile failed " + e.toString());
		}
	}
}
