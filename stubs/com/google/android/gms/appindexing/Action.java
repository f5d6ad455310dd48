package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for Google's App Indexing, which no registry here serves: an action on a piece of
 * content, named by its app URI.
 */
public class Action {
	public static final String TYPE_VIEW = "http://schema.org/ViewAction";

	final Uri appUri;

	private Action(Uri appUri) {
		this.appUri = appUri;
	}

	/**
	 * Keeps only appUri; the real Action also keeps the type, title and web URL.
	 */
	public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
		return new Action(appUri);
	}
}
