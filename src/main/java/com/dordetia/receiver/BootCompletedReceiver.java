/*
 * On boot completed, and only if the auto_start preference is true, marks the boot in
 * JsoaGlobalVar and launches LauncherActivity. On shutdown, it speaks the tts_shutdown text. On
 * builds whose display version contains CMS_T1, it then holds the receiver for 30 seconds.
 */
package com.dordetia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dordetia.activity.LauncherActivity;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.mediastream.Version;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.Flytek;
import com.dordetia.utils.logUtils.DordetiaLog;

//开机自启BroadcastReceiver
public class BootCompletedReceiver extends BroadcastReceiver {
    private String shutdownAction = Intent.ACTION_SHUTDOWN;
    private String bootCompletedAction  = Intent.ACTION_BOOT_COMPLETED;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(null == intent) return;
        SharedPreferences sharedPreferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
        String action = intent.getAction();
        if(bootCompletedAction.equals(action)){
            if(sharedPreferences.getBoolean("auto_start",false)){
                DordetiaLog.d("BootCompletedReceiver","开机启动loginActivity");
                // Set before the activity starts, so the launcher can tell a boot start from a
                // manual one.
                JsoaGlobalVar.isBootCompleted = true;
                Intent ai = new Intent(context, LauncherActivity.class);
                ai.setAction(Intent.ACTION_MAIN);
                ai.addCategory(Intent.CATEGORY_LAUNCHER);
                // A receiver's context is not an activity, so starting an activity from it needs a
                // new task.
                ai.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(ai);
            }

        }else if(shutdownAction.equals(action)){
            Flytek.firstClearspeak(sharedPreferences.getString("tts_shutdown",""));
            if(Version.display().contains("CMS_T1")){
                try {
                    // Blocks the thread running onReceive for 30 × 1000 ms before the broadcast
                    // returns.
                    Thread.sleep(30*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
