package com.google.android.gms.appindexing;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google's App Indexing service, which no registry here serves: it records the views
 * that are started on a connected client, by app URI, until they end.
 */
public class AppIndexApi {
	/**
	 * Views are held only in this set; the real service reports them to Google.
	 */
	private final Set<Uri> views = new HashSet<Uri>();

	public PendingResult<Status> start(GoogleApiClient client, Action action) {
		if (!client.isConnected()) {
			return new PendingResult<Status>(new Status(false, "GoogleApiClient is not connected"));
		}
		views.add(action.appUri);
		return new PendingResult<Status>(new Status(true, null));
	}

	public PendingResult<Status> end(GoogleApiClient client, Action action) {
		if (!client.isConnected()) {
			return new PendingResult<Status>(new Status(false, "GoogleApiClient is not connected"));
		}
		if (!views.remove(action.appUri)) {
			return new PendingResult<Status>(new Status(false, "no view was started for " + action.appUri));
		}
		return new PendingResult<Status>(new Status(true, null));
	}
}
