/*
 * Every few seconds this posts the state of two Bluetooth hooks to the org server, keyed by the
 * office phone matched to this SIP number. startUpdate schedules the runnable on a lazily created
 * single-thread scheduler. stopUpdate shuts the scheduler down and clears it, so a later start can
 * build a new one. The hook states are read from JsoaGlobalVar fields at each run.
 */
package com.dordetia.util;

import android.content.SharedPreferences;

import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.http.CallBackUtil;
import com.dordetia.utils.http.OkHttpUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BluetoothHookStatusUpdateUtil {
    private ScheduledExecutorService scheduler;
    //单例
    private static volatile BluetoothHookStatusUpdateUtil instance = null;

    private BluetoothHookStatusUpdateUtil() {
    }

    /**
     * Double-checked locking on a volatile field gives one instance across threads.
     */
    public static BluetoothHookStatusUpdateUtil getInstance() {
        if (instance == null) {
            synchronized (BluetoothHookStatusUpdateUtil.class) {
                if (instance == null) {
                    instance = new BluetoothHookStatusUpdateUtil();
                }
            }
        }
        return instance;
    }

    public void startUpdate() {
        SharedPreferences prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
        // Seconds as text, default "5", giving 5000 ms before the first post and between posts.
        // Repeated calls add tasks to the same scheduler.
        int timeSpace = Integer.parseInt(prefs.getString("bluetooth_hook_status_update_timespace", "5"));
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        scheduler.scheduleWithFixedDelay(new HookStatusRunnable(), timeSpace * 1000, timeSpace * 1000, TimeUnit.MILLISECONDS);
    }

    public void stopUpdate() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }


    private class HookStatusRunnable implements Runnable {

        @Override
        public void run() {
            boolean resultA = false;
            boolean resultB = false;
            String statusA = "";
            String statusB = "";
            statusA = JsoaGlobalVar.BluetoothGGAStatus;
            // isValidText also rejects the literal text "null".
            if (AppUtil.isValidText(statusA)) {
                resultA = true;
            }
            statusB = JsoaGlobalVar.BluetoothGGBStatus;
            if (AppUtil.isValidText(statusB)) {
                resultB = true;
            }
            String officePhone = SipUtil.matchOfficePhone(BackResult.phone);//前台的id是办公机号
            // E.g. A "1" with B missing gives "12"; both missing give "22".
            String status = "" + (resultA ? statusA : "2") + (resultB ? statusB : "2");//值需要判断，stateA和statusB,如果不存在，用2代替
            DordetiaLog.d("BluetoothHookStatusUpdateUtil", "officePhone:" + officePhone + ",status:" + status);
            // Without a matched office phone nothing is posted, though the status is still logged.
            if (AppUtil.isValidText(officePhone)) {
                // orgPort is used as is here, with no port 80 fallback as in the battery reporter.
                String serverUrl = "http://" + BackResult.serverback + ":" + BackResult.orgPort + "/smallApps/guagouReport";
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("id", officePhone);
                paramsMap.put("state", status);
                // The result is only logged; a failed post waits for the next scheduled run.
                OkHttpUtil.okHttpPost(serverUrl, paramsMap, new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Exception e) {
                        DordetiaLog.d("BluetoothHookStatusUpdateUtil", "onFailure, e:", e);
                    }

                    @Override
                    public void onResponse(String response) {
                        showResponse(response);
                    }

                    public void showResponse(String response) {
                        DordetiaLog.d("BluetoothHookStatusUpdateUtil", "response:" + response);
                    }
                });
            }
        }
    }
}
