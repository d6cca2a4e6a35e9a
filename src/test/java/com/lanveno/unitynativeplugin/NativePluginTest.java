/*
 * Tests NativePlugin's two static calls against fake running processes and a fake hardware name.
 */
package com.lanveno.unitynativeplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class NativePluginTest
{
	private static void runningProcesses(final String... names)
	{
		final RunningAppProcessInfo[] processes = new RunningAppProcessInfo[names.length];
		for (int i = 0; i < names.length; ++i)
		{
			// Pids are the index plus one, so the first process gets 1.
			processes[i] = new RunningAppProcessInfo(names[i], i + 1, null);
		}
		final Context context = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(processes));
	}

	@Test
	public void getAppListJoinsProcessNamesAndKeepsEarlierOnes()
	{
		new NativePlugin(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get());
		runningProcesses("com.example.a", "com.example.b");
		// Each name is followed by '|'; the second call shows earlier names are kept and only new
		// ones appended, so "a" is not repeated and "b" stays after it stopped running.
		assertEquals("com.example.a|com.example.b|", NativePlugin.GetAppList());

		runningProcesses("com.example.c", "com.example.a");
		assertEquals("com.example.a|com.example.b|com.example.c|", NativePlugin.GetAppList());
	}

	@Test
	public void checkEmulatorReturnsTheHardwareName()
	{
		ShadowBuild.setHardware("goldfish");
		// The expected result is the hardware name itself rather than a yes or no.
		assertEquals("goldfish", NativePlugin.CheckEmulator());
	}
}
