package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player class, which is not rebuilt here. It holds only what the
 * plug-in reads: the game's current activity, which the game (or the example and tests) sets.
 */
public class UnityPlayer {
	public static Activity currentActivity;
}
