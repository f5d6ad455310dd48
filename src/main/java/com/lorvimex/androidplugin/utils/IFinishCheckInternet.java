/*
 * Gets one answer: true when the probed URL returned 200, else false.
 */
package com.lorvimex.androidplugin.utils;

/**
 * Told by CheckInternetConnectionTask whether the probed URL answered.
 */
public interface IFinishCheckInternet {
	void checkInternetComplete(boolean val);
}
