package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services, which no registry here serves: success, or failure and why.
 */
public class Status {
	private final boolean success;
	private final String message;

	/**
	 * The real Status is built from a status code, not a flag.
	 */
	public Status(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	@Override
	public String toString() {
		return "Status{" + (success ? "SUCCESS" : message) + "}";
	}
}
