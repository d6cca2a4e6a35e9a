/*
 * Checks the notification controller against Android's alarm and notification services as
 * Robolectric models them. It covers registering in each of four forms, saving to shared
 * preferences, scheduling on pause, posting when alarms fire, and cancelling or clearing. Each
 * test starts the stub Unity activity, points the storage singleton at the new application and
 * switches the alarm-clock path off. fireAlarms acts as the system, sending every scheduled
 * PendingIntent and draining the main looper, and storedAfterRestart reinitialises storage so
 * entries are read back from preferences.
 */
package com.lanveno.chronosgate.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MHLocalNotificationControllerTest
{
	/**
	 * An hour ahead, fixed once when the class loads; tests add 1 to 4 ms to keep entries apart in
	 * time and order.
	 */
	private static final long FUTURE = System.currentTimeMillis() + 3600000L;

	private Context context;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager shown;

	@Before
	public void startGame()
	{
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		context = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		// The storage singleton outlives a test: point it at this test's fresh preferences.
		MHLocalNotificationStorage.GetInstance().Init(context);
		// Every test but newApiSetsAlarmClocks expects the RTC_WAKEUP path, so it is switched off
		// here and turned on only inside that test.
		MHLocalNotificationController.SetUseAPI(false);
	}

	private void fireAlarms() throws PendingIntent.CanceledException
	{
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			alarm.operation.send();
			// Idling after each send delivers that broadcast before the next alarm is sent.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private List<String> storedAfterRestart()
	{
		// Init reads the saved list back from preferences, as a restarted app would, so the result
		// reflects what was written and not only what was held in memory.
		MHLocalNotificationStorage.GetInstance().Init(context);
		final List<String> result = new ArrayList<String>();
		for (MHLocalNotification stored : MHLocalNotificationStorage.GetInstance().toArray())
		{
			result.add(stored.toString());
		}
		return result;
	}

	@Test
	public void regNotificationStoresAllFourFormsAndReadsThemBack() throws Exception
	{
		final MHLocalNotification asJson = new MHLocalNotification("t3", "m3", 3, FUTURE + 3);
		final MHLocalNotification asObject = new MHLocalNotification("t4", "m4", 4, FUTURE + 4);
		MHLocalNotificationController.RegNotification(1, "t1", "m1", FUTURE + 1);
		// Date form takes year, month, day, hour, minute and second; its timestamp is checked
		// below.
		MHLocalNotificationController.RegNotification(2, "t2", "m2", 2030, 0, 2, 3, 4, 5);
		MHLocalNotificationController.RegNotification(asJson.toString());
		MHLocalNotificationController.RegNotification(asObject);

		// The list is stored under MH_NOTIFICATION_ALARM in preferences named after the package,
		// as a JSON array with one element per registration.
		final String saved = context.getSharedPreferences(context.getPackageName(), 0).getString("MH_NOTIFICATION_ALARM", "");
		assertEquals(4, new JSONArray(saved).length());

		final List<String> reloaded = storedAfterRestart();
		// Reloaded entries keep registration order; index 1 is the dated entry, checked on its own
		// because its time comes from a Calendar.
		assertEquals(new MHLocalNotification("t1", "m1", 1, FUTURE + 1).toString(), reloaded.get(0));
		assertEquals(asJson.toString(), reloaded.get(2));
		assertEquals(asObject.toString(), reloaded.get(3));
		// Month 0 is January.
		final MHLocalNotification dated = MHLocalNotificationStorage.GetInstance().toArray().get(1);
		final Calendar expected = Calendar.getInstance();
		expected.set(2030, Calendar.JANUARY, 2, 3, 4, 5);
		// Calendar.set leaves the milliseconds from getInstance() in place, so both sides are cut
		// to whole seconds before comparing.
		assertEquals(expected.getTimeInMillis() / 1000, dated.GetTimeStamp() / 1000);
		assertEquals("m2", dated.GetMessage());
	}

	@Test
	public void badJsonLeavesFieldsUnsetInsteadOfThrowing()
	{
		// The JSON holds only a title, so message, id and timestamp are expected to stay null, 0
		// and 0 without an exception.
		final MHLocalNotification partial = new MHLocalNotification("{\"MH_LOCALNOTIFICATION_JSON_TITLE\":\"t\"}");
		assertNull(partial.GetMessage());
		assertEquals(0, partial.GetNotificationID());
		assertEquals(0L, partial.GetTimeStamp());
	}

	@Test
	public void onPauseSetsRtcWakeupAlarmsForFutureNotificationsOnly()
	{
		MHLocalNotificationController.RegNotification(1, "t", "future", FUTURE);
		// One second in the past, so OnPause is expected to set no alarm for it.
		MHLocalNotificationController.RegNotification(2, "t", "past", System.currentTimeMillis() - 1000);
		MHLocalNotificationController.OnPause();

		assertEquals(1, alarms.getScheduledAlarms().size());
		final ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The trigger is the registered timestamp unchanged, and the type is RTC_WAKEUP with no
		// alarm-clock info.
		assertEquals(FUTURE, alarm.triggerAtTime);
		assertNull(alarm.getAlarmClockInfo());
	}

	@Test
	public void newApiSetsAlarmClocks()
	{
		MHLocalNotificationController.SetUseAPI(true);
		MHLocalNotificationController.RegNotification(1, "t", "m", FUTURE);
		MHLocalNotificationController.OnPause();

		assertEquals(FUTURE, alarms.getScheduledAlarms().get(0).getAlarmClockInfo().getTriggerTime());
	}

	@Test
	public void firedAlarmPostsNotificationThatOpensTheGame() throws Exception
	{
		MHLocalNotificationController.RegNotification(7, "Energy", "Energy is full", FUTURE);
		MHLocalNotificationController.OnPause();
		fireAlarms();

		final Notification posted = shown.getNotification(7);
		assertEquals("Energy", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Energy is full", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The app_icon drawable is looked up by name; a nonzero id proves it exists, and the
		// posted small icon must be that resource.
		final int icon = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());
		assertNotEquals(0, icon);
		assertEquals(icon, posted.getSmallIcon().getResId());
		final Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerActivity.class.getName(), opens.getComponent().getClassName());
		// The tap intent must open UnityPlayerActivity with the string extra View set to "100".
		assertEquals("100", opens.getStringExtra("View"));
	}

	@Test
	public void emptyOrMissingMessagePostsNothing() throws Exception
	{
		MHLocalNotificationController.RegNotification(1, "t", "", FUTURE);
		MHLocalNotificationController.RegNotification(2, "t", null, FUTURE);
		MHLocalNotificationController.OnPause();
		fireAlarms();

		// Both alarms are still set, yet firing them posts nothing when the message is empty or
		// null.
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals(0, shown.size());
	}

	@Test
	public void cancelNotificationRemovesOnlyThatId() throws Exception
	{
		MHLocalNotificationController.RegNotification(1, "t", "first", FUTURE);
		// The same id registered twice: after the cancel neither entry is left, so cancelling goes
		// by id rather than by single entry.
		MHLocalNotificationController.RegNotification(1, "t", "again", FUTURE + 1);
		MHLocalNotificationController.RegNotification(2, "t", "other", FUTURE + 2);
		MHLocalNotificationController.OnPause();
		fireAlarms();

		MHLocalNotificationController.CancelNotification(1);

		// Only id 2 survives, in the posted notifications, the alarms and the reloaded storage.
		assertEquals(1, shown.size());
		assertEquals(2, shown.getActiveNotifications()[0].getId());
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(FUTURE + 2, alarms.getScheduledAlarms().get(0).triggerAtTime);
		final List<String> left = storedAfterRestart();
		assertEquals(1, left.size());
		assertEquals(new MHLocalNotification("t", "other", 2, FUTURE + 2).toString(), left.get(0));
	}

	@Test
	public void clearNotificationsAndOnResumeEmptyEverything() throws Exception
	{
		// The same scenario runs once for ClearNotifications and once for OnResume; the first
		// round must leave everything empty, so the second starts clean.
		final Runnable[] clears = {MHLocalNotificationController::ClearNotifications, MHLocalNotificationController::OnResume};
		for (Runnable clear : clears)
		{
			MHLocalNotificationController.RegNotification(1, "t", "m1", FUTURE);
			MHLocalNotificationController.RegNotification(2, "t", "m2", FUTURE + 1);
			MHLocalNotificationController.OnPause();
			fireAlarms();

			clear.run();

			assertEquals(0, shown.size());
			assertEquals(0, alarms.getScheduledAlarms().size());
			assertEquals(0, storedAfterRestart().size());
		}
	}
}
