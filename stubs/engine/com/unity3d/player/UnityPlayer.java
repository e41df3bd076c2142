/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not to be had here): it holds only the
 * activity that the game runs in, as the engine sets it.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

	public static Activity currentActivity;
}
