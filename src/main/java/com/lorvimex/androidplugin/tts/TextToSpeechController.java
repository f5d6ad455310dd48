/*
 * Wraps an Android TextToSpeech engine in a fragment with no view and reports results through a
 * TTSCallback. When the fragment's activity is created, it listens for the TTS-data install
 * broadcast and launches the engine's data check. A passing check or that broadcast creates the
 * engine, and the engine's asynchronous onInit sets hasInit and reports 1 or 0. Pitch, rate,
 * locale and speak calls act on that engine, and getAvailableLocale fills the locale list that
 * setLocaleByCountry searches. Destroying the fragment shuts the engine down and removes the
 * receiver.
 */
package com.lorvimex.androidplugin.tts;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TextToSpeechController extends Fragment implements TextToSpeech.OnInitListener {
	protected static final String TAG = "TextToSpeechController";

	/**
	 * Request code for the data-check activity; onActivityResult ignores results that carry any
	 * other code.
	 */
	private int MY_DATA_CHECK_CODE = 0;
	
	private TTSCallback ttsCallback;
    private TextToSpeech tts;
    
    private Activity activity;
    
    private String whatToSay;
    
    /**
     * True only between a successful onInit and the next Shutdown or onActivityCreated.
     * getAvailableLocale checks this flag, while the other engine calls check tts for null
     * instead.
     */
    private boolean hasInit = false;
    
    /**
     * Together with localeCountry, this list is filled by getAvailableLocale and read by
     * setLocaleByCountry. Shutdown clears neither, so a cached country string outlives the engine
     * that built it.
     */
    private List<Locale> localeList = new ArrayList<Locale>();
    private String localeCountry = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	getActivityInstance();
    	
		Log.e("TTS"," onCreate");
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// Called after onCreate has finished
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reset because onInit of a new engine must run again before locales can be listed.
		hasInit = false;
		getActivityInstance();//防止activity是null
		registerBroadcastEvent();
		// The check's result arrives later through onActivityResult, so tts stays null until then.
		checkTTSData();
		
		Log.e("TTS"," onActivityCreated");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Shutdown();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; catching it lets destruction finish.
		try {
			unregisterBroadcastEvent();
		} catch (IllegalArgumentException e) {
			// the game already unregistered it
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	//detect the TTS data
	public void checkTTSData(){
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
		Log.e("TTS"," checkTTSData");
	}
	
	public void registerBroadcastEvent(){
		getActivity().registerReceiver(ttsBroadcastReceiver, new IntentFilter(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
	}
	public void unregisterBroadcastEvent(){
		getActivity().unregisterReceiver(ttsBroadcastReceiver);
	}
	
	private void getTTSInstance(){
		// The null guard means a passing data check and an install broadcast, or repeats of
		// either, never build a second engine. onInit reaches this fragment later, asynchronously.
		if(tts==null){
		// create an instance of TextToSpeech//
			tts = new TextToSpeech(getActivity(), this);
			tts.setOnUtteranceProgressListener(utteranceProgressListener);
		}
	}
	private void getActivityInstance(){
		if(activity == null){
			activity = getActivity();
		}
	}
	
	public void setTextToSpeechCallbackListener(final TTSCallback ttsCallback){
		this.ttsCallback = ttsCallback;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("TTS"," onActivityResult");
		// check to see that this is the data we're waiting for//
		if (requestCode == MY_DATA_CHECK_CODE) {
			Log.e("TTS"," onActivityResult MY_DATA_CHECK_CODE");
			// Only CHECK_VOICE_DATA_PASS creates the engine here. Any other result launches the
			// installer, and the engine is created only if an ACTION_INSTALL_TTS_DATA broadcast
			// later reaches ttsBroadcastReceiver.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				Log.e("TTS"," onActivityResult CHECK_VOICE_DATA_PASS");
				// the user has the necessary data - create the TTS//
				Log.e("TTS"," data is installed");
				getTTSInstance();
			} 
			else {
				Log.e("TTS"," missing data, install it");
				// no data - install it now//
				Intent installIntent = new Intent();
				installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		}
	}
    
    //setup TTS
    public void onInit(int initStatus) {
		// check for successful instantiation//
		if (initStatus == TextToSpeech.SUCCESS) {
			hasInit = true;
			if(ttsCallback != null){
				// 1 means success and 0 failure; on failure hasInit stays false. With no listener
				// set, the outcome is only logged.
				ttsCallback.Init(1);
			}
			Log.e("TTS", "initialized successfully");
		} else {
			if(ttsCallback != null){
				ttsCallback.Init(0);
			}
			Log.e("TTS", "Initilization Failed!");
		}
	}
    
    /**
     * tts must already exist, and getTTSInstance is the only place that creates it. QUEUE_FLUSH
     * drops whatever is still queued or playing, so the newest call wins.
     */
    public void speak(String whatToSay, String utteranceId){
		
    	this.whatToSay = whatToSay;
		
		//speak straight away
		int currentApiVersion = android.os.Build.VERSION.SDK_INT;
		// From Lollipop on, the utterance id goes to the engine so the progress listener can
		// report it; the older overload is given no id.
		if (currentApiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP){
			tts.speak(whatToSay, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
		} 
		else{
			tts.speak(whatToSay, TextToSpeech.QUEUE_FLUSH, null);
		}
	}
    
    public void Shutdown(){
		// After this, setPitch and setSpeechRate do nothing, setLocale reports 0 and
		// getAvailableLocale reports "" until getTTSInstance builds a new engine and it inits.
		hasInit = false;
		if (tts != null) {
			tts.stop();
			tts.shutdown();
			tts = null;
		}
	}
    
    BroadcastReceiver ttsBroadcastReceiver = new  BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)){
				getTTSInstance();
			}
		}
    	
    };
	
	//implement UtteranceProgressListener
	UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {
		@Override
		public void onDone(String utteranceId) {
			// Forwards the id that was passed to speak. onError and onStart below follow the same
			// pattern: they forward only when a listener is set, and they log either way.
			if(ttsCallback != null){
				ttsCallback.onDoneSpeech(utteranceId);
			}
			Log.d(TextToSpeechController.TAG,"onDone ( utteranceId :"+utteranceId+" ) ");
		}

		@Override
		public void onError(String utteranceId) {
			if(ttsCallback != null){
				ttsCallback.onErrorSpeech(utteranceId);
			}
			Log.d(TextToSpeechController.TAG,"onError ( utteranceId :"+utteranceId+" ) ");
		}

		@Override
		public void onStart(String utteranceId) {
			if(ttsCallback != null){
				ttsCallback.onStartSpeech(utteranceId);
			}
			Log.d(TextToSpeechController.TAG,"onStart ( utteranceId :"+utteranceId+" ) ");
		}
	};
	
	public void setPitch(float pitch){
		if(tts != null){
			// Clamped to at most 2, and any negative value becomes 0.1 while exactly 0 passes
			// through: 3.5 gives 2, -1 gives 0.1.
			if(pitch > 2f){
				pitch = 2f;
			}
			if(pitch < 0f){
				pitch = 0.1f;
			}
			tts.setPitch(pitch);
			Log.d(TextToSpeechController.TAG,"setPitch ( pitch :"+pitch+" ) ");
		}
	}

	public void setSpeechRate(float speechRate){
		if(tts != null){
			// Same clamp as setPitch: 2.5 becomes 2, -0.5 becomes 0.1.
			if(speechRate > 2f){
				speechRate = 2f;
			}
			if(speechRate < 0f){
				speechRate = 0.1f;
			}
			tts.setSpeechRate(speechRate);
			Log.d(TextToSpeechController.TAG,"setSpeechRate ( speechRate :"+speechRate+" ) ");
		}
	}

	public void getAvailableLocale(){
		if(hasInit == true){
			// The first successful listing is cached in localeCountry and replayed by later calls.
			// If no locale is country-available, localeCountry stays null, the listener receives
			// null, and the next call scans again.
			if(localeCountry == null){
				Locale locs[] = Locale.getAvailableLocales();
				localeList.clear();
				// Only LANG_COUNTRY_AVAILABLE counts, so locales available at language level alone
				// are skipped. Country codes are joined with commas in scan order; for example, US
				// then GB gives "US,GB". A country shared by several available locales appears
				// once per locale.
				for (Locale loc : locs) {
					int res = tts.isLanguageAvailable(loc);
					if (res == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
						Log.e("TTS", "available locale country: " +  loc.getCountry() + " name: " + loc.getDisplayName() + " lang: " + loc.getLanguage());
						localeList.add(loc);
						
						if(localeCountry == null){
							localeCountry = loc.getCountry();
						}else{
							localeCountry = localeCountry + ',' + loc.getCountry(); 
						}
					}
				}
				
				if(ttsCallback != null){
					ttsCallback.onGetLocaleCountry(localeCountry);
				}
			}else{
				if(ttsCallback != null){
					ttsCallback.onGetLocaleCountry(localeCountry);
				}
			}
		}
		else{
			if(ttsCallback != null){
				ttsCallback.onGetLocaleCountry("");
			}
		}
	}

	/**
	 * Matches against the list built by getAvailableLocale, so that method must run first. If no
	 * entry matches, setLanguage is not called and the listener gets 0.
	 */
	public void setLocaleByCountry(String localeCountry){
		if(tts != null){
			// Only the first list entry whose country equals the argument is tried, even when
			// several locales share that country.
			int result = TextToSpeech.LANG_NOT_SUPPORTED;
			int len = localeList.size();
			
			for(int i = 0;i < len;i++){
				Locale loc = localeList.get(i);
				if(loc.getCountry().equals(localeCountry)){
					result = tts.setLanguage(loc);
					break;
				}
			}
			
			// Any other result code, such as LANG_AVAILABLE, counts as success and reports 1.
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				if(ttsCallback != null){
					ttsCallback.onSetLocale(0);
				}
				Log.e("TTS", "This Language is not supported");
			}else{
				if(ttsCallback != null){
					ttsCallback.onSetLocale(1);
				}
			}
		}else{
			if(ttsCallback != null){
				ttsCallback.onSetLocale(0);
			}
		}
	}
	
	public void setLocale(int val){
		if(tts != null){
			int result = 0;
			
			// Values 0 through 20 pick fixed Locale constants; anything else, including negatives,
			// falls back to Locale.US, the same as case 0.
			switch(val) {
			case 0:
				result = tts.setLanguage(Locale.US);
			    break;
			case 1:
				result = tts.setLanguage(Locale.UK);
			    break;
			case 2:
				result = tts.setLanguage(Locale.CANADA);
			    break;
			case 3:
				result = tts.setLanguage(Locale.CANADA_FRENCH);
			    break;
			case 4:
				result = tts.setLanguage(Locale.CHINA);
			    break;
			case 5:
				result = tts.setLanguage(Locale.CHINESE);
			    break;
			case 6:
				result = tts.setLanguage(Locale.ENGLISH);
			    break;
			case 7:
				result = tts.setLanguage(Locale.FRANCE);
			    break;
			case 8:
				result = tts.setLanguage(Locale.GERMAN);
			    break;
			case 9:
				result = tts.setLanguage(Locale.GERMANY);
			    break;
			case 10:
				result = tts.setLanguage(Locale.ITALIAN);
			    break;
			case 11:
				result = tts.setLanguage(Locale.ITALY);
			    break;
			case 12:
				result = tts.setLanguage(Locale.JAPAN);
			    break;
			case 13:
				result = tts.setLanguage(Locale.JAPANESE);
			    break;
			case 14:
				result = tts.setLanguage(Locale.KOREA);
			    break;
			case 15:
				result = tts.setLanguage(Locale.KOREAN);
			    break;
			case 16:
				result = tts.setLanguage(Locale.PRC);
			    break;
			case 17:
				result = tts.setLanguage(Locale.ROOT);
			    break;
			case 18:
				result = tts.setLanguage(Locale.SIMPLIFIED_CHINESE);
			    break;
			case 19:
				result = tts.setLanguage(Locale.TAIWAN);
			    break;
			case 20:
				result = tts.setLanguage(Locale.TRADITIONAL_CHINESE);
			    break;
			default:
				result = tts.setLanguage(Locale.US);
				break;
			}
			
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				if(ttsCallback != null){
					ttsCallback.onSetLocale(0);
				}
				Log.e("TTS", "This Language is not supported");
			}else{
				if(ttsCallback != null){
					ttsCallback.onSetLocale(1);
				}
			}
		}else{
			if(ttsCallback != null){
				ttsCallback.onSetLocale(0);
			}
		}
	}
}
