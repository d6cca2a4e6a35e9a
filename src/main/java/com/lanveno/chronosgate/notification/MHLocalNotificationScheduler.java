/*
 * Receives the alarm broadcast built by MHLocalNotification.GetPendingIntent and posts the
 * matching notification. It reads the title, message and id from the intent extras. Nothing is
 * posted when the message is null or empty. Tapping the notification opens the app's launch
 * activity.
 */
package com.lanveno.chronosgate.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public class MHLocalNotificationScheduler extends BroadcastReceiver
{
	/**
	 * These extra keys are shared with MHLocalNotification, which writes them, so both sides must
	 * keep the same strings.
	 */
	public static final String AN_TITLE = "MH_YPROJECT_NOIFICATION_TITLE";
	public static final String AN_MESSAGE = "MH_YPROJECT_NOIFICATION_MESSAGE";
	public static final String AN_NOTIFICATION_ID = "MH_YPROJECT_NOIFICATION_ID";
	
	@Override
	public void onReceive(final Context context, final Intent intent) 
	{
		final String title = intent.getExtras().getString(AN_TITLE);
		final String messageToSend = intent.getExtras().getString(AN_MESSAGE);
		
		if (messageToSend != null && messageToSend.length() > 0)
		{
			// A missing id falls back to 0. The id is used as the notification tag number, which
			// lets CancelNotification remove it with the same id.
			final int id = intent.getExtras().getInt(AN_NOTIFICATION_ID, 0);

			//The app's icon to be shown in the notification tray.
			final int iconId = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());
			final Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), iconId);

			//When the user clicks on the notification in the tray, run this activity (opens the app).
			final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			launchIntent.putExtra("View", "100");
			// Request code 100 is fixed, so every notification shares one content PendingIntent,
			// and FLAG_UPDATE_CURRENT refreshes its extras each time.
			final PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			final Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(iconId)
				.setLargeIcon(iconBitmap)
				.setWhen(System.currentTimeMillis())
				.setTicker(messageToSend)
				.setContentTitle(title)
				.setContentText(messageToSend)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(pendingIntent)
				.build();

			final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(id, notification);
		}
	}
}
