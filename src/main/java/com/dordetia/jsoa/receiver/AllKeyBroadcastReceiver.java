/*
 * Handles hardware-key broadcasts. The action stored under "sosAction" places an emergency call on
 * every second key-down. Two fixed actions start a one-key audio or video call to numbers from
 * preferences, and two volume long-press actions step the preferred outgoing group forward or
 * back. The SOS call dials the configured SOS number as audio, or else as video the first
 * organisation entry of sip type 2, which is then cached.
 */
package com.dordetia.jsoa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.utils.CmaCustomDefaultConfig;
import com.dordetia.utils.Utility;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 监听按键广播：SOS 键、一键音频、一键视频、音量长按切换群组
 */
public class AllKeyBroadcastReceiver extends BroadcastReceiver {
    String tag = "AllKeyBroadcastReceiver";
    // 按键按下次数
    int pressCount = 0;
    private ArrayList<String> groups;
    private String sosVideoNumber = "";
    SharedPreferences prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();

    @Override
    public void onReceive(Context context, Intent intent) {
        DordetiaLog.d(tag, intent.getAction());
        // The preference is read on every broadcast, so a changed "sosAction" value applies
        // without re-registering the receiver.
        if(intent.getAction().equals(prefs.getString("sosAction",""))){
            //获取当前按键
            KeyEvent event = (KeyEvent) intent.getExtras().get(
                    Intent.EXTRA_KEY_EVENT);

            // is event is a longPress.
            boolean isLongPress = event.isLongPress();

            if (event.getAction() == KeyEvent.ACTION_UP) {
                Log.d(tag, "KeyEvent.ACTION_UP");
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                DordetiaLog.d(tag, "sos key down");

                // Only key-down events count; e.g. presses 1 and 3 do nothing while presses 2 and
                // 4 place the call.
                pressCount++;
                // 每按两次呼叫一次
                if (pressCount % 2 == 0) {
                    DordetiaLog
                            .d(tag, "sos key down call" + pressCount);
                    // The configured SOS number wins; the video lookup runs only when it is null
                    // or empty.
                    if(CmaCustomDefaultConfig.strSosNumber!=null && !CmaCustomDefaultConfig.strSosNumber.equals("") ){
                        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().call(CmaCustomDefaultConfig.strSosNumber);
                    }else {
                        findSosVideoNumber();
                        if(sosVideoNumber!=null && !sosVideoNumber.equals("")){
                            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().callVideo(sosVideoNumber);
                        }
                    }
                }

                if (isLongPress) {//长按
                    DordetiaLog.d(tag, "longPress"+ event.getRepeatCount());
                }

            }
        }else if(intent.getAction().equals("com.zdzt.ONE_KEY_AUDIO")){
            //一键音频,读取默认配置 com.zdzt.ONE_KEY_AUDIO
            String strObjects = prefs.getString("oneKeyAudioNumber", "");
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().call(strObjects);
        }else if(intent.getAction().equals("com.zdzt.ONE_KEY_VIDEO")){
            //一键视频,读取默认配置 com.zdzt.ONE_KEY_VIDEO
            String strObjects = prefs.getString("oneKeyVideoNumber", "");
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().callVideo(strObjects);
        }else if(intent.getAction().equals("com.zdzt.VOLUME_LONG_ADD")){
            //音量加，实现切换群组,音量加下一个群组，音量减，上一个群组
            switchGroup(1);
        }else if(intent.getAction().equals("com.zdzt.VOLUME_LONG_RED")){
            //音量减
            switchGroup(0);
        }

    }

    /**
     * 切换分组
     *
     * @param isNext
     *            1 为下一个，否则为上一个
     */
    private void switchGroup(int isNext) {
        // The list is rebuilt on each press; e.g. for [A, B, C] with current B, next gives C and
        // previous gives A.
        groups = Utility.merge("",JsoaGlobalVar.dynamicGroups);
        //得到当前组，是组列表位置的第几个
        String temp = CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getOutPreferGroup();
        String group = null;
        // 下一组
        if (1 == isNext) {
            // At the last index next wraps to the first; a current group not in the list has index
            // -1, so next also picks the first.
            if (groups.indexOf(temp) == groups.size() - 1) {
                group = groups.get(0);
            } else {
                group = groups.get(groups.indexOf(temp) + 1);
            }
        } else {
            // Index 0 wraps to the last entry, and so does -1 for a current group not in the list.
            if (groups.indexOf(temp) <= 0) {
                group = groups.get(groups.size() - 1);
            } else {
                group = groups.get(groups.indexOf(temp) - 1);
            }
        }
        // changeGroup receives the name and number that GroupCall extracts from the chosen entry
        // string.
        if (group != null)
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().changeGroup(GroupCall.getGroupName(group), GroupCall.getGroupNum(group));
    }

    private void findSosVideoNumber(){
        // The map is searched only while nothing is cached; the first type-2 entry met in the
        // map's iteration order is kept and reused for later SOS presses.
        if(sosVideoNumber == null || sosVideoNumber.equals("")){
            Map<String,OrgElement> mapOrgStruct = CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getMapOrgStruct();
            if(mapOrgStruct != null && mapOrgStruct.size() > 0){
                Iterator it = mapOrgStruct.entrySet().iterator();
                while(it.hasNext()){
                    Map.Entry entry =(Map.Entry) it.next();
                    OrgElement orgElement=(OrgElement) entry.getValue();
                    int nType = orgElement.getSipType();
                    if(nType == 2){
                        //视频号码
                        sosVideoNumber = orgElement.getSipNum();
                        return;
                    }
                }
            }
        }
    }
}
