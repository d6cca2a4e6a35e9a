/*
 * Drives the plug-ins under Robolectric in the order a game would. It launches the host activity,
 * registers local notifications read from a property, and pauses so alarms are set. It then fires
 * those alarms in trigger order, prints what was posted, and cancels and resumes. After that it
 * fakes running processes, and optionally a hardware name, for NativePlugin, and registers fake
 * Facebook share targets for ShareHelper. Last it starts Parse and polls until the installation
 * has an object id and channels. Most inputs come through property, so a -Dname=value option
 * replaces each default, and printState reports storage, alarms and shown notifications after each
 * lifecycle step.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.lanveno.chronosgate.notification.MHLocalNotification;
import com.lanveno.chronosgate.notification.MHLocalNotificationController;
import com.lanveno.chronosgate.notification.MHLocalNotificationStorage;
import com.lanveno.chronosgate.notification.MHParseController;
import com.lanveno.unitynativeplugin.NativePlugin;
import com.lanveno.unitysharehelper.ShareHelper;
import com.parse.ParseInstallation;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBuild;

/**
 * Plays the Unity game's part: starts the host activity, then calls the plug-ins' statics as the
 * game's C# scripts would. Run with: mvn -q test -Dtest=UnityHostExample (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	/**
	 * Gives the system property, or fallback when it is unset; the hardware option below is the
	 * only input read without a default.
	 */
	private static String property(final String name, final String fallback)
	{
		return System.getProperty(name, fallback);
	}

	@Test
	public void run() throws Exception
	{
		// setup() runs the activity through create, start and resume; onCreate of the Unity
		// activity sets UnityPlayer.currentActivity, which is where the next line reads it.
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		final Activity activity = UnityPlayer.currentActivity;
		final Application app = RuntimeEnvironment.getApplication();

		// The controller tests show that with this on, alarms are set as alarm clocks rather than
		// plain RTC_WAKEUP alarms.
		MHLocalNotificationController.SetUseAPI(true);
		// Entries are separated by ';' and fields by '|': id, title, message, delay in seconds;
		// the default sets id 1 five seconds out and id 2 ten seconds out.
		final String notifications = property("notifications",
				"1|Energy full|Your energy is full again|5;2|Daily gift|Your daily gift is waiting|10");
		int firstId = 0;
		for (String entry : notifications.split(";"))
		{
			// split takes a regex, so the pipe is escaped; an entry with fewer than four fields
			// throws ArrayIndexOutOfBoundsException, and a non-numeric id or delay throws
			// NumberFormatException.
			final String[] f = entry.split("\\|");
			final int id = Integer.parseInt(f[0].trim());
			// Remembers the first nonzero id for the cancel below: "0|..;3|.." leaves firstId at 0
			// after the first entry, so 3 is cancelled.
			firstId = firstId == 0 ? id : firstId;
			// The delay becomes milliseconds from now, so "5" gives the current time plus 5000.
			MHLocalNotificationController.RegNotification(id, f[1], f[2], System.currentTimeMillis() + 1000L * Long.parseLong(f[3].trim()));
		}
		MHLocalNotificationController.OnPause();
		printState("RegNotification+OnPause", app);

		// Sorted earliest trigger first so notifications post in the order they would fire; the
		// sort runs on a new list.
		final List<ScheduledAlarm> alarms = new ArrayList<>(alarmsOf(app));
		alarms.sort(Comparator.comparingLong(alarm -> alarm.triggerAtTime));
		for (ScheduledAlarm alarm : alarms)
		{
			alarm.operation.send();
			// Sending the PendingIntent queues a broadcast; idling the main looper delivers it so
			// the receiver can post its notification before the next alarm fires.
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (StatusBarNotification shown : shownOf(app))
		{
			final Notification n = shown.getNotification();
			System.out.println("Scheduler: posted id=" + shown.getId() + " title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}

		// The controller test expects only this id's notification, alarm and stored entry to go,
		// leaving the others.
		MHLocalNotificationController.CancelNotification(firstId);
		printState("CancelNotification(" + firstId + ")", app);
		MHLocalNotificationController.OnResume();
		printState("OnResume", app);

		// Each fake process gets a pid equal to its position plus one, starting at 1.
		final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
		for (String name : property("processes", "com.lanveno.chronosgate,com.android.systemui").split(","))
		{
			processes.add(new ActivityManager.RunningAppProcessInfo(name.trim(), processes.size() + 1, null));
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
		if (System.getProperty("hardware") != null)
		{
			ShadowBuild.setHardware(System.getProperty("hardware"));
		}
		// The plug-in is constructed with the activity before its static methods are called, the
		// same order NativePluginTest uses.
		new NativePlugin(activity);
		System.out.println("GetAppList: " + NativePlugin.GetAppList());
		System.out.println("CheckEmulator: " + NativePlugin.CheckEmulator());

		// With -Dfacebook=false no target is registered, and ShareHelperTest expects both share
		// calls then to return false and start nothing.
		if (Boolean.parseBoolean(property("facebook", "true")))
		{
			for (String type : new String[] {"text/plain", "image/jpeg"})
			{
				final ResolveInfo info = new ResolveInfo();
				info.activityInfo = new ActivityInfo();
				info.activityInfo.packageName = "com.facebook.katana";
				info.activityInfo.name = "com.facebook.katana.Share";
				shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), info);
			}
		}
		final String text = property("share.text", "Join me in the game");
		// Concatenation runs left to right, so ShareLink starts its activity before started()
		// takes it off the shadow's queue.
		System.out.println("ShareLink: " + ShareHelper.ShareLink(activity, text) + " started " + started(activity));
		System.out.println("ShareJpg: " + ShareHelper.ShareJpg(activity, property("share.image", "file:///sdcard/share.jpg"),
				text, property("share.snippet", "My new item"), "item") + " started " + started(activity));

		final String channel = property("parse.channel", "news");
		MHParseController.InitParse(property("parse.appId", "chronosgate"), property("parse.clientKey", "client-key"), channel);
		final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		// Up to 150 tries 100 ms apart, about fifteen seconds, idling the main looper each time so
		// Parse callbacks can run; it stops early once objectId and channels are both set, and
		// otherwise prints whatever is set by then.
		for (int i = 0; i < 150 && (installation.getObjectId() == null || installation.getList("channels") == null); ++i)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		System.out.println("InitParse: objectId=" + installation.getObjectId() + " channels=" + installation.getList("channels"));
	}

	private static List<ScheduledAlarm> alarmsOf(final Context context)
	{
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private static StatusBarNotification[] shownOf(final Context context)
	{
		return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
	}

	private static String started(final Activity activity)
	{
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		// Gives "nothing" when no activity was started since the last call; otherwise the intent
		// followed by its extras.
		return intent == null ? "nothing" : intent + " " + intent.getExtras();
	}

	private static void printState(final String job, final Context context)
	{
		// Storage comes from the notification singleton, while alarms and posted notifications
		// come from the system services.
		final List<MHLocalNotification> stored = MHLocalNotificationStorage.GetInstance().toArray();
		final List<ScheduledAlarm> alarms = alarmsOf(context);
		final StatusBarNotification[] shown = shownOf(context);
		System.out.println(job + ": " + stored.size() + " stored, " + alarms.size() + " alarms, " + shown.length + " shown");
		for (MHLocalNotification notification : stored)
		{
			System.out.println(job + ": stored " + notification);
		}
		for (ScheduledAlarm alarm : alarms)
		{
			// Any alarm without alarm-clock info is labelled RTC_WAKEUP; the alarm's type field is
			// not read.
			System.out.println(job + ": alarm at " + alarm.triggerAtTime + (alarm.getAlarmClockInfo() != null ? " (alarm clock)" : " (RTC_WAKEUP)"));
		}
		for (StatusBarNotification notification : shown)
		{
			System.out.println(job + ": shown id=" + notification.getId());
		}
	}
}
