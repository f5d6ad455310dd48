/*
 * Checks the speech bridge under Robolectric. Each test starts the plugin, which asks the game for
 * the voice data check. The test answers that request itself, then drives the shadow engine by
 * hand: it calls onInit, speaks and reads the engine's parameters, while every listener callback
 * is recorded in calls as a short line.
 */
package com.lorvimex.androidplugin.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechPluginTest {
	private final List<String> calls = new ArrayList<String>();
	private Activity game;
	private IntentForResult dataCheck;

	@Before
	public void initPlugin() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;
		new TextToSpeechPlugin();
		TextToSpeechPlugin.init();
		ShadowLooper.idleMainLooper();
		TextToSpeechPlugin.setTextToSpeechCallbackListener(new TTSCallback() {
			public void Init(int val) {
				calls.add("Init " + val);
			}

			public void onStartSpeech(String utteranceId) {
				calls.add("start " + utteranceId);
			}

			public void onDoneSpeech(String utteranceId) {
				calls.add("done " + utteranceId);
			}

			public void onErrorSpeech(String utteranceId) {
				calls.add("error " + utteranceId);
			}

			public void onGetLocaleCountry(String localeCountry) {
				calls.add("countries " + localeCountry);
			}

			public void onSetLocale(int val) {
				calls.add("locale " + val);
			}
		});
		// init must have started the voice data check; its answer decides whether an engine is
		// made.
		dataCheck = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, dataCheck.intent.getAction());
	}

	private TextToSpeech passDataCheck() {
		// A passing check makes the plugin create the engine, returned here as the shadow's last
		// instance.
		shadowOf(game).receiveResult(dataCheck.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		return ShadowTextToSpeech.getLastTextToSpeechInstance();
	}

	private String lastCall() {
		return calls.get(calls.size() - 1);
	}

	@Test
	public void initReportsWhetherTheEngineStarted() {
		TextToSpeech tts = passDataCheck();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Arrays.asList("Init 1"), calls);
		// Init reports each onInit outcome, 1 for SUCCESS and 0 for ERROR, every time it is
		// called.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.ERROR);
		assertEquals(Arrays.asList("Init 1", "Init 0"), calls);
	}

	@Test
	public void failingDataCheckAsksForInstallAndTheInstallBroadcastCreatesTheEngine() {
		shadowOf(game).receiveResult(dataCheck.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, new Intent());
		// A failing check sends the user to install voice data and creates no engine yet.
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(game).getNextStartedActivity().getAction());
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

		// While unregistered, the plugin ignores the install broadcast. Once registered again, the
		// same broadcast makes the engine with the game as its context.
		TextToSpeechPlugin.unregisterBroadcastEvent();
		game.sendBroadcast(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
		ShadowLooper.idleMainLooper();
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

		TextToSpeechPlugin.registerBroadcastEvent();
		game.sendBroadcast(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
		ShadowLooper.idleMainLooper();
		assertEquals(game, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getContext());
	}

	@Test
	public void speakClampsPitchAndRateAndShutsDown() {
		TextToSpeech tts = passDataCheck();
		TextToSpeechPlugin.speakOut("Welcome back", "greeting");
		ShadowLooper.idleMainLooper();
		assertEquals("Welcome back", shadowOf(tts).getLastSpokenText());
		// Speaking reports start and then done, with the utterance id, once the looper drains.
		assertEquals(Arrays.asList("start greeting", "done greeting"), calls);

		// The engine's parameter bundle is read by reflection to see what the setters stored.
		Bundle params = ReflectionHelpers.getField(tts, "mParams");
		TextToSpeechPlugin.setPitch(3.5f);
		TextToSpeechPlugin.setSpeechRate(-1f);
		// Pitch 3.5 is capped at 200 and rate -1 is raised to 10, while 1.5 is kept as 150: values
		// are stored times 100 within those limits.
		assertEquals(200, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
		assertEquals(10, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
		TextToSpeechPlugin.setPitch(1.5f);
		assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

		TextToSpeechPlugin.shutDownTextToSpeechService();
		assertTrue(shadowOf(tts).isShutdown());
		// After shutdown, setLocale reports 0.
		TextToSpeechPlugin.setLocale(0);
		assertEquals("locale 0", lastCall());
	}

	@Test
	public void localesListedAndSetOnlyWhenAvailable() {
		ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "US", "voice"));
		ShadowTextToSpeech.addLanguageAvailability(new Locale("de", "DE", "voice"));
		TextToSpeech tts = passDataCheck();
		TextToSpeechPlugin.getAvailableLocale();
		// Before onInit, the country list is empty even with voices available.
		assertEquals("countries ", lastCall());

		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		TextToSpeechPlugin.getAvailableLocale();
		String countries = lastCall().substring("countries ".length());
		// The countries are compared as sets, since their order is not fixed.
		assertEquals(new HashSet<String>(Arrays.asList("US", "DE")), new HashSet<String>(Arrays.asList(countries.split(","))));

		// Index 0 here picks Locale.US and reports 1; index 7 lies past the two locales and
		// reports 0.
		TextToSpeechPlugin.setLocale(0);
		assertEquals("locale 1", lastCall());
		assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());
		TextToSpeechPlugin.setLocale(7);
		assertEquals("locale 0", lastCall());
		// By country, DE is found and set; FR is not, and reports 0.
		TextToSpeechPlugin.setLocaleByCountry("DE");
		assertEquals("locale 1", lastCall());
		assertEquals("DE", shadowOf(tts).getCurrentLanguage().getCountry());
		TextToSpeechPlugin.setLocaleByCountry("FR");
		assertEquals("locale 0", lastCall());
	}
}
