package com.google.android.gms.appindexing;

/**
 * Stand-in for Google's App Indexing, which no registry here serves: the API's name for
 * GoogleApiClient.Builder.addApi, and the one service that records views.
 */
public final class AppIndex {
	/**
	 * A String here; the real AppIndex.API is an Api object.
	 */
	public static final Object API = "AppIndex.API";
	public static final AppIndexApi AppIndexApi = new AppIndexApi();
}
