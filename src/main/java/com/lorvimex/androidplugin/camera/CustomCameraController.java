/*
 * Headless fragment that launches the capture activity and turns its result into listener calls.
 * OpenCamera passes the folder and file names as extras and starts the activity with request code
 * 100. onActivityResult joins the returned paths into one string for CaptureImageComplete, or else
 * calls CaptureImageCancel or CaptureImageFail. The host activity is fetched lazily and kept once
 * found.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class CustomCameraController extends Fragment {

	private Activity activity;
	private ICustomCameraCallback iCustomCameraCallback;
	/**
	 * Set directly before the fragment is added; a null value leaves the activity's default name
	 * in place.
	 */
	public String folderName;
	public String imageFileName;
	private final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	
	public CustomCameraController () {}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivityInstance();
        
        
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivityInstance();
    }
	
	/**
	 * Fills activity only once it is non-null, so calls made before the fragment is attached find
	 * nothing and later calls try again.
	 */
	private void getActivityInstance(){
		if (activity == null) {
			activity = getActivity();
		}
		
	}
	
	public void setCameraCallbackListener( ICustomCameraCallback setiCustomCameraCallback){
		iCustomCameraCallback = setiCustomCameraCallback;
	}
	public void OpenCamera(){
		getActivityInstance();
		// If the fragment is not attached yet, getActivity is null and no camera is started.
		if(activity!=null){
			 Intent intent = new Intent(activity, CustomCameraActivity.class);
			 intent.putExtra("folderName", folderName);
			 intent.putExtra("imageFileName", imageFileName);
			 startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("CustomCameraController", "onActivityResult");
		getActivityInstance();
		try{
			if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
				if (resultCode == Activity.RESULT_OK) {
	
					// Every path after the first already starts with a comma, so plain
					// concatenation gives a comma-separated list.
					ArrayList<String> paths = data.getStringArrayListExtra("paths");
					String pathCollection = "";
					Log.d("CustomCameraController", "RESULT_OK");
					for(String path : paths){
						pathCollection+=path;
						Log.d("CustomCameraController","check path "+path);
					}
					//notify listener
					if(iCustomCameraCallback!=null){
						iCustomCameraCallback.CaptureImageComplete(pathCollection);
					}
					return;
				} else if (resultCode == Activity.RESULT_CANCELED) {
					Log.d("CustomCameraController", "RESULT_CANCELED");
					if(iCustomCameraCallback!=null){
						iCustomCameraCallback.CaptureImageCancel();
					}
				} else {
					Log.d("CustomCameraController", "failed");
					if(iCustomCameraCallback!=null){
						iCustomCameraCallback.CaptureImageFail();
					}
				}			
			}
		}catch(Exception e){
			if(iCustomCameraCallback!=null){
				iCustomCameraCallback.CaptureImageFail();
			}
		}
	}
	
	@Override
	public void onPause()
	{
	
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
	
		super.onResume();
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);        
    }
}
