/*
 * Offers static entry points called through UnityPlayer to schedule, cancel and clear local
 * notifications. Registering only adds to persistent storage. Alarms are set when OnPause calls
 * RegAlarm. OnResume then cancels every alarm, removes every shown notification and empties
 * storage, so anything not yet fired has to be registered again after each resume. Storage is
 * initialized on first use with the current activity's application context.
 */
package com.lanveno.chronosgate.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class MHLocalNotificationController
{
	/**
	 * Read each time a register is created, so SetUseAPI affects later calls only.
	 */
	private static boolean USE_NEW_API = false;
	
	
	public static void SetUseAPI(final boolean isUseNew)
	{
		USE_NEW_API = isUseNew;
	}
	
	
	/**
	 * The ticks value is stored as is as the trigger time in epoch milliseconds.
	 */
	public static void RegNotification(final int notificationId, final String title, 
										final String message, final long ticks)
	{
		RegNotification(new MHLocalNotification(title, message, notificationId, ticks));
	}


	public static void RegNotification(final int notificationId, final String title, 
			                           final String message, final int year, final int month, 
			                           final int day, final int hour, final int minute, final int second)
	{
		RegNotification(new MHLocalNotification(title, message, notificationId, year, month, day, hour, minute, second));
	}
	

	public static void RegNotification(final String json)
	{
		RegNotification(new MHLocalNotification(json));
	}

	
	/**
	 * Only persists the entry. No alarm exists until OnPause.
	 */
	public static void RegNotification(final MHLocalNotification notification)
	{
		final MHLocalNotificationStorage storedNotifications = MHLocalNotificationStorage.GetInstance();
		
		if (!storedNotifications.IsInited())
		{
			storedNotifications.Init(UnityPlayer.currentActivity.getApplicationContext());
		}
		
		storedNotifications.Add(notification);
	}


	/**
	 * Removes any shown notification with this id from the tray. It then cancels the alarm and
	 * drops every stored entry with that id.
	 */
	public static void CancelNotification(final int notificationId)
	{	
		final Context context = UnityPlayer.currentActivity.getApplicationContext();
        final NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.cancel(notificationId);
        
		final MHLocalNotificationStorage storedNotifications = MHLocalNotificationStorage.GetInstance();
		
		if (!storedNotifications.IsInited())
		{
			storedNotifications.Init(UnityPlayer.currentActivity.getApplicationContext());
		}

		// The list is collected before removal because unregistering needs each entry's id.
		final ArrayList<MHLocalNotification> listToCancel = storedNotifications.GetNotificationsFromId(notificationId);
		final MHLocalNotificationAlarmRegister register = new MHLocalNotificationAlarmRegister(USE_NEW_API);
		register.DoUnregister(context, listToCancel);
		storedNotifications.Remove(listToCancel);
	}

	
	public static void ClearNotifications()
	{
		final Context context = UnityPlayer.currentActivity.getApplicationContext();
        final NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
		final MHLocalNotificationStorage storedNotifications = MHLocalNotificationStorage.GetInstance();
		
		if (!storedNotifications.IsInited())
		{
			storedNotifications.Init(UnityPlayer.currentActivity.getApplicationContext());
		}

		// toArray returns the live stored list. Passing it to Remove is allowed because Remove
		// iterates over a clone.
		final ArrayList<MHLocalNotification> listToCancel = storedNotifications.toArray();
		final MHLocalNotificationAlarmRegister register = new MHLocalNotificationAlarmRegister(USE_NEW_API);
		register.DoUnregister(context, listToCancel);
		storedNotifications.Remove(listToCancel);
        
        // Runs after storage is emptied, so shown notifications and pending ones are all gone when
        // this method returns.
        notifManager.cancelAll();
	}
	
	
	/**
	 * Sets alarms for every stored notification whose time is still ahead.
	 */
	private static void RegAlarm()
	{
		final Context context = UnityPlayer.currentActivity.getApplicationContext();
		MHLocalNotificationAlarmRegister register = new MHLocalNotificationAlarmRegister(USE_NEW_API);
		register.DoRegister(context);
	}

	
	public static void OnPause()
	{
		RegAlarm();
	}
	
	
	public static void OnResume()
	{
		ClearNotifications();
	}
}
