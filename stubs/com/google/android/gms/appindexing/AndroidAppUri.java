package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for Google's App Indexing, which no registry here serves: an
 * android-app://<package>/... URI and the package that it names.
 */
public class AndroidAppUri {
	private final Uri uri;

	private AndroidAppUri(Uri uri) {
		this.uri = uri;
	}

	public static AndroidAppUri newAndroidAppUri(Uri uri) {
		if (!"android-app".equals(uri.getScheme()) || uri.getHost() == null) {
			throw new IllegalArgumentException("not an android-app URI: " + uri);
		}
		return new AndroidAppUri(uri);
	}

	public String getPackageName() {
		return uri.getHost();
	}
}
