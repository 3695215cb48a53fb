/*
 * Watches battery broadcasts. It logs power connect and disconnect. For each battery-changed
 * intent it computes a percentage and stores it, with a charging flag, in AppUtil. While on
 * battery, it speaks a low-battery warning the first time the level reads exactly 20% and the
 * first time it reads exactly 10%.
 */
package com.dordetia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.util.AppUtil;
import com.dordetia.utils.Flytek;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 监听电池广播：接通电源、拔出电源、电池电量及低电量播报
 */

public class BatteryChangedReceiver extends BroadcastReceiver{
    /**
     * The counters are static, so they persist across receiver instances. Only a count of zero
     * triggers speech, so repeated broadcasts at the same level speak once.
     */
    private static int lowBattery20Count = 0;
    private static int lowBattery10Count = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        //接通电源
        if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            DordetiaLog.d("BatteryChangedReceiver", "接通电源");
        }
        //拔出电源
        else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            DordetiaLog.d("BatteryChangedReceiver", "拔出电源");
        }
        //电池电量
        else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            // A missing scale defaults to 1 to avoid division by zero. Integer division truncates,
            // so level 199 with scale 1000 gives 19.
            int level = intent.getIntExtra("level", 0);
            // 获得手机总电量
            int scale = intent.getIntExtra("scale", 1);
            // 手机剩余电量
            int curBatLevel = level * 100 / scale;
            DordetiaLog.d("BatteryChangedReceiver", "当前电量:" + curBatLevel + "%");
            AppUtil.batteryLevel = curBatLevel;
            // A plugged device that reports neither charging nor full counts as not charging, so
            // the warnings still apply.
            AppUtil.charging = isPowerConnected(intent);
            //当前为未连接电源状态，即在电池供电下
            if (!AppUtil.charging) {
                //当电池电量大于20%时，重置20%低电量的播报次数记录
                if (curBatLevel == 20) {
                    if (lowBattery20Count == 0) {
                        // The spoken text joins the tts_battery preference, the number and the
                        // tts_battery_charge preference. For example, at 20 it is that prefix,
                        // then "20", then that suffix.
                        Flytek.speak(CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("tts_battery", "")
                                + curBatLevel + CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("tts_battery_charge", ""));
                    }
                    lowBattery20Count++;
                } else if (curBatLevel == 10){
                    if (lowBattery10Count == 0) {
                        Flytek.speak(CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("tts_battery", "")
                               + curBatLevel + CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("tts_battery_charge", ""));
                    }
                    lowBattery10Count++;
                } else if (curBatLevel > 20) {
                    lowBattery20Count = 0;
                    lowBattery10Count = 0;
                }
            }
        }

    }
    /**
     * 判断当前是否有外接电源
     *
     * @return true 正在使用外接电源
     */
    private boolean isPowerConnected(Intent intent) {
        // The result depends only on status. A status of charging or full means true. The plug
        // type is used only for logging.
        boolean isPowerConnected = true;
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
        if (charging) {
            if (usbCharge) {
                // 手机正处于USB连接！
                DordetiaLog.d("BatteryChangedReceiver", "手机正处于USB连接！");
            } else if (acCharge) {
                // 手机通过电源充电中！
                DordetiaLog.d("BatteryChangedReceiver", "手机通过电源充电中！");
            }
        } else {
            isPowerConnected = false;
            // 手机未连接USB线！
            DordetiaLog.d("BatteryChangedReceiver", "手机未连接USB线！");
        }
        return isPowerConnected;
    }
}
