/*
 * Posts or removes an ongoing notification showing when the alarm will next ring. Both methods use
 * notification id 9000, so a new post replaces the old one and clearing removes it.
 */
package tv.brirodex.bibleesv.manager.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Locale;

import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.view.SplashActivity;

public class AlarmNotification {

	public static void registerNextAlarmNotification(Context context, AlarmObject instance) {
		// The date pattern itself comes from a string resource, so the whole message text is
		// produced by SimpleDateFormat from the alarm's Calendar.
		SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.alarmlist_set_alarm_msg), Locale.getDefault());
		String time = timeFormat.format(instance.getAlarmTime().getTime());

		final Intent intent = new Intent(context, SplashActivity.class);

		// FLAG_CANCEL_CURRENT drops the previous PendingIntent with this request code and creates
		// a fresh one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, instance.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

		Notification notification = new android.support.v7.app.NotificationCompat.Builder(context)
				.setOngoing(true)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setTicker(time)
				.setContentTitle("[" + context.getString(R.string.app_name) + "] " + context.getString(R.string.notification_next_alarm_title))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(time))
				.setContentText(time)
				.setPriority(Notification.PRIORITY_MAX)
				.setContentIntent(pendingIntent)
				.build();

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reusing id 9000 updates the existing notification in place.
		mNotificationManager.notify(9000, notification);
	}

	public static void clearNextAlarmNotification(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(9000);
	}
}
