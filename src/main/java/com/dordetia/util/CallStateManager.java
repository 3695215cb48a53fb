package com.dordetia.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dordetia.activity.MainActivity;
import com.dordetia.activity.R;
import com.dordetia.domian.SipMessageConstant;
import com.dordetia.jsoa.activity.utils.NotificationHelper;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.sip.lib.CmaSipPhoneHelper;

/**
 * 通知栏：点呼状态、未接来电、新消息
 * Uses the ids that NotificationHelper.cancelCallNotifications clears: 3 call, 4 missed calls,
 * 7 new messages.
 */
public class CallStateManager {

    private static final int CALL_NOTIFICATION_ID = 3;
    private static final int MISSED_CALL_NOTIFICATION_ID = 4;
    private static final int MESSAGE_NOTIFICATION_ID = 7;

    private static CallStateManager instance = null;

    private int missedCalls = 0;
    private int unreadMessages = 0;

    private CallStateManager() {
    }

    public static synchronized CallStateManager getInstance() {
        if (instance == null) {
            instance = new CallStateManager();
        }
        return instance;
    }

    public static Notification buildNotification(Context context, String tickerText, String title, String content,
            int iconId, int number, long timeStamp, PendingIntent contentIntent) {
        return NotificationHelper.buildNotification(context, tickerText, title, content, iconId, number, timeStamp, contentIntent);
    }

    /**
     * 前台服务用的常驻通知，点击回到主界面
     */
    public static Notification createNotification(String content, Context context) {
        Notification notification = buildNotification(context.getApplicationContext(), content,
                context.getString(R.string.app_name), content, R.drawable.ic_launcher, 0,
                System.currentTimeMillis(), mainIntent(context, null, 0));
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        return notification;
    }

    /**
     * 正在呼叫，type 0 语音，1 视频
     */
    public void setCallState(String number, int type) {
        Context context = context();
        String content = context.getString(type == 1 ? R.string.video_call : R.string.audio_call) + " "
                + SipUtil.matchSipName(number);
        Notification notification = buildNotification(context, content, context.getString(R.string.app_name),
                content, R.drawable.ic_launcher, 0, System.currentTimeMillis(), mainIntent(context, null, CALL_NOTIFICATION_ID));
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager(context).notify(CALL_NOTIFICATION_ID, notification);
    }

    /**
     * 已在通话中，不能再发起呼叫
     */
    public void notifyCallBusy() {
        Context context = context();
        String content = context.getString(R.string.call_busy);
        Notification notification = buildNotification(context, content, context.getString(R.string.app_name),
                content, R.drawable.ic_launcher, 0, System.currentTimeMillis(), mainIntent(context, null, CALL_NOTIFICATION_ID));
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager(context).notify(CALL_NOTIFICATION_ID, notification);
    }

    /**
     * 未接来电，点击打开最近通话
     */
    public synchronized void notifyMissedCall(String number) {
        Context context = context();
        missedCalls++;
        String content = SipUtil.matchSipName(number);
        String title = context.getString(R.string.missed_calls, missedCalls);
        Notification notification = buildNotification(context, title + " " + content, title, content,
                R.drawable.ic_launcher, 0, System.currentTimeMillis(), mainIntent(context, "callLog", MISSED_CALL_NOTIFICATION_ID));
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager(context).notify(MISSED_CALL_NOTIFICATION_ID, notification);
    }

    /**
     * 最近通话已显示，清除未接来电
     */
    public synchronized void onCallLogShown() {
        missedCalls = 0;
        manager(context()).cancel(MISSED_CALL_NOTIFICATION_ID);
    }

    /**
     * 新消息，点击打开与 sipNum 的聊天
     */
    public synchronized void notifyNewMessage(String sipNum, String number, String content) {
        Context context = context();
        unreadMessages++;
        String title = context.getString(R.string.new_message) + " (" + unreadMessages + ") " + SipUtil.matchSipName(number);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", "SMS");
        intent.putExtra(SipMessageConstant.FIELD_FROM, sipNum);
        PendingIntent contentIntent = PendingIntent.getActivity(context, MESSAGE_NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = buildNotification(context, title, title, content,
                R.drawable.ic_launcher, 0, System.currentTimeMillis(), contentIntent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        manager(context).notify(MESSAGE_NOTIFICATION_ID, notification);
    }

    /**
     * 进入聊天界面，消息已读
     */
    public synchronized void refreshState() {
        unreadMessages = 0;
        manager(context()).cancel(MESSAGE_NOTIFICATION_ID);
    }

    /**
     * 注销时清除全部通话、未接来电和消息通知
     */
    public synchronized void reset() {
        missedCalls = 0;
        unreadMessages = 0;
        NotificationManager manager = manager(context());
        manager.cancel(CALL_NOTIFICATION_ID);
        manager.cancel(MISSED_CALL_NOTIFICATION_ID);
        manager.cancel(MESSAGE_NOTIFICATION_ID);
    }

    private static Context context() {
        return CmaSipPhoneHelper.getInstance().getContext();
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static PendingIntent mainIntent(Context context, String type, int requestCode) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (type != null) {
            intent.putExtra("type", type);
        }
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
