package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services, which no registry here serves: receives a call's result.
 */
public interface ResultCallback<R> {
	void onResult(R result);
}
