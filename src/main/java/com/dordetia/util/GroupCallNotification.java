/*
 * Turns group-call (PTT) events from the SIP layer into one status notification and handles the
 * phone's multiple-notify callbacks. init must run before any notification is shown, because it
 * stores the context every show method uses. init also registers a new instance as group-call
 * listener, and that instance's constructor sets it as the SIP phone's MultipleNotify, so one
 * object serves both roles. State callbacks build text from string resources and call
 * showGroupNotification, while newNotify shows an add-PTT notification or records a missed call.
 * Both show methods post under JsoaConst.NOTIFY_PTT_ID, so each replaces whatever was shown
 * before.
 */
package com.dordetia.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dordetia.activity.MainActivity;
import com.dordetia.activity.R;
import com.dordetia.db.DBHelper;
import com.dordetia.db.entity.CallLogs;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.activity.utils.AlertDialogActivity;
import com.dordetia.jsoa.activity.utils.CallLogHelper;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.utils.StringUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 群组呼叫通知
 *
 */
public class GroupCallNotification implements GlobalSipPhoneListener.GroupCallListener, SipPhone.MultipleNotify {

    private static SharedPreferences prefs;
    private static Context appContext;

    public GroupCallNotification() {
        // prefs and appContext are static, so each new instance overwrites them for all instances.
        prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().setMultipleNotify(this);
    }

    public static void init(Context context)
    {
        appContext = context;
        CmaSipPhoneHelper.getInstance().getGlobalListener().addGroupCallListener(new GroupCallNotification());
    }

    @Override
    public void onOutPreferGroup(String groupName, String groupNumber) {
        DordetiaLog.v("GroupCallNotification", "sipPhone onOutPreferGroup" );
    }

    @Override
    public void onJoinGroupOK(String groupNumber,String groupName) {
        DordetiaLog.v("GroupCallNotification", "sipPhone onJoinGroupOK" );
            // The group number itself becomes the notification text.
            showGroupNotification(groupNumber);
    }

    @Override
    public void onGroupIdle() {
        DordetiaLog.v("GroupCallNotification", "sipPhone onGroupIdle");
        showGroupNotification(CmaSipPhoneHelper.getInstance().getContext().getString(R.string.button_groupcall));
    }

    @Override
    public void onGroupFree() {
        DordetiaLog.v("GroupCallNotification", "sipPhone onGroupFree");
        showGroupNotification(CmaSipPhoneHelper.getInstance().getContext().getString(R.string.ptt_leisure));//"空闲"
    }

    @Override
    public void onGroupListen(String number) {
        DordetiaLog.v("GroupCallNotification", "sipPhone onGroupListen");
        // The text is the listening label, two spaces, the number label and the talker's SIP name
        // resolved from number.
        showGroupNotification(CmaSipPhoneHelper.getInstance().getContext().getString(R.string.msg_call_stat_listening_ims) + "  "
                + CmaSipPhoneHelper.getInstance().getContext().getString(R.string.msg_incall_number_ims)
                + SipUtil.matchSipName(number));
    }


    @Override
    public void onGroupTalk() {
        DordetiaLog.v("GroupCallNotification", "sipPhone onGroupTalk");
        showGroupNotification(
                CmaSipPhoneHelper.getInstance().getContext().getString(
                        R.string.singlecall_talking_haveright));
    }


    @Override
    public void onGroupTalkApplying() {
        DordetiaLog.v("GroupCallNotification", "sipPhone onGroupTalkApplying");
        showGroupNotification(CmaSipPhoneHelper.getInstance().getContext().getString(R.string.msg_call_stat_talkapplying_ims));
    }

    /**
     * A tap opens AlertDialogActivity when no current group is set, otherwise MainActivity with
     * type "PTT". Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and
     * swaps in the newest extras.
     */
    public static void showGroupNotification(String content) {
        //通知管理器
        NotificationManager notifyManager = (NotificationManager) appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent;
        Intent mIntent;
        if(JsoaGlobalVar.currentGroup == null || "".equals(JsoaGlobalVar.currentGroup))
            mIntent = new Intent(appContext,AlertDialogActivity.class);
        else{
            mIntent = new Intent(appContext, MainActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.putExtra("type","PTT");
        }
        contentIntent = PendingIntent.getActivity(appContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = CallStateManager.buildNotification(appContext.getApplicationContext(), StringUtil.delHead(content), appContext.getString(R.string.notificationTitle_ims),
                StringUtil.delHead(content), R.drawable.groupcall_selected, 0,
                System.currentTimeMillis(), contentIntent);

        // 常驻通知
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // Ongoing plus no-clear keeps the status up until cancelNotifications removes it by id.
        notification.flags |= Notification.FLAG_NO_CLEAR;       // 不会被清除
        notifyManager.notify(JsoaConst.NOTIFY_PTT_ID, notification);
    }

    /**
     * The target is chosen the same way, but MainActivity gets type "ADD_PTT" and the number in
     * extra num. number takes the place that content has in showGroupNotification's first text
     * argument.
     */
    public static void showAddPttNotification(String content,String number) {
        //通知管理器
        NotificationManager notifyManager = (NotificationManager) appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent;
        Intent mIntent;
        if(JsoaGlobalVar.currentGroup == null || "".equals(JsoaGlobalVar.currentGroup))
            mIntent = new Intent(appContext,AlertDialogActivity.class);
        else{
            mIntent = new Intent(appContext, MainActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.putExtra("type","ADD_PTT");
            mIntent.putExtra("num",number);
        }
        contentIntent = PendingIntent.getActivity(appContext, 0, mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = CallStateManager.buildNotification(
                appContext.getApplicationContext(),
                StringUtil.delHead(number), appContext
                        .getString(R.string.notificationTitle_ims),
                StringUtil.delHead(content),
                R.drawable.groupcall_selected, 0,
                System.currentTimeMillis(), contentIntent);

        // 点击后自动取消
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // This shares the PTT id, so it replaces the ongoing group status, and a later group event
        // replaces it in turn.
        notifyManager.notify(JsoaConst.NOTIFY_PTT_ID, notification);
    }
    @Override
    public void onHaveUpGroup(String groupNumber, boolean isCallMakeByMe) {
    }

    @Override
    public void newNotify(String content, String number) {
        if(!content.equals("")) {
            showAddPttNotification(StringUtil.delHead(content),number);
        }else {
            State state = State.INCOMING_HANG_UP;
            // 生成本地通话日志，并通知界面刷新呼叫图标
            CallLogs callLog = CallLogHelper.logValuesForCall(appContext, state, 0, number, content);
            DBHelper.getInstance().insertCallLog(callLog);
            Intent intentBroadcast = new Intent("com.dordetia.showMissCall");
            appContext.sendBroadcast(intentBroadcast);
            notifyGroupNumber(number);
        }
    }

    @Override
    public void haveExitGroup() {
    }

    public void notifyGroupNumber(String number) {
        CallStateManager.getInstance().notifyMissedCall(number);
    }

    /**
     * 取消群组通知
     */
    public static void cancelNotifications(Context context) {
        // Removes the PTT notification and also the notification with id 2.
        NotificationManager mNotificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //取消通知
        mNotificationMgr.cancel(JsoaConst.NOTIFY_PTT_ID);
        mNotificationMgr.cancel(2);
    }
}
