/*
 * Gives static entry points that capture the Unity player's current activity and drive a
 * TextToSpeechController fragment. Each call is posted to the activity's UI thread, so calls run
 * there in the order they were made. An instance must be constructed first, since every method
 * dereferences the static activity. init must run before the others, since they dereference the
 * static controller. init attaches a new fragment whose own lifecycle starts the data check; each
 * other method passes one call on, and isDebug only decides whether a Toast echoes it.
 */
package com.lorvimex.androidplugin.tts;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class TextToSpeechPlugin {
	private static Activity activity;
	/**
	 * Starts true; only SetDebug(0) clears it, and it controls nothing but the Toasts.
	 */
	private static boolean isDebug = true;
	
	/**
	 * Replaced on every init, and read when each posted runnable runs, so calls act on the most
	 * recent fragment.
	 */
	private static TextToSpeechController textToSpeechController;  

	public TextToSpeechPlugin(){
		TextToSpeechPlugin.activity = UnityPlayer.currentActivity;//初始化Activity
	}
	
	public static void SetDebug(final int val){
		TextToSpeechPlugin.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any non-zero value, for example 3, enables Toasts and shows "enable debug 3".
				if(val == 0){
					TextToSpeechPlugin.isDebug = false;
				}else{
					TextToSpeechPlugin.isDebug = true;
					 Toast.makeText(TextToSpeechPlugin.activity,
							 "[TextToSpeechPlugin] enable debug " +
							 val,
							 Toast.LENGTH_SHORT).show();
				}
			}
	    });
	}
	
	/**
	 * Each call removes the earlier fragment, which shuts its engine down, then creates and adds a
	 * new fragment and replaces the static reference.
	 */
	public static void init(){
		TextToSpeechPlugin.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skipped on the first call, when there is no fragment yet, and when the earlier
				// fragment is not added.
				if(textToSpeechController != null && textToSpeechController.isAdded()){
					textToSpeechController.getFragmentManager().beginTransaction().remove(textToSpeechController).commit();
				}
				textToSpeechController = new TextToSpeechController();
				FragmentManager fm = TextToSpeechPlugin.activity.getFragmentManager(); 
				//Adding fragment
				fm.beginTransaction().add(textToSpeechController, "textToSpeechController").commit();   
				 if(isDebug){
					 Toast.makeText(TextToSpeechPlugin.activity,
							 "[TextToSpeechPlugin] initTextToSpeech",
							 Toast.LENGTH_SHORT).show();
				 }
			}
	    });
	}
	
	public static void registerBroadcastEvent(){
		TextToSpeechPlugin.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The fragment already registers this receiver when its activity is created; this
				// registers it again, for example after unregisterBroadcastEvent.
				textToSpeechController.registerBroadcastEvent();
				
				if(isDebug){
					Toast.makeText(TextToSpeechPlugin.activity,
							 "[TextToSpeechPlugin] registerBroadcastEvent",
							 Toast.LENGTH_SHORT).show();
				 }
			}
	    });
	}
	
	public static void unregisterBroadcastEvent(){
		TextToSpeechPlugin.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.unregisterBroadcastEvent();
				
				if(isDebug){
					Toast.makeText(TextToSpeechPlugin.activity,
							 "[TextToSpeechPlugin] unregisterBroadcastEvent",
							 Toast.LENGTH_SHORT).show();
				 }
			}
	    });
	}
	
	public static void setTextToSpeechCallbackListener(final TTSCallback ttsCallback){
		TextToSpeechPlugin.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posted after init's runnable, so the listener lands on the fragment that init
				// created. Results reported before this runs went to no listener and are not
				// repeated.
				textToSpeechController.setTextToSpeechCallbackListener(ttsCallback);
				
				if(isDebug){
					Toast.makeText(TextToSpeechPlugin.activity,
							 "[TextToSpeechPlugin] setTextToSpeechCallbackListener: ",
							 Toast.LENGTH_SHORT).show();
				 }
			}
	    });
	}
	
	public static void checkTTSData(){
		TextToSpeechPlugin.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Starts another data check. After shutDownTextToSpeechService, this is the way to
				// get a new engine, built when the result passes in onActivityResult.
				textToSpeechController.checkTTSData();
				
				if(isDebug){
					Toast.makeText(TextToSpeechPlugin.activity,
							 "[TextToSpeechPlugin] checkTTSData",
							 Toast.LENGTH_SHORT).show();
				 }
			}
	    });
	}
	
	public static void getAvailableLocale(){
		TextToSpeechPlugin.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The answer comes back through the listener's onGetLocaleCountry, not as a return
				// value.
				textToSpeechController.getAvailableLocale();
				if(isDebug){
					Toast.makeText(TextToSpeechPlugin.activity,
							 "[TextToSpeechPlugin] get Available Locale: ",
							 Toast.LENGTH_SHORT).show();
				 }
			}
	    });
	}
	
	public static void setLocaleByCountry(final String localeCountry){
		TextToSpeechPlugin.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Needs a prior getAvailableLocale to have filled the fragment's locale list.
				textToSpeechController.setLocaleByCountry(localeCountry);		
				
				if(isDebug){
					Toast.makeText(TextToSpeechPlugin.activity,
							 "[TextToSpeechPlugin] set Locale By Country: ",
							 Toast.LENGTH_SHORT).show();
				 }
			}
	    });
	}
	
	public static void setLocale(final int val){
		TextToSpeechPlugin.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.setLocale(val);		
				
				if(isDebug){
					Toast.makeText(TextToSpeechPlugin.activity,
							 "[TextToSpeechPlugin] setLocale: "+val,
							 Toast.LENGTH_SHORT).show();
				 }
			}
	    });
	}
	
	public static void setPitch(final float pitch){
		TextToSpeechPlugin.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.setPitch(pitch);
				
				if(isDebug){
					Toast.makeText(TextToSpeechPlugin.activity,
							 "[TextToSpeechPlugin] setPitch: "+pitch,
							 Toast.LENGTH_SHORT).show();
				 }
			}
	    });
	}
	
	public static void setSpeechRate(final float speechRate){
		TextToSpeechPlugin.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.setSpeechRate(speechRate);
				
				if(isDebug){
					Toast.makeText(TextToSpeechPlugin.activity,
							 "[TextToSpeechPlugin] setSpeechRate: "+speechRate,
							 Toast.LENGTH_SHORT).show();
				 }
			}
	    });
	}
	
	public static void speakOut(final String whatToSay, final String utteranceId){
		TextToSpeechPlugin.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The fragment's speak expects an engine to exist, which happens only after the
				// data check has passed or the install broadcast has arrived.
				textToSpeechController.speak(whatToSay, utteranceId);
				
				if(isDebug){
					Toast.makeText(TextToSpeechPlugin.activity,
							 "[TextToSpeechPlugin] SpeakOut: "+whatToSay + " utteranceId: "+utteranceId,
							 Toast.LENGTH_SHORT).show();
				 }
			}
	    });
	}
	
	public static void shutDownTextToSpeechService(){
		TextToSpeechPlugin.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the engine is released; the fragment and its receiver stay. Speaking needs
				// a new engine, which is built once checkTTSData passes.
				textToSpeechController.Shutdown();
				
				if(isDebug){
					Toast.makeText(TextToSpeechPlugin.activity,
							 "[TextToSpeechPlugin] shutDownTextToSpeechService",
							 Toast.LENGTH_SHORT).show();
				 }
			}
	    });
	}
}
