/*
 * Cancels the group-call notification and the call notifications together, through
 * GroupCallNotifier and NotificationHelper.
 */
package com.dordetia.jsoa.sip;

import android.content.Context;

import com.dordetia.jsoa.activity.utils.NotificationHelper;

public class UIutil {

    public static void clearAllNotifications_dueto_unregister(Context context) {
        GroupCallNotifier.cancelGroupNotification(context);
        NotificationHelper.getInstance().cancelCallNotifications();
    }


}
