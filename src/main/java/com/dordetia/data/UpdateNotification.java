/*
 * Builds the two notifications used during an APK update: an ongoing progress notice with a custom
 * layout and a failure notice that can be dismissed. Both use the same id, so posting one replaces
 * the other. Tapping either opens MainActivity with type "apk_download".
 */
package com.dordetia.data;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dordetia.activity.MainActivity;
import com.dordetia.activity.R;
import com.dordetia.util.CallStateManager;

/**
 * 升级通知
 */

public class UpdateNotification {
    /**
     * Used as both the notification id and the PendingIntent request code, so UpgradeUtil can
     * update or cancel the single update notice.
     */
    public static int notificationId = 333;

    public static Notification createProgressNotification(Context context, int progress) {
        Notification notification = new Notification();
        notification.icon = R.drawable.stat_sys_download;
        // Ongoing, so the user cannot swipe it away mid-download; ApkInstaller cancels it on
        // success.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.apk_download_notif);
        contentView.setTextViewText(R.id.description, context.getText(R.string.update_downing));
        contentView.setTextViewText(R.id.title, context.getText(R.string.app_name));
        // progress is a percentage against a maximum of 100, so a rate of 45 fills the bar almost
        // halfway and shows "45%".
        contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
        contentView.setTextViewText(R.id.progress_text, progress + "%");
        contentView.setImageViewResource(R.id.appIcon, notification.icon);
        notification.contentView = contentView;
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("type", "apk_download");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so each
        // rebuilt notice carries a fresh intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.contentIntent = contentIntent;
        return notification;
    }

    public static Notification createFailNotification(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("type", "apk_download");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = CallStateManager.buildNotification(
                context.getApplicationContext(),
                context.getString(R.string.update_downing_fail),
                context.getString(R.string.app_name),
                context.getString(R.string.update_downing_fail),
                R.drawable.stat_sys_download_anim0, 0,
                System.currentTimeMillis(),
                contentIntent);
        // Auto-cancel lets a tap dismiss the failure notice, unlike the ongoing progress notice.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }
}
