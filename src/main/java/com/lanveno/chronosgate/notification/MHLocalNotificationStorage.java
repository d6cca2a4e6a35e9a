/*
 * Keeps the pending notifications in a single in-memory list and mirrors it into the app's
 * SharedPreferences under one key. The value is a JSON array of each entry's JSON text. Init must
 * run before anything else: until then Add, Remove, LoadResources and SaveResources do nothing and
 * toArray returns null. Each change rewrites the whole array.
 */
package com.lanveno.chronosgate.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MHLocalNotificationStorage
{
	private static final String SP_KEY = "MH_NOTIFICATION_ALARM";
	
	/**
	 * Created lazily on the first GetInstance call and shared by the controller and the alarm
	 * register.
	 */
	private static MHLocalNotificationStorage	_instance;
	private SharedPreferences			        _resources;
	private ArrayList<MHLocalNotification>		_notificationList;
	private Context                             _context;
	private boolean                             _isInited = false;

	
	public static MHLocalNotificationStorage GetInstance()
	{
		if (_instance != null)
		{
			return _instance;
		}
		else
		{
			_instance = new MHLocalNotificationStorage();
			return _instance;
		}
	}
	
	
	private MHLocalNotificationStorage()
	{
	}

	
	/**
	 * Calling Init again reloads the list from preferences and replaces the stored context.
	 */
	public void Init(final Context context)
	{
		_context = context;	
		_isInited = true;

		LoadResources();
	}


	public void Add(final MHLocalNotification notification)
	{
		if (_isInited)
		{
			// Duplicates are kept. Adding two entries with the same id stores both, and both get
			// alarms.
			_notificationList.add(notification);
			SaveResources();
		}
	}


	public void Remove(final int notificationId)
	{
		if (_isInited)
		{
			final ArrayList<MHLocalNotification> listToRemove = GetNotificationsFromId(notificationId);
			Remove(listToRemove);
		}
	}


	public void Remove(final ArrayList<MHLocalNotification> notifications)
	{	
		if (!_isInited)
			return;

		// Iterating a clone lets callers pass the live list from toArray. ArrayList.remove(Object)
		// falls back to identity here because MHLocalNotification has no equals, so only the same
		// instances, such as those from GetNotificationsFromId, are removed.
		final ArrayList<MHLocalNotification> copy = (ArrayList<MHLocalNotification>) notifications.clone();
		final int length = copy.size();

		for (int i=0; i<length; ++i)
		{
			final MHLocalNotification notification = copy.get(i);
			_notificationList.remove(notification);
		}

		SaveResources();
	}


	public void RemoveAll()
	{
		final int length = _notificationList.size();

		for (int i=length - 1; i>=0; --i)
		{
			_notificationList.remove(i);
		}

		SaveResources();
	}


	public void LoadResources()
	{
		if (_isInited)
		{
			_resources = _context.getSharedPreferences(_context.getPackageName(), Context.MODE_PRIVATE);

			_notificationList = new ArrayList<MHLocalNotification>();

			// If the stored text is not a JSON array, the exception is swallowed and the list
			// keeps only the entries parsed before the failure.
			try 
			{
				final JSONArray jArr = new JSONArray(_resources.getString(SP_KEY, ""));
				final int length = jArr.length();
				
				for (int i=0; i<length; ++i)
				{
					// Each element is one entry's JSON text, parsed again by the
					// MHLocalNotification JSON constructor.
					_notificationList.add(new MHLocalNotification(jArr.getString(i)));
				}
			} 
			catch (JSONException e)
			{
			}
		}
	}

	
	public void SaveResources()
	{
		if (_isInited)
		{
			_resources = _context.getSharedPreferences(_context.getPackageName(), Context.MODE_PRIVATE);

			final JSONArray jArr = new JSONArray();		
			final int length = _notificationList.size();
			
			for (int i=0; i<length; ++i)
			{
				jArr.put(_notificationList.get(i).toString());
			}

			final SharedPreferences.Editor editor = _resources.edit();
			editor.putString(SP_KEY, jArr.toString());
			// commit writes synchronously, so the data is saved before the caller goes on.
			editor.commit();
		}
	}


	public ArrayList<MHLocalNotification> toArray()
	{
		// Returns the live list, not a copy. Changes made through it are not saved until the next
		// SaveResources.
		return !_isInited ? null : _notificationList;
	}


	public boolean IsInited()
	{
		return _isInited;
	}


	/**
	 * Linear scan by id that returns a new list, which is empty when nothing matches.
	 */
	public ArrayList<MHLocalNotification> GetNotificationsFromId(final int notificationId)
	{
		final ArrayList<MHLocalNotification> result = new ArrayList<MHLocalNotification>();
		final int length = _notificationList.size();

		for (int i=0; i<length; ++i)
		{
			final MHLocalNotification notification = _notificationList.get(i);

			if (notification.GetNotificationID() == notificationId)
			{
				result.add(notification);
			}
		}

		return result;
	}
}
