/*
 * A singleton that periodically POSTs to the backend's queryData endpoint for the gpsChaFen data
 * set. It forwards the returned dataJson to SipSessionController as a "hex" serial parameter.
 * start creates a single-thread scheduler if none exists and adds a fixed-delay task. stop shuts
 * the scheduler down and clears it, so the next start builds a new one. The host and port are read
 * from BackResult on every run, so changes to them apply at the next tick.
 */
package com.dordetia.utils;

import android.content.SharedPreferences;

import com.dordetia.domian.BackResult;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.http.CallBackUtil;
import com.dordetia.utils.http.OkHttpUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

//定时向服务器查询GPS差分数据的ScheduledExecutorService,单例类
public class GpsUpdater {
    private ScheduledExecutorService scheduler;
    /**
     * volatile lets the double-checked locking in getInstance hand out only a fully constructed
     * instance.
     */
    private static volatile GpsUpdater instance=null;

    private GpsUpdater(){
    }

    public static GpsUpdater getInstance(){
        if(instance==null){
            synchronized (GpsUpdater.class){
                if(instance==null){
                    instance=new GpsUpdater();
                }
            }
        }
        return instance;
    }

    public void start(){
        SharedPreferences prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
        // The interval is in seconds, default 3600, and is also the initial delay, so no request
        // is made right after start. A non-numeric preference throws NumberFormatException.
        int updateTime=Integer.parseInt(prefs.getString("gps_chafen_update_timespace", "3600"));

        if(scheduler==null){
            scheduler=Executors.newSingleThreadScheduledExecutor();
        }
        // Each start call adds another task to the same scheduler, so calling start twice without
        // stop in between runs two request cycles.
        scheduler.scheduleWithFixedDelay(new UpdateTask(), updateTime, updateTime, TimeUnit.SECONDS);
    }

    public void stop(){
        if(scheduler!=null){
            scheduler.shutdownNow();
            scheduler=null;
        }
    }

    private class UpdateTask implements Runnable{
        @Override
        public void run() {
            String server = BackResult.serverback;
            String orgPort = BackResult.orgPort;
            DordetiaLog.d("GPSChaFenUpdateUtil", "HttpUpdateRunnable, server:" + server + ",orgPort:" + orgPort);
            // The run is skipped when either value is an empty string, and the next tick tries
            // again.
            if(!"".equals(server) && !"".equals(orgPort)){
                String url = "http://" + BackResult.serverback + ":" + BackResult.orgPort + "/api/userapi/queryData";
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("dataName","gpsChaFen");
                OkHttpUtil.okHttpPost(url, paramsMap, new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Exception e) {
                        DordetiaLog.d("GPSChaFenUpdateUtil", "onFailure, e:", e);
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        DordetiaLog.d("GPSChaFenUpdateUtil", "response:" + response);
                        if(!"".equals(response)){
                            String dataJson="";
                            String serverTime="";
                            // A JSON parse failure leaves dataJson as "", which the check below
                            // treats as no data. serverTime is only logged.
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                dataJson = Utility.getJsonString(jsonObject, "dataJson");
                                serverTime = Utility.getJsonString(jsonObject, "serverTime");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            DordetiaLog.d("GPSChaFenUpdateUtil", "dataJson:" + dataJson+",serverTime:"+serverTime);

                            if(!"".equals(dataJson)&&dataJson!=null){
                                SipSessionController.getInstance().setSerialParameter("hex",dataJson);
                            }
                        }
                    }
                });
            }
        }
    }
}
