/*
 * Receives the speech engine's events: whether init worked, the start, end or error of each
 * utterance by its id, and the answers to locale queries.
 */
package com.lorvimex.androidplugin.tts;

/**
 * Implemented by the game and handed in through TextToSpeechPlugin.setTextToSpeechCallbackListener.
 */
public interface TTSCallback {
	/**
	 * @param val 1 when the engine initialized, 0 when it failed
	 */
	void Init(int val);

	void onStartSpeech(String utteranceId);

	void onDoneSpeech(String utteranceId);

	void onErrorSpeech(String utteranceId);

	/**
	 * @param localeCountry the available countries joined by commas, "" before init
	 */
	void onGetLocaleCountry(String localeCountry);

	/**
	 * @param val 1 when the locale was set, 0 when it was not
	 */
	void onSetLocale(int val);
}
