/*
 * Initializes the Parse SDK with the given app id and client key on the Unity activity's
 * application context. It then saves the current installation in the background and subscribes it
 * to one push channel.
 */
package com.lanveno.chronosgate.notification;

import android.content.Context;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.unity3d.player.UnityPlayer;

public class MHParseController 
{
	public static void InitParse(String appId, String clientKey, String channel)
	{
        final Context context = UnityPlayer.currentActivity.getApplicationContext();
		Parse.initialize(context, appId, clientKey);

		ParseInstallation.getCurrentInstallation().saveInBackground();
		ParsePush.subscribeInBackground(channel);
	}
}
