// Stand-in for the Unity host's UnityPlayer: only the activity that the plug-ins are handed.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	public static Activity currentActivity;
}
