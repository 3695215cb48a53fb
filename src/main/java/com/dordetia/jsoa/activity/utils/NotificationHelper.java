/*
 * Posts and cancels notifications. The singleton caches a NotificationManager taken from the
 * CmaSipPhoneHelper context, so that context must be set before the first getInstance call.
 * showNotification and buildNotification are static and use the context passed in instead. The
 * cancel methods remove fixed ids 2, 3, 4 and 7; cancelCallNotifications removes 4, 3 and 7 but
 * leaves id 2.
 */
package com.dordetia.jsoa.activity.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import com.dordetia.sip.lib.CmaSipPhoneHelper;

public class NotificationHelper {

	private static NotificationHelper instance = null;
	private static boolean sInited = false;
	public NotificationManager notificationManager;

	public static NotificationHelper getInstance() {
		if (instance == null) {
			instance = new NotificationHelper();
			// The manager is fetched once, so later context changes on the helper do not affect
			// this instance.
			instance.notificationManager = (NotificationManager) CmaSipPhoneHelper.getInstance().getContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return instance;
	}

	public static void showNotification(int iconId, int messageId,
			Context context, int notificationId) {
		// Lookup notification manager
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence message = context.getString(messageId);
		long timeStamp = System.currentTimeMillis();
		// Tapping the notification opens a view of external image media.
		Intent notificationIntent = new Intent(Intent.ACTION_VIEW,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		// Build notification
		Notification notification = buildNotification(
				context.getApplicationContext(), message.toString(),
				message.toString(), message.toString(), iconId, 0, timeStamp,
				contentIntent);
		// Auto-cancel removes the notification when the user taps it.
		notification.flags = notification.flags
				| Notification.FLAG_AUTO_CANCEL;
		// DEFAULT_ALL turns on the default sound, vibration and lights.
		notification.defaults = Notification.DEFAULT_ALL;

		// Notify
		nm.notify(notificationId, notification);
	}

	public void cancelNotification2() {
		notificationManager.cancel(2);
	}

	public void cancelNotification3() {
		notificationManager.cancel(3);
	}

	public void cancelNotification4() {
		notificationManager.cancel(4);
	}

	public void cancelNotification7() {
		notificationManager.cancel(7);
	}

	/**
	 * Id 2 is left in place; only ids 4, 3 and 7 are cancelled.
	 */
	public void cancelCallNotifications() {
		cancelNotification4();
		cancelNotification3();
		cancelNotification7();
	}

	public static Notification buildNotification(Context context,
			String tickerText, String title, String content, int iconId,
			int number, long timeStamp, PendingIntent contentIntent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		// The second argument is the icon level, which selects a level from a level-list drawable.
		builder.setSmallIcon(iconId, number);
		builder.setWhen(timeStamp);
		builder.setTicker(tickerText);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setContentIntent(contentIntent);
		return builder.build();
	}
}
