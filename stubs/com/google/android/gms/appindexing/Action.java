package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for Google's App Indexing, which no registry here serves: an action on a piece of
 * content, named by its app URI.
 */
public class Action {
	public static final String TYPE_VIEW = "http://schema.org/ViewAction";

	final String type;
	final String title;
	final Uri webUrl;
	final Uri appUri;

	private Action(String type, String title, Uri webUrl, Uri appUri) {
		this.type = type;
		this.title = title;
		this.webUrl = webUrl;
		this.appUri = appUri;
	}

	public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
		return new Action(type, title, webUrl, appUri);
	}

	public static Action newAction(String type, String title, Uri appUri) {
		return new Action(type, title, null, appUri);
	}
}
