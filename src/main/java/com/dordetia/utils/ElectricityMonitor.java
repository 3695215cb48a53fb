/*
 * Watches a GPIO value file from a background thread that the constructor starts. When the file
 * reads "0", it speaks a low-battery prompt through Flytek. The prompt text comes from the
 * tts_low_ele preference, falling back to the string resource.
 */
package com.dordetia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordetia.jsoa.R;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

public class ElectricityMonitor {
    private Context context=null;
    private int alarmCount=0;
    private SharedPreferences prefs;

    public ElectricityMonitor(Context context){
        this.context=context;
        prefs= CmaSipPhoneHelper.getInstance().getSharedPreferences();
        DordetiaLog.d(ElectricityMonitor.class.toString(),"start Ele thread");
        Runnable runnable=new LowBatteryRunnable();
        Thread batMonitorThread=new Thread(runnable);
        batMonitorThread.start();
    }

    class LowBatteryRunnable implements Runnable{

        @Override
        public void run() {
            // Polls every 10 s and stops after the second alarm. If the file never reads "0", the
            // loop never ends.
            while(alarmCount<2){
                try {
                    String low_bat = FileRwUtils.getFileContent("/dev/gpio9_value");
                    if(low_bat.equals("0")){
                        Flytek.speak(prefs.getString("tts_low_ele",context.getString(R.string.tts_low_ele)));
                        alarmCount++;
                    }
                    Thread.sleep(10000);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        }
    }
}
