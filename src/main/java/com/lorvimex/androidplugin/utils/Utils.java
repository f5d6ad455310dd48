package com.lorvimex.androidplugin.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Wraps one Activity for dialogs, system UI, URLs and storage paths. Methods that build dialogs or
 * touch the window expect the UI thread, and UtilsPlugin reaches them through runOnUiThread.
 */
public class Utils {

	public final String LOG_TAG = "AndroidPluginUtils";

	private Activity activity;

	private boolean isConnectedToInternet = false;

	private ProgressDialog mProgress;

	public int currentApiVersion;

	public boolean isImmersiveMode = false;

	@SuppressLint("NewApi")
	public Utils(Activity activity) {
		this.activity = activity;
		// Read once here. hideSystemUI and showSystemUI compare against it.
		currentApiVersion = android.os.Build.VERSION.SDK_INT;
	}

	private boolean isNetworkAvailable() {
		// Using ConnectivityManager to check for Network Connection
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, which counts as not
		// available.
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	public boolean hasActiveInternetConnection() {
		// Cleared before each check. Only the callback below can set it to true.
		isConnectedToInternet = false;
		if (isNetworkAvailable()) {
			IFinishCheckInternet iCheckInternet = new IFinishCheckInternet() {
				@Override
				public void checkInternetComplete(boolean val) {
					if (val) {
						isConnectedToInternet = true;
					} else {
						isConnectedToInternet = false;
					}
				}
			};

			CheckInternetConnectionTask checkInternetConnectionTask = new CheckInternetConnectionTask(
					activity, iCheckInternet);
			checkInternetConnectionTask.execute("http://www.google.com");

			return isConnectedToInternet;
		} else {
			return isConnectedToInternet;
		}

	}

	public static ArrayList<View> getAllChildrenOfView(View v) {
		if (!(v instanceof ViewGroup)) {

			ArrayList<View> viewArrayList = new ArrayList<View>();

			viewArrayList.add(v);
			return viewArrayList;

		}

		ArrayList<View> result = new ArrayList<View>();
		result.add(v);

		ViewGroup vg = (ViewGroup) v;
		for (int i = 0; i < vg.getChildCount(); i++) {

			View child = vg.getChildAt(i);

			result.addAll(getAllChildrenOfView(child));
		}
		return result;
	}

	public void showNativePopup(String title, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);

		// set title
		alertDialogBuilder.setTitle(title);

		// set dialog message
		alertDialogBuilder.setMessage(message).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	public void showRatePopup(String title, String message,
			final String urlLink) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);

		// set title
		alertDialogBuilder.setTitle(title);

		// set dialog message
		alertDialogBuilder
				.setMessage(message)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						openUrl(activity, urlLink);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.setNeutralButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	public void immerseMode(int delay) {
		delayHideSystemUI(delay);
	}

	private void delayHideSystemUI(int delay) {
		// The Handler binds to the looper of the calling thread, so hideSystemUI runs on that
		// thread. A delay of 0 still posts, so it runs after the current message finishes.
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				hideSystemUI();
			}
		};

		handler.postDelayed(r, delay);
	}

	@SuppressLint("NewApi")
	private void hideSystemUI() {
		// SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from API 19 on. On older devices nothing changes
		// and isImmersiveMode keeps its value.
		if (currentApiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
			// Set the IMMERSIVE flag.
			// Set the content to appear under the system bars so that the content
			// doesn't resize when the system bars hide and show.
			int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
					| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			activity.getWindow().getDecorView().setSystemUiVisibility(flag);
			isImmersiveMode = true;
		}
	}

	public void showSystemUI() {
		// The three LAYOUT flags stay set, so the content keeps the same size whether the bars are
		// shown or hidden. Only the hide and immersive flags are dropped.
		if (currentApiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
			View decorView = activity.getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			isImmersiveMode = false;
		}
	}

	/**
	 * requestWindowFeature must run before the content view is set, so call this before
	 * setContentView. Called later, it throws.
	 */
	public void fullScreenMode() {
		// Remove title bar
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Remove notification bar
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Open http_url in browser
	 * 
	 * @param context
	 *            : context used to start the activity
	 * @param urlLink
	 *            : http_url
	 */
	public void openUrl(Context context, String urlLink) {
		// Uri.parse does not check the string. UtilsPlugin.showRatePopup checks it with
		// URLUtil.isValidUrl before a link gets here. A URI that no app handles is only logged.
		Uri uri = Uri.parse(urlLink);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.d(LOG_TAG, "no app opens " + urlLink);
		}
	}

	public void showNativeLoading(Context context, String message, boolean isCancelable) {
		// A dialog that is still showing is dismissed first, since hideNativeLoading reaches only
		// the latest one.
		if (mProgress != null) {
			mProgress.dismiss();
		}
		mProgress = new ProgressDialog(context);
		mProgress.setCancelable(isCancelable);
		mProgress.setMessage(message);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.show();
	}

	/**
	 * Must follow showNativeLoading, since mProgress is null until then.
	 */
	public void hideNativeLoading() {
		mProgress.dismiss();
	}

	@SuppressLint("InlinedApi")
	public String createFolder(String folderName, int directory) {
		String dir = "";
		// 0 selects Pictures and 1 selects DCIM. Any other value falls back to Pictures.
		if (directory == 0) {
			// Android default file type "Picture"
			dir = Environment.DIRECTORY_PICTURES;
		} else if (directory == 1) {
			// Android default file type "DCIM"
			dir = Environment.DIRECTORY_DCIM;

		} else {
			// invoke Environment.DIRECTORY_PICTURES
			dir = Environment.DIRECTORY_PICTURES;
		}
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(dir), folderName);
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// mkdirs also creates missing parent folders. An empty string is the failure value
			// returned to callers.
			if (!mediaStorageDir.mkdirs()) {
				Log.d("CameraController", "failed to create directory");
				return "";
			} else {
				// successfully create directory
				return mediaStorageDir.getAbsolutePath();
			}
		} else {
			// already exist
			return mediaStorageDir.getAbsolutePath();
		}
	}

	public String getPicturePath() {
		File target = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		String abs = target.getAbsolutePath();
		String path = target.getPath();

		Log.d("DeviceInfoController", " getPicturePath " + path + " abs " + abs);

		// getPath is returned, and the absolute form is only logged.
		return path;
	}

	public String getDCIMPath() {
		File target = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		String abs = target.getAbsolutePath();
		String path = target.getPath();

		Log.d("DeviceInfoController", " getDCIMPath " + path + " abs " + abs);

		return path;
	}
}
