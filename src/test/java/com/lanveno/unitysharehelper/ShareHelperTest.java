/*
 * Checks that both share methods start an ACTION_SEND pinned to the Facebook package and return
 * true only when a Facebook app resolves for that MIME type. Each test starts a new stub Unity
 * activity, and install fakes an installed app by registering one share activity for both text and
 * JPEG.
 */
package com.lanveno.unitysharehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest
{
	private static final String IMAGE = "file:///sdcard/shot.jpg";

	private Activity activity;

	@Before
	public void startGame()
	{
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	private void install(final String packageName)
	{
		// Registered for both types so either share method can resolve the package.
		for (String type : new String[] {"text/plain", "image/jpeg"})
		{
			final ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = packageName;
			info.activityInfo.name = packageName + ".Share";
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), info);
		}
	}

	@Test
	public void shareLinkStartsSendPinnedToFacebook()
	{
		// Another app is registered first, so the test shows the Facebook package is picked over
		// another matching app.
		install("com.other.app");
		install("com.facebook.katana");
		assertTrue(ShareHelper.ShareLink(activity, "Join me"));

		// Takes the intent the share call started; the test fails with a NullPointerException if
		// none was started.
		final Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, started.getAction());
		assertEquals("text/plain", started.getType());
		assertEquals("com.facebook.katana", started.getPackage());
		assertEquals("Join me", started.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareJpgStartsSendPinnedToFacebook()
	{
		install("com.facebook.katana");
		assertTrue(ShareHelper.ShareJpg(activity, IMAGE, "Subject", "Snippet", "item"));

		final Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, started.getAction());
		assertEquals("image/jpeg", started.getType());
		assertEquals("com.facebook.katana", started.getPackage());
		// The image path is passed as a string but expected as a parsed Uri in EXTRA_STREAM;
		// subject and snippet go to EXTRA_SUBJECT and EXTRA_TEXT, and the last argument is not
		// checked.
		assertEquals(Uri.parse(IMAGE), started.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Subject", started.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Snippet", started.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withoutFacebookBothReturnFalseAndStartNothing()
	{
		// Tried with no apps and then with a non-Facebook app; the null check below covers all
		// three calls, since none should have started an activity.
		assertFalse(ShareHelper.ShareLink(activity, "Join me"));
		install("com.other.app");
		assertFalse(ShareHelper.ShareLink(activity, "Join me"));
		assertFalse(ShareHelper.ShareJpg(activity, IMAGE, "Subject", "Snippet", "item"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
