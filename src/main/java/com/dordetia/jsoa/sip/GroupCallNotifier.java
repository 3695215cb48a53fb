/*
 * Turns group-call state changes from the SIP stack into one ongoing notification whose text
 * follows the current state. Each callback builds a label from string resources and hands it to
 * showGroupNotification, which posts under a fixed id, so every new state replaces the previous
 * text. Gaining the talk right also plays a tone or vibrates. cancelGroupNotification removes the
 * notification posted under JsoaConst.NOTIFY_PTT_ID.
 */
package com.dordetia.jsoa.sip;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;

import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.activity.login.GridViewActivity;
import com.dordetia.jsoa.activity.utils.AlertDialogActivity;
import com.dordetia.jsoa.activity.utils.NotificationHelper;
import com.dordetia.jsoa.R2;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.media.SoundPlayManager;
import com.dordetia.sip.implement.CmaSipPhoneManager;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.utils.StringUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

public class GroupCallNotifier implements GlobalSipPhoneListener.GroupCallListener {

	@Override
    public void onOutPreferGroup(String groupNumber,String groupName)
	{
        DordetiaLog.v("UI_group_notification", "sipPhone onOutPreferGroup");
	}

	@Override
    public void onJoinGroupOK( String groupNumber,String groupName )
	{
		DordetiaLog.v("UI_group_notification", "sipPhone onJoinGroupOK");
        // Here the raw group number is the label, not a resource string.
        showGroupNotification(groupNumber);
    }

	@Override
    public void onGroupIdle()
    {
        DordetiaLog.v("UI_group_notification", "sipPhone onGroupIdle");
        String labelStr = CmaSipPhoneManager.getInstance().getContext().getString(R2.String.dordetia_group_dial);
        showGroupNotification(labelStr);
    }

	@Override
    public void onGroupFree()
    {
        DordetiaLog.v("UI_group_notification", "sipPhone onGroupFree");
        String labelStr = CmaSipPhoneManager.getInstance().getContext().getString(R2.String.msg_call_stat_free_ims);
        showGroupNotification(labelStr);
    }

	@Override
	public void onGroupListen(String groupNumber)
	{
        DordetiaLog.v("UI_group_notification",  "sipPhone onGroupListen");
        // Label is the listening text, two spaces, the number caption, then the group number
        // passed through SipUtil.matchSipName.
        String labelStr = CmaSipPhoneManager.getInstance().getContext().getString(R2.String.msg_call_stat_listening_ims)
                        + "  " + CmaSipPhoneManager.getInstance().getContext().getString(R2.String.msg_incall_number_ims) + SipUtil.matchSipName(groupNumber);
		showGroupNotification(labelStr);
	}

	@Override
	public void onGroupTalk()
	{
        DordetiaLog.v("UI_group_notification",  "sipPhone onGroupTalk");
        SharedPreferences pref = CmaSipPhoneHelper.getInstance().getSharedPreferences();
        // The tone setting defaults to on; the vibration length is ptt_talk_right_time in
        // milliseconds, 300 when unset, and Integer.parseInt throws on a non-numeric value.
        boolean btalk = pref.getBoolean("ptt_talk_right_tone",true);
        // 获得话权时播放提示音，否则振动
        if( btalk )
        {
			SoundPlayManager.getInstance(CmaSipPhoneManager.getInstance().getContext()).startTiptone();
        } else {
        	Vibrator vibrator = (Vibrator) CmaSipPhoneManager.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);  
            vibrator.vibrate(Integer.parseInt(pref.getString("ptt_talk_right_time","300")));

        }
        String labelStr = CmaSipPhoneManager.getInstance().getContext().getString(R2.String.msg_call_stat_talking_ims);  
        showGroupNotification(labelStr);
	}

	@Override
	public void haveExitGroup()
	{}

	@Override
	public void onGroupTalkApplying(){
		DordetiaLog.v("UI_group_notification", "sipPhone onGroupTalkApplying");
        String labelStr = CmaSipPhoneManager.getInstance().getContext().getString(R2.String.talk_applying);
		showGroupNotification(labelStr);
	}

    @Override
    public void onHaveUpGroup(String msg, boolean fromLogin) {
    }
    public static void showGroupNotification(String labeStr)
    {
    	
        NotificationManager notificationManager = (NotificationManager) CmaSipPhoneHelper.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        // With a current group set, tapping opens GridViewActivity in PTT mode in a new task;
        // otherwise it opens AlertDialogActivity. An empty group string counts as no group.
        if (JsoaGlobalVar.currentGroup!=null&&!"".equals(JsoaGlobalVar.currentGroup)) {
            intent = new Intent(CmaSipPhoneHelper.getInstance().getContext(),GridViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", "PTT");
        } else {
            intent = new Intent(CmaSipPhoneHelper.getInstance().getContext(),AlertDialogActivity.class);
        }
        
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras on each call.
        PendingIntent pIntent = PendingIntent.getActivity(CmaSipPhoneHelper.getInstance().getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notify = NotificationHelper.buildNotification(CmaSipPhoneHelper
                .getInstance().getContext().getApplicationContext(), 
                StringUtil.delHead(labeStr), 
                CmaSipPhoneHelper.getInstance().getContext().getString(R2.String.notificationTitle_ims), 
                StringUtil.delHead(labeStr), 
                R2.Drawable.my_dordetia_ims_group, 
                0, 
                System.currentTimeMillis(), 
                pIntent);
        // Ongoing and no-clear keep the notification from being swiped away or removed by
        // clear-all.
        notify.flags |= Notification.FLAG_ONGOING_EVENT;
        notify.flags |= Notification.FLAG_NO_CLEAR;
        // Fixed id 11 means each call replaces the previous group notification instead of adding
        // another.
        notificationManager.notify(11, notify);
    }
    
    public static void cancelGroupNotification(Context context) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(JsoaConst.NOTIFY_PTT_ID); 
  }
    
   
    
}
