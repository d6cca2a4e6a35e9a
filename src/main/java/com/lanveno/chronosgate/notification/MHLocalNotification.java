/*
 * Holds one scheduled local notification: title, message, integer id and trigger time in epoch
 * milliseconds. It can be built from raw millis, from calendar fields, from a Calendar, or from
 * the JSON text that toString writes, so storage can save and reload it. GetPendingIntent turns it
 * into the broadcast that MHLocalNotificationScheduler receives when the alarm fires.
 */
package com.lanveno.chronosgate.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MHLocalNotification
{
	private static final String JSON_KEY_TITLE           = "MH_LOCALNOTIFICATION_JSON_TITLE";
	private static final String JSON_KEY_MESSAGE         = "MH_LOCALNOTIFICATION_JSON_MESSAGE";
	private static final String JSON_KEY_NOTIFICATION_ID = "MH_LOCALNOTIFICATION_JSON_ID";
	private static final String JSON_KEY_TIMESTAMP       = "MH_LOCALNOTIFICATION_JSON_TIMESTAMP";
	
	private String _message;
	private String _title;
	/**
	 * Trigger time in epoch milliseconds, the same scale as Calendar.getTimeInMillis, so the alarm
	 * register can compare it with the current time.
	 */
	private long _time;
	private int _notificationId;
	

	public MHLocalNotification(final String title, final String message, final int notificationId, final long time)
	{
		_title = title;
		_message = message;
		_notificationId = notificationId;
		_time = time;
	}
	

	public MHLocalNotification(final String title, final String message,
							   final int notificationId, final int year, final int month, 
							   final int day, final int hour, final int minute, final int second)
	{
		_title = title;
		_message = message;
		_notificationId = notificationId;

		// Only the listed fields are set, so the milliseconds of the current instant carry over.
		// The month follows java.util.Calendar and is zero-based, so 0 means January.
		final Calendar cal = Calendar.getInstance();
		cal.set(year, month, day, hour, minute, second);
		
		_time = cal.getTimeInMillis();
    }

    
    public MHLocalNotification(final String title, final String message, final int notificationId, final Calendar cal)
    {
    	_title = title; 
    	_message = message;
    	_notificationId = notificationId;
		_time = cal.getTimeInMillis();
    }

    
    /**
     * Reads the same four keys that toString writes, so a stored entry comes back with the same id
     * and time.
     */
    public MHLocalNotification(final String json)
    {
    	try 
    	{
			final JSONObject jo = new JSONObject(json);
			
			_title = jo.getString(JSON_KEY_TITLE);
	    	_message = jo.getString(JSON_KEY_MESSAGE);
	    	_notificationId = jo.getInt(JSON_KEY_NOTIFICATION_ID);
	    	_time = jo.getLong(JSON_KEY_TIMESTAMP);
		} 
    	catch (JSONException e)
    	{
			// The exception is only printed. Fields read before the failing key keep their values
			// and the rest stay null or 0. A missing timestamp leaves _time at 0, so the register
			// treats it as past and sets no alarm.
			e.printStackTrace();
		}
    }

    
    /**
     * The JSON form is also the persisted form, so the key constants must not change once entries
     * have been saved.
     */
    @Override
    public String toString()
    {
    	final JSONObject json = new JSONObject();

		try 
		{
			json.put(JSON_KEY_TITLE, _title);
			json.put(JSON_KEY_MESSAGE, _message);
			json.put(JSON_KEY_NOTIFICATION_ID, _notificationId);
			json.put(JSON_KEY_TIMESTAMP, _time);
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
    	
    	return json.toString();
    }

    
    public String ToJSON()
    {
    	return toString();
    }
    
    
	/**
	 * The id is used as the request code, so every notification with the same id maps to one
	 * PendingIntent. FLAG_UPDATE_CURRENT overwrites its extras with the latest title and message.
	 * Extras do not count toward intent matching, so AlarmManager.cancel with a freshly built
	 * intent still finds an alarm set earlier.
	 */
	public PendingIntent GetPendingIntent(final Context context)
	{
		final Intent intent = new Intent(context, MHLocalNotificationScheduler.class);
		
		intent.putExtra(MHLocalNotificationScheduler.AN_TITLE, _title);
		intent.putExtra(MHLocalNotificationScheduler.AN_MESSAGE, _message);
		intent.putExtra(MHLocalNotificationScheduler.AN_NOTIFICATION_ID, _notificationId);

		return PendingIntent.getBroadcast(context, _notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}


	public String GetMessage()
	{
		return _message;
	}


	public int GetNotificationID()
	{
		return _notificationId;
	}


	public long GetTimeStamp()
	{
		return _time;
	}
}
