/*
 * Gives static entry points that capture the Unity player's current activity and pass
 * local-notification requests to a NotificationController, posting each request to the activity's
 * UI thread. An instance must be created first, because the constructor fills the static activity
 * and controller that every static method dereferences. The static isDebug flag stays true until
 * SetDebug(0) runs. It picks the last argument passed when scheduling, is handed to each cancel
 * call, and decides whether a Toast echoes the request. isOpenUsingNotification is the only method
 * that returns a value, and it blocks until the UI thread produces it.
 */
package com.lorvimex.androidplugin.notification;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class NotificationPlugin {
	/**
	 * Set only by the constructor, so any static call made before an instance exists fails with a
	 * NullPointerException.
	 */
	private static Activity activity;
	private static NotificationController notificationController;
	/**
	 * Written and read only inside the UI-thread runnables below, so no two of them touch it at
	 * once.
	 */
	private static boolean isDebug = true;
	
	/**
	 * Each new instance overwrites both statics, so later calls use a new controller bound to the
	 * current activity.
	 */
	public NotificationPlugin(){
		NotificationPlugin.activity = UnityPlayer.currentActivity;//初始化Activity
		NotificationPlugin.notificationController = new NotificationController(activity);
	}
	
	public static void SetDebug(final int val){
		NotificationPlugin.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only 0 turns debug off; any other value, for example 5, turns it on and shows
				// "enable debug 5".
				if(val == 0){
					NotificationPlugin.isDebug = false;
				}else{
					NotificationPlugin.isDebug = true;
					 Toast.makeText(NotificationPlugin.activity,
							 "[NotificationPlugin] enable debug " +
							 val,
							 Toast.LENGTH_SHORT).show();
				}
			}
	    });
	}
	
	public static void scheduleNotification(final String notificationTitle, 
			final String notificationMessage, 
			final String notificationTickerMessage, 
			final int delay,
			final boolean enableVibrate,
			final boolean enableSound){
		
		NotificationPlugin.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both branches build the same notification from the same arguments; the only
				// difference is the last argument, 1 while debug is on and 0 otherwise.
				if(isDebug){
					NotificationPlugin.notificationController.scheduleNotification(
							NotificationPlugin.notificationController.notificationSimple(
									notificationTitle,
									notificationMessage,
				                    notificationTickerMessage,
				                    enableVibrate,
				                    enableSound), delay, 1);
				}else{
					NotificationPlugin.notificationController.scheduleNotification(
							NotificationPlugin.notificationController.notificationSimple(
									notificationTitle,
									notificationMessage,
				                    notificationTickerMessage,
				                    enableVibrate,
				                    enableSound), delay, 0);
				}
				
				
				
	        	if(NotificationPlugin.isDebug == true){
					 Toast.makeText(NotificationPlugin.activity,
							 "start scheduleNotification intent " + "notificationTitle" +
							 notificationTitle + " notificationMessage  " + notificationMessage + " notificationTickerMessage " + notificationTickerMessage +
							 " delay " + delay,
							 Toast.LENGTH_SHORT).show();
				 }
			}
	    });
	}
	
	public static void showSimpleNotification(final String notificationTitle, 
			final String notificationMessage, 
			final String notificationTickerMessage){
		
		NotificationPlugin.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Vibration and sound are fixed to true here, while scheduleNotification takes
				// them from the caller.
				NotificationPlugin.notificationController.showSimpleNotification(
						                 notificationTitle,
						                 notificationMessage,
				                         notificationTickerMessage,
				                         true,
				                         true);
				
				 if(isDebug){
					 Toast.makeText(NotificationPlugin.activity,
							 "start sharing image intent " + "notificationTitle" +
							 notificationTitle + " notificationMessage  " + notificationMessage + " notificationTickerMessage " + notificationTickerMessage,
							 Toast.LENGTH_SHORT).show();
				 }
			}
	    });
	}
	
	public static void cancelNotification(){
		NotificationPlugin.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NotificationPlugin.notificationController.cancelNotification(isDebug);
				
				if(isDebug){
					Toast.makeText(NotificationPlugin.activity, "LocalNotification: cancelNotification", Toast.LENGTH_SHORT).show();
				}
			}
	    });
	}
	
	public static void cancelPrevScheduledNotification(){
		NotificationPlugin.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NotificationPlugin.notificationController.cancelPrevScheduledNotification(isDebug);
				
				if(isDebug){
					Toast.makeText(NotificationPlugin.activity, "LocalNotification: cancelPrevScheduledNotification", Toast.LENGTH_SHORT).show();
				}
			}
	    });
	}
	
	public static void clearAllScheduledNotification(){
		NotificationPlugin.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NotificationPlugin.notificationController.clearAllScheduledNotification(isDebug);
				
				if(isDebug){
					Toast.makeText(NotificationPlugin.activity, "LocalNotificationPlugin: clearAllScheduledNotification", Toast.LENGTH_SHORT).show();
				}
			}
	    });
	}
	
	public static int isOpenUsingNotification(){
		int extra = 0;
		
		// The FutureTask lets the calling thread wait for GetExtra to run on the UI thread and
		// hand back its value.
		FutureTask<Integer> futureResult = new FutureTask<Integer>(
				   new Callable<Integer>() {
				    public Integer call(){
				        return NotificationPlugin.notificationController.GetExtra();
				    }
				});
		
		// When the caller is already on the UI thread, runOnUiThread runs the task at once, so the
		// get() below returns instead of waiting on its own thread.
		NotificationPlugin.activity.runOnUiThread(futureResult);
		
		// If the wait is interrupted or GetExtra throws, the stack trace is printed and 0 is
		// returned, which is the initial value of extra.
		try {
			extra = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		return extra;
	}
}
