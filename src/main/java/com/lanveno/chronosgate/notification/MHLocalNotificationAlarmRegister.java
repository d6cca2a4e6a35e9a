/*
 * Turns stored notifications into AlarmManager alarms and cancels them again. A public DoRegister
 * or DoUnregister call first sets the context and alarm manager that the private per-notification
 * helpers rely on, so those helpers must not run before one of them. Only notifications whose time
 * has not yet passed get an alarm. The constructor flag picks between plain set and the exact or
 * alarm-clock calls.
 */
package com.lanveno.chronosgate.notification;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Calendar;

public class MHLocalNotificationAlarmRegister
{
	private Context 		       _context;
	private AlarmManager 		   _alarmManager;
	/**
	 * When true, newer exact-timing calls are used where the running SDK allows them. The default
	 * constructor leaves it false.
	 */
	private boolean				   _isUseNewAPI;

	
	public MHLocalNotificationAlarmRegister()
	{
		this(false);
	}

	
	public MHLocalNotificationAlarmRegister(final boolean isUseNewAPI)
	{
		_isUseNewAPI = isUseNewAPI;
	}

	
	public void DoRegister(final Context context)
	{
		// Initializes the shared storage if needed, so toArray returns the loaded list rather than
		// null.
		final MHLocalNotificationStorage storedNotifications = MHLocalNotificationStorage.GetInstance();
		
		if (!storedNotifications.IsInited())
		{
			storedNotifications.Init(context);	
		}
		
		final ArrayList<MHLocalNotification> notificationArray = storedNotifications.toArray();
		
		DoRegister(context, notificationArray);
	}
	

	public void DoRegister(final Context context, final ArrayList<MHLocalNotification> notifications)
	{
		_context = context;
		
		// Both fields are overwritten on every call and are read by the helpers for each
		// notification in the loop.
		_alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		for (int i=0; i<notifications.size(); ++i)
		{
			final MHLocalNotification notification = notifications.get(i);
			RegAlarmForNotification(notification);
		}	
	}
	

	public void DoUnregister(final Context context, final ArrayList<MHLocalNotification> notifications)
	{
		_context = context;
		
		_alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		final int length = notifications.size();

		for (int i=0; i<length; ++i)
		{
			final MHLocalNotification notification = notifications.get(i);
			UnregAlarmForNotification(notification);
		}
	}
	
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void RegAlarmForNotification(final MHLocalNotification notification)
	{
		final Calendar now = Calendar.getInstance();

		// A time equal to now still gets an alarm. A time already past is skipped silently and
		// stays in storage.
		if (now.getTimeInMillis() <= notification.GetTimeStamp())
		{
			final PendingIntent pendingIntent = notification.GetPendingIntent(_context);
			final long timestamp = notification.GetTimeStamp();

			if (_isUseNewAPI)
			{
				// API 21 and up uses setAlarmClock, API 19 and up uses setExact, and older devices
				// use set. Without the flag, set is used everywhere, and on API 19 and up the
				// system may deliver it late.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					_alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(timestamp, pendingIntent), pendingIntent);
				}
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					_alarmManager.setExact(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
				}
				else
				{
					_alarmManager.set(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
				}
			}
			else
			{
				_alarmManager.set(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
			}
		}
	}

	
	/**
	 * Cancellation works by matching the rebuilt PendingIntent, which depends only on the id and
	 * the target receiver.
	 */
	private void UnregAlarmForNotification(final MHLocalNotification notification)
	{
		final PendingIntent pendingIntent = notification.GetPendingIntent(_context);
		_alarmManager.cancel(pendingIntent);
	}
}
