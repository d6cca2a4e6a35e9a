// Stand-in for the support library's NotificationCompat, which no reachable registry serves with
// build(): its Builder hands the members MHLocalNotificationScheduler calls on to
// android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat
{
	/**
	 * Only these setters exist; the support library's Builder has many more, like setStyle.
	 */
	public static class Builder
	{
		private final Notification.Builder _builder;

		public Builder(final Context context)
		{
			_builder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(final int icon) { _builder.setSmallIcon(icon); return this; }

		public Builder setLargeIcon(final Bitmap icon) { _builder.setLargeIcon(icon); return this; }

		public Builder setWhen(final long when) { _builder.setWhen(when); return this; }

		public Builder setTicker(final CharSequence tickerText) { _builder.setTicker(tickerText); return this; }

		public Builder setContentTitle(final CharSequence title) { _builder.setContentTitle(title); return this; }

		public Builder setContentText(final CharSequence text) { _builder.setContentText(text); return this; }

		public Builder setAutoCancel(final boolean autoCancel) { _builder.setAutoCancel(autoCancel); return this; }

		public Builder setDefaults(final int defaults) { _builder.setDefaults(defaults); return this; }

		public Builder setContentIntent(final PendingIntent intent) { _builder.setContentIntent(intent); return this; }

		public Notification build()
		{
			return _builder.build();
		}
	}
}
