/*
 * Starts Parse against a local Parse Server and polls that server's REST API until the saved
 * installation lists the requested channel.
 */
package com.lanveno.chronosgate.notification;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseInstallation;
import com.unity3d.player.UnityPlayerActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Needs the local Parse Server that server/start brings up.
 */
@RunWith(RobolectricTestRunner.class)
public class MHParseControllerTest
{
	private static String installationOnServer(final String objectId) throws Exception
	{
		// Reads the installation with the master key; any response other than 200 gives an empty
		// string, so the caller keeps polling.
		final HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/classes/_Installation/" + objectId).openConnection();
		connection.setRequestProperty("X-Parse-Application-Id", "chronosgate");
		connection.setRequestProperty("X-Parse-Master-Key", "chronosgate-master");
		try (InputStream in = connection.getResponseCode() == 200 ? connection.getInputStream() : null)
		{
			// The \A delimiter makes Scanner return the whole response body as a single token.
			return in == null ? "" : new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Test
	public void initParseSavesInstallationSubscribedToChannel() throws Exception
	{
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		MHParseController.InitParse("chronosgate", "any-client-key", "testchannel");

		final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		String saved = "";
		// Up to 100 tries 100 ms apart, about ten seconds, idling the main looper so Parse
		// callbacks run; the object id stays null until the first save completes.
		for (int i = 0; i < 100 && !saved.contains("\"testchannel\""); ++i)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
			saved = installation.getObjectId() == null ? "" : installationOnServer(installation.getObjectId());
		}
		// The saved body is the failure message, so a failed run shows what the server holds.
		assertTrue(saved, saved.contains("\"channels\":[\"testchannel\"]"));
	}
}
