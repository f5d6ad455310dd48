/*
 * Static entry points for the Unity side: the constructor stores UnityPlayer's current activity,
 * and each method runs its work on that activity's UI thread. init creates the controller fragment
 * and adds it with a tag, after which setCameraCallbackListener and openCamera forward to it. So
 * the constructor must run first, and init before the other two. SetDebug turns the confirmation
 * toasts off for 0 and on for any other value.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class CustomCameraPlugin {

	private static Activity activity;
	/**
	 * On by default, so each call shows a toast until SetDebug(0) runs.
	 */
	private static boolean isDebug = true;
	private static CustomCameraController customCameraController;
	
	public CustomCameraPlugin(){
		activity = UnityPlayer.currentActivity;
	}
	
	public static void SetDebug (final int val){		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				    if(val==0)
				    {
				    	isDebug = false;
				    }
				    else
				    {
				    	isDebug = true;
						Toast.makeText(activity, 
								"[CustomCameraPlugin] enable debug "+val, 
								Toast.LENGTH_SHORT).show();
				    }
			}
		});
	}
	
	public static void init (final String folderName,final String imageFileName) {
		activity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				customCameraController = new CustomCameraController();
				customCameraController.folderName = folderName;
				customCameraController.imageFileName = imageFileName;
				
				FragmentManager fm = activity.getFragmentManager();
				// commit is asynchronous, so the fragment attaches later; an openCamera that runs
				// before that finds no activity and does nothing.
				fm.beginTransaction().add(customCameraController, "customCameraController").commit();
				
				if(isDebug){
					Toast.makeText(activity, 
						"[CustomCameraPlugin] Init", 
						Toast.LENGTH_SHORT).show();
				}
			}		
		});
	}
	
	public static void setCameraCallbackListener(final ICustomCameraCallback iCustomCameraCallback){
		activity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				customCameraController.setCameraCallbackListener(iCustomCameraCallback);
				if(isDebug){
					Toast.makeText(activity, 
						"[CustomCameraPlugin] setCameraCallbackListener", 
						Toast.LENGTH_SHORT).show();
				}
			}		
		});
	}
	
	public static void openCamera(){
		activity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				customCameraController.OpenCamera();
				if(isDebug){
					Toast.makeText(activity, 
						"[customCameraController] openCamera", 
						Toast.LENGTH_SHORT).show();
				}
			}		
		});
	}
}
