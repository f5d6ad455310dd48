/*
 * Full-screen capture activity that opens a back-facing camera, or the default one, and shows it
 * in a preview view. Each press of the capture button saves a JPEG and adds its path to the
 * result. Intent extras can override the folder and file name. Each saved shot is put back into
 * the launching intent and set as an OK result, so closing the screen returns every path taken so
 * far. The path list survives recreation through the saved state, and the camera is released
 * whenever the activity pauses, stops or is destroyed and reopened on resume.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lorvimex.androidplugin.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class CustomCameraActivity extends Activity  {

	
	private Camera camera;
	private CameraPreview cameraPreview;
	private Button buttonClick;//main capture button
	private Button buttonClose;//main close button
	
	/**
	 * Captured file paths in shot order; each entry after the first carries a leading comma so the
	 * caller can simply join them, e.g. /x/a.jpg then ,/x/b.jpg join to /x/a.jpg,/x/b.jpg.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	
	private final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	static final String IMAGE_PATHS = "imagePaths";
	private String folderName = "AUP_Images";
	private String imageFileName = "AUP";

	public int currentApiVersion;
	private Utils utils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		utils = new Utils(this);
		currentApiVersion = android.os.Build.VERSION.SDK_INT;
		
		final Intent intent = getIntent();
		if (intent != null) {
			// An extra that is missing or null leaves the default name in place.
			if (intent.hasExtra("folderName") ) {
				String setFolderName = intent.getStringExtra("folderName");
				if(setFolderName != null){
					folderName = setFolderName;
				}
			}
			if (intent.hasExtra("imageFileName") ) {
				String setimageFileName = intent.getStringExtra("imageFileName");
				if(setimageFileName != null){
					imageFileName = setimageFileName;
				}
			}
		}
		

		//activate camera preview UI
		Resources res = getResources();
		// Layout and view ids are looked up by resource name at runtime instead of through
		// generated R constants; a name that is not found yields 0.
		int cameralayout = res.getIdentifier("cameralayout", "layout", getPackageName());
		// Below KitKat, full-screen mode is set before the content view; from KitKat on,
		// immerseMode runs after setContentView.
		if (currentApiVersion < Build.VERSION_CODES.KITKAT) {
			utils.fullScreenMode();
		}
		setContentView(cameralayout);
		
		if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
			utils.immerseMode(200);
		}
		// The camera is opened before the buttons are wired, and the capture listener checks the
		// preview for null because opening can fail.
		getCamera();
		
		//activate clickButton
		int buttonClickRes = res.getIdentifier("captureButton", "id", getPackageName());
		buttonClick = findViewById(buttonClickRes);
		if(buttonClick!=null){
			buttonClick.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	if(cameraPreview!=null){
			    		// The picture arrives asynchronously in jpegCallback below.
			    		cameraPreview.camera.takePicture(shutterCallback,rawCallback,jpegCallback);
			    	}else{
			    		Log.d("CameraFragmentActivity", "cameraPreview is null");
			    	}
			    }
			  });
		}else{
			Log.d("CameraFragmentActivity", "buttonClick is null");
		}
		
		//activate closeButton
		int buttonCloseRes = res.getIdentifier("closeButton", "id", getPackageName());
		buttonClose = findViewById(buttonCloseRes);
		if(buttonClose!=null){
			buttonClose.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	finish();
			    }
			  });
		}else{
			Log.d("CameraFragmentActivity", "buttonClose is null");
		}
	 	
	}
	
	//check if camera is accessible
	public  boolean cameraAvailable(Camera camera) { 
	   if(camera != null){
		   return true;
	   }else{
		   return false;
	   }
	}
	
	public Camera getCameraInstance()
	{
	    Camera c = null;

	    // Camera ids and CameraInfo exist from Gingerbread on; the loop opens the first
	    // back-facing camera that succeeds and moves past one that throws.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
	    {
	            Camera.CameraInfo info = new Camera.CameraInfo();
	            for(int i = 0; i < Camera.getNumberOfCameras(); i++)
	            {
	                    Camera.getCameraInfo(i, info);
	                    if(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
	                            try
	                            {
	                                    c = Camera.open(i);
	                                    Log.d("CameraFragmentActivity","getCamera CAMERA_FACING_FRONT and open");
	                                    break;
	                            }
	                            catch(Exception e)
	                            {
	                                 Log.d("CameraFragmentActivity, getCamera failed", e.toString());
	                            }
	                    }
	            }
	    }

	    // Fallback when no back camera could be opened or the platform is older: Camera.open()
	    // takes the default camera, and the method returns null if that fails too.
	    if(c == null)
	    {
	            try
	            {
	                    c = Camera.open();
	                    Log.d("CameraFragmentActivity","getCamera and open");
	            }
	            catch(Exception e)
	            {
	                 Log.d("CameraFragmentActivity, getCamera failed", e.toString());
	            }
	    }
	    return c;
	}
	
	private void initCameraPreview()
	{
		Log.d("CameraFragmentActivity", "init camera");
		Resources res = getResources();
		int cameraPreviewFrame = res.getIdentifier("camera_preview", "id", getPackageName());
		cameraPreview = findViewById(cameraPreviewFrame);
		// Reached only when a camera was opened, since getCamera calls this just in that case.
		cameraPreview.init(camera,this);
	}
	 
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() { 
        public void onShutter() {
        	Log.d("CameraFragmentActivity","shutterCallback");
        }
    };

    Camera.PictureCallback rawCallback = new Camera.PictureCallback() { 
        public void onPictureTaken(byte[] data, Camera camera) {
        	Log.d("CameraFragmentActivity","rawCallback"); 
        }
    };

    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() { 
        public void onPictureTaken(byte[] data, Camera camera) {
        	Bitmap bm = null ;
        	
        	if(data != null){
            	int screenWidth = getResources().getDisplayMetrics().widthPixels;
            	Log.d("CameraFragmentActivity", "screenWidth "+screenWidth);

            	int screenHeight = getResources().getDisplayMetrics().heightPixels;
            	Log.d("CameraFragmentActivity", "screenHeight "+screenHeight);

        		// The JPEG bytes are decoded; in portrait the image is rotated 90 degrees over the
        		// camera's picture size, in landscape it is scaled to the screen's width and
        		// height. A null data array leaves bm null and skips saving.
        		bm = BitmapFactory.decodeByteArray(data, 0, data.length);
        		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	        		Matrix mtx = new Matrix();
	                mtx.postRotate(90);
	                // Rotating Bitmap
	                bm = Bitmap.createBitmap(bm, 0, 0, camera.getParameters().getPictureSize().width, camera.getParameters().getPictureSize().height, mtx, true);
               }
        		else{// LANDSCAPE MODE
                    //No need to reverse width and height
                    bm = Bitmap.createScaledBitmap(bm,screenWidth,screenHeight,true);
                }	 
        	}	 

			
			if (bm != null){

               
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Re-encodes at JPEG quality 100 before writing, so the saved file holds the
                // rotated or scaled bitmap, not the raw camera bytes.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                Log.d("CameraFragmentActivity","Picture taken"); 

	       		String path = savePictureToFileSystem(byteArray);
	    		
	    		if(paths.size()==0){
	    			paths.add(path);
	    		}else{
	    			paths.add(","+path);
	    		}
	    	
	    		//attach paths to intent
	    		getIntent().putStringArrayListExtra("paths", paths);
	    		//complete the intent
	    		setResult(RESULT_OK, getIntent());
	    		
	    		//reactivate preview
				cameraPreview.stopPreview();
				// The camera stops its preview after takePicture, so it is restarted here to allow
				// the next shot.
				cameraPreview.startPreview();
			}
        }


    };
    
    
    /**
     * CameraHelper picks the output file from the folder and base name and writes the bytes; the
     * absolute path is what goes into the result.
     */
    private String savePictureToFileSystem(byte[] data){
		//save image to file system and get path
		File file = CameraHelper.getOutputMediaFile(folderName, imageFileName);
		CameraHelper.saveToFile(data, file);
		return file.getAbsolutePath();
	}
	

	private void getCamera(){
		camera = getCameraInstance();	   
		if(cameraAvailable(camera)){
			initCameraPreview();
		}
		else{
			Log.d("CameraFragmentActivity", "camera is in used");
		}
	}
	
	
	/**
	 * Nulling the field lets resumeCamera see that a fresh camera must be opened.
	 */
	private void releaseCamera(){
	    if (camera != null){
	        camera.release();        // release the camera for other applications
	        camera = null;
	    }
	}
	
	
	private void pauseCamera(){
		if(cameraPreview != null){
			cameraPreview.pause();
		}
	}
	
	/**
	 * Reopens the camera only if it was released, then resumes the preview.
	 */
	private void resumeCamera(){
		if(camera==null){
			getCamera();
		}
		if(cameraPreview != null){
			cameraPreview.resume();
		}
	}
	
	
	private void showToast(String message){
		Toast.makeText(this,
				"[CameraFragmentActivity] "+message,
				Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onPause()
	{
	
		super.onPause();
		// The preview is paused before the camera is released, so it stops using the camera first.
		pauseCamera();
		releaseCamera();
	}
	
	@Override
	public void onResume()
	{
	
		super.onResume();
		resumeCamera();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		pauseCamera();
		releaseCamera();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        pauseCamera();
		releaseCamera();
		// A configuration change is handled as a full release and reopen of the camera.
		resumeCamera();
        
    }
        

	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onStop() {
	    super.onStop();   
	    pauseCamera();
		releaseCamera();
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the captured image paths
		super.onSaveInstanceState(savedInstanceState);
		// Only the path list is kept across recreation; the camera is reopened rather than saved.
		savedInstanceState.putStringArrayList(IMAGE_PATHS, paths);
    }
	
	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
        
        // Restore state members from saved instance
        if(savedInstanceState!=null){
        	paths = savedInstanceState.getStringArrayList(IMAGE_PATHS);
        	// Shots from before the recreation are returned even if no new shot is taken.
        	if(paths.size()>0){
        		getIntent().putStringArrayListExtra("paths", paths);
        		setResult(RESULT_OK, getIntent());
        	}
        }
    }
}
