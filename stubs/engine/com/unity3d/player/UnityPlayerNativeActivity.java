/*
 * Stand-in for the Unity engine's UnityPlayerNativeActivity: a plain activity that, like the
 * engine, makes itself UnityPlayer.currentActivity when it is created. It runs no player.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
