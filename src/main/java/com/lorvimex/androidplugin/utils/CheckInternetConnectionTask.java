/*
 * Runs one blocking reachability check. The request goes out on a new thread while the caller
 * waits on its FutureTask, so the listener has its answer before execute returns.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Probes a URL with an HTTP request on a worker thread. execute waits for the answer and tells
 * the listener before it returns: reachable when the URL answers 200.
 */
public class CheckInternetConnectionTask {

	private IFinishCheckInternet listener;

	/**
	 * The activity is Utils' own; the probe needs no context.
	 */
	public CheckInternetConnectionTask(Activity activity, IFinishCheckInternet listener) {
		this.listener = listener;
	}

	public void execute(final String url) {
		FutureTask<Boolean> probe = new FutureTask<Boolean>(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				HttpURLConnection urlc = (HttpURLConnection) new URL(url).openConnection();
				urlc.setRequestProperty("User-Agent", "Test");
				urlc.setRequestProperty("Connection", "close");
				// Connect and read each time out after 1.5 s, so a silent host holds the caller
				// about 1.5 s per step.
				urlc.setConnectTimeout(1500);
				urlc.setReadTimeout(1500);
				try {
					return urlc.getResponseCode() == HttpURLConnection.HTTP_OK;
				} finally {
					urlc.disconnect();
				}
			}
		});
		new Thread(probe).start();
		boolean reachable = false;
		try {
			// A bad URL, a timeout or any other failure in the probe ends up here and is reported
			// as unreachable.
			reachable = probe.get();
		} catch (Exception e) {
			Log.d("CheckInternetConnection", "probe of " + url + " failed " + e.toString());
		}
		listener.checkInternetComplete(reachable);
	}
}
