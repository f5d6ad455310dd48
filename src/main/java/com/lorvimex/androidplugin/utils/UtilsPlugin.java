/*
 * Lets Unity code call Android dialogs, toasts, immersive mode and storage helpers through static
 * methods that share one Activity, one Utils instance and a debug flag. The constructor must run
 * before any static method, because it is the only code that sets those static fields. Actions
 * that show something are posted to the UI thread with runOnUiThread and return at once. Methods
 * that return a value wrap the work in a FutureTask, post it to the UI thread, and block on get()
 * until it has run.
 */
package com.lorvimex.androidplugin.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class UtilsPlugin {

	/**
	 * Taken from UnityPlayer.currentActivity when the constructor runs; every static method uses
	 * it for the UI thread and for its toasts.
	 */
	private static Activity activity;
	private static Utils utils;
	/**
	 * Starts true, so each call shows a debug toast until SetDebug(0) is called.
	 */
	private static boolean isDebug = true;

	/**
	 * Each new instance replaces the shared activity and Utils for all static methods, including
	 * any dialog Utils still holds from an earlier instance.
	 */
	public UtilsPlugin() {
		activity = UnityPlayer.currentActivity;
		utils = new Utils(activity);

	}

	/**
	 * For easier debug 1 for true 0 for false
	 * 
	 * @param val: 1 to show toast 0 to hide toast
	 */
	public static void SetDebug(int val) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only 0 turns debugging off; any other value, such as 2, turns it on and shows
				// "enable debug 2".
				if (val == 0) {
					isDebug = false;
				} else {
					isDebug = true;
					Toast.makeText(activity, "[UtilsPlugin] enable debug " + val,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static boolean hasActiveInternetConnection() {
		boolean isConnected = false;

		// Runs the Utils check on the UI thread and waits for it, so the caller gets Utils'
		// boolean as a plain return value.
		FutureTask<Boolean> futureResult = new FutureTask<Boolean>(
				new Callable<Boolean>() {
					public Boolean call() throws Exception {
						return utils.hasActiveInternetConnection();
					}
				});

		activity.runOnUiThread(futureResult);
		try {
			// When the wait is interrupted or the check throws, the trace is printed and
			// isConnected keeps false.
			isConnected = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		if (isDebug) {
			// A final copy is needed because isConnected is reassigned above and cannot be
			// captured by the Runnable.
			final boolean connected = isConnected;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "hasInternetConnection" + connected,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		return isConnected;
	}

	public static void showToastMessage(final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}

		});

	}

	public static void showRatePopup(final String title,
			final String message, final String url) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(
							activity,
							"showRatePopup, title: " + title + " message "
									+ message + " url " + url,
							Toast.LENGTH_SHORT).show();
				}

				// An invalid URL ends the call without any dialog, so Utils.openUrl receives only
				// URLs that passed this check.
				if (!URLUtil.isValidUrl(url)) {
					if (isDebug) {
						Toast.makeText(
								activity,
								"showRatePopup has invalid url please fix it! "
										+ url, Toast.LENGTH_SHORT).show();
					}
					return;
				}

				utils.showRatePopup(title, message, url);

			}
		});

	}

	public static void showNativePopup(final String title, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(
							activity,
							"showNativePopup, title: " + title + " message "
									+ message, Toast.LENGTH_SHORT).show();
				}

				utils.showNativePopup(title, message);
			}
		});
	}

	public static void showNativeLoading(final String message,
			final boolean isCancelable) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity,
							"showNativeLoading, message: " + message,
							Toast.LENGTH_SHORT).show();
				}

				// Utils dismisses any loading dialog it still shows before making this one, so
				// only one spinner is tracked at a time.
				utils.showNativeLoading(activity, message, isCancelable);
			}
		});

	}

	public static void hideNativeLoading() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "hideNativeLoading",
							Toast.LENGTH_SHORT).show();
				}

				// Utils dismisses the dialog that showNativeLoading stored, so this expects
				// showNativeLoading to have run before it.
				utils.hideNativeLoading();
			}
		});

	}

	public static void openUrl(final String url) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "openUrl", Toast.LENGTH_SHORT)
							.show();
				}

				// Unlike showRatePopup, this passes the URL on without URLUtil.isValidUrl; Utils
				// only logs a URI that no app can open.
				utils.openUrl(activity, url);
			}

		});
	}

	/**
	 * Apply immersive mode
	 * @param delay: ms - delay time before apply immersive mode, 0: no delay
	 */
	public static void immersiveOn(final int delay) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity,
							"immerssiveOn, delay " + delay,
							Toast.LENGTH_SHORT).show();
				}

				// Utils creates its Handler on the UI thread here, so the system bars are hidden
				// on that thread after delay milliseconds, and only on KitKat or later.
				utils.immerseMode(delay);
			}

		});
	}

	/**
	 * Remove immersive mode
	 */
	public static void immersiveOff() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity,
							"immerssiveOff",
							Toast.LENGTH_SHORT).show();
				}

				// Clears the hide and immersive flags but keeps the layout flags, so content keeps
				// its size when the bars return.
				utils.showSystemUI();
			}

		});
	}

	public static String getPackageId() {
		// The debug toast is queued before the FutureTask below, so on the UI thread it runs
		// first.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "getting getPackageId...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		String packageId = "";

		FutureTask<String> futureResult = new FutureTask<String>(
				new Callable<String>() {
					public String call() throws Exception {
						return activity.getApplicationContext()
								.getPackageName();
					}
				});

		activity.runOnUiThread(futureResult);
		try {
			// If the wait fails, the trace is printed and the empty string set above is returned.
			packageId = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return packageId;
	}

	public static String getAndroidVersion() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "getting android version...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		String androidVersion = "";

		FutureTask<String> futureResult = new FutureTask<String>(
				new Callable<String>() {
					@SuppressLint("NewApi")
					public String call() throws Exception {
						return android.os.Build.VERSION.RELEASE;
					}
				});

		// Same blocking pattern as getPackageId; the value comes from Build.VERSION.RELEASE.
		activity.runOnUiThread(futureResult);
		try {
			androidVersion = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return androidVersion;
	}

	/**
	 * 
	 * @param folderName: the folder name we want to create at root folder
	 * @param dir: 0 or default: Environment.DIRECTORY_PICTURES - default 'Picture' location,  
	 * 					1: Environment.DIRECTORY_DCIM - Default DCIM location
	 * @return absolute path of the folder, or an empty string on failure
	 */
	public static String createFolder(final String folderName, final int dir) {
		// Dir 1 selects DCIM; 0 and any other value select Pictures inside Utils.createFolder.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "[UtilsPlugin] creating Folder...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		String resultPath = "";

		FutureTask<String> futureResult = new FutureTask<String>(
				new Callable<String>() {
					@SuppressLint("NewApi")
					public String call() throws Exception {
						// Utils returns the absolute path when the folder exists or was made, and
						// an empty string when mkdirs fails.
						return utils.createFolder(folderName, dir);
					}
				});

		activity.runOnUiThread(futureResult);
		try {
			resultPath = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		// An empty result means either that the folder could not be made or that the wait failed.
		return resultPath;
	}

	public static String getDCIMPath() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "getting DCIM Path...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		String path = "";

		FutureTask<String> futureResult = new FutureTask<String>(
				new Callable<String>() {
					@SuppressLint("NewApi")
					public String call() throws Exception {
						// Utils returns getPath of the public DCIM directory, not its absolute
						// path, and logs both.
						return utils.getDCIMPath();
					}
				});

		activity.runOnUiThread(futureResult);
		try {
			path = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return path;
	}

	public static String getPicturePath() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "getting Picture Path...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		String path = "";

		FutureTask<String> futureResult = new FutureTask<String>(
				new Callable<String>() {
					@SuppressLint("NewApi")
					public String call() throws Exception {
						// Same as getDCIMPath but for the public Pictures directory.
						return utils.getPicturePath();
					}
				});

		activity.runOnUiThread(futureResult);
		try {
			path = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return path;
	}
}
