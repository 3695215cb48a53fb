/*
 * Holds update state shared across the package: one daemon timer that runs the periodic check, the
 * downloading flag and the last reported download percentage.
 */
package com.dordetia.data;

import android.content.Context;

import com.dordetia.sip.lib.CmaSipPhoneHelper;

import java.util.Timer;

public class UpdateScheduler {
    static Timer timer = null;
    static boolean downloading = false;
    public static int progress = 0;

    public static void start(Context context) {
        if (timer == null) {
            timer = new Timer("UpgradeTimer", true);//设置一个timertask的时间间隔是多少毫秒
            long timerSpan = Integer.parseInt(CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("upgrade_timer_space", "21600"));
            // The first check runs at once. The period is read in seconds, so the default 21600
            // becomes 21,600,000 ms, which is six hours.
            timer.schedule(new UpdateTimerTask(context), 0, timerSpan * 1000);
        }
    }

    public static void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
