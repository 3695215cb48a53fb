/*
 * Periodically reports battery state to a server, either as a UDP datagram or as an HTTP form
 * post. startUpdate reads the interval and mode from shared preferences once, creates the
 * single-thread scheduler if missing, and schedules one runnable. stopUpdate shuts the scheduler
 * down and clears it, so the next start builds a fresh one. Each run reads battery level, charging
 * and signal strength from AppUtil's static fields, so it sends the values current at that moment.
 */
package com.dordetia.util;

import android.content.SharedPreferences;

import com.dordetia.domian.BackResult;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.http.CallBackUtil;
import com.dordetia.utils.http.OkHttpUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BatteryInfoUpdateUtil {
    private ScheduledExecutorService scheduler;
    //单例
    private static volatile BatteryInfoUpdateUtil instance = null;

    private BatteryInfoUpdateUtil() {
    }

    /**
     * Double-checked locking; volatile keeps another thread from seeing a partly built instance.
     */
    public static BatteryInfoUpdateUtil getInstance() {
        if (instance == null) {
            synchronized (BatteryInfoUpdateUtil.class) {
                if (instance == null) {
                    instance = new BatteryInfoUpdateUtil();
                }
            }
        }
        return instance;
    }

    public void startUpdate() {
        SharedPreferences prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
        // Seconds as text, default "60": the first report comes 60000 ms after start, and each
        // later one 60000 ms after the previous run finished. A non-numeric value makes parseInt
        // throw before anything is scheduled.
        int timeSpace = Integer.parseInt(prefs.getString("battery_info_update_timespace", "60"));
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        String loginMode = prefs.getString("login_mode", "");
        String httpModel = prefs.getString("battery_upload_mode", "");
        // Login mode "ftp" picks UDP; any other value, empty included, picks HTTP. Each call adds
        // another periodic task to the same scheduler.
        if ("ftp".equals(loginMode)) {
            scheduler.scheduleWithFixedDelay(new UdpUpdateRunnable(), timeSpace * 1000, timeSpace * 1000, TimeUnit.MILLISECONDS);
        } else {
            scheduler.scheduleWithFixedDelay(new HttpUpdateRunnable(httpModel), timeSpace * 1000, timeSpace * 1000, TimeUnit.MILLISECONDS);
        }
    }

    public void stopUpdate() {
        if (scheduler != null) {
            // shutdownNow cancels all scheduled tasks and interrupts a running one. A shut-down
            // executor rejects new tasks, which is why the field is nulled.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    private class HttpUpdateRunnable implements Runnable {

        private String uploadMode = "";

        public HttpUpdateRunnable(String httpModel) {
            this.uploadMode = httpModel;
        }

        @Override
        public void run() {
            String serverUrl = "";
            if ("http".equals(uploadMode)) {
                String businessServer = BackResult.businessServer;
                if (businessServer != null && !"".equals(businessServer)) {
                    serverUrl = "http://" + businessServer + "/api/wp/cabinet/getBatteryStatus";
                }
            } else {
                String backStr = BackResult.serverback;
                String orgPort = BackResult.orgPort;
                if (backStr != null && !"".equals(backStr)) {
                    serverUrl = "http://" + backStr + ":" + ("".equals(orgPort) ? 80 : orgPort) + "/smallApps/reportTermInfo";
                }
            }
            if (!"".equals(serverUrl)) {
                DordetiaLog.d("BatteryInfoUpdateUtil", "HttpUpdateRunnable, url:"+serverUrl);
                Map<String, String> paramsMap = new HashMap<>();
                // The cabinet endpoint gets IMEI, SIP number and level; the other endpoint gets
                // sip plus JSON text such as {"battery":"85","signal":"3"}.
                if (serverUrl.contains("/api/wp/cabinet/getBatteryStatus")) {
                    String imei = AppUtil.getImei(CmaSipPhoneHelper.getInstance().getContext());
                    paramsMap.put("IMEI", imei);
                    paramsMap.put("sipNumber", BackResult.phone);
                    paramsMap.put("electricQuantity", "" + AppUtil.batteryLevel);
                } else {
                    String data = "{\"battery\":\"" + AppUtil.batteryLevel + "\",\"signal\":\"" + AppUtil.signalStrength + "\"}";
                    paramsMap.put("sip", BackResult.phone);
                    paramsMap.put("value", data);
                }
                OkHttpUtil.okHttpPost(serverUrl, paramsMap, new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Exception e) {
                        DordetiaLog.d("BatteryInfoUpdateUtil", "onFailure, e:", e);
                    }

                    @Override
                    public void onResponse(String response) {
                        showResponse(response);
                    }

                    public void showResponse(String response) {
                        DordetiaLog.d("BatteryInfoUpdateUtil", "response:" + response);
                    }
                });
            }
        }
    }

    private class UdpUpdateRunnable implements Runnable {

        @Override
        public void run() {
            DatagramSocket ds = null;
            try {
                SharedPreferences prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
                //UDP服务器地址
                String send2Address = prefs.getString("battery_info_update_server", "");
                // The address is read on every run, so a changed address applies at the next tick;
                // anything that is not an IP address skips the send.
                if (!CommonUtil.isIPAddress(send2Address)) {
                    return;
                }
                String ipPort = prefs.getString("battery_info_update_port", "9020");
                String localMac = AppUtil.getWlanMacAddress();
                if (localMac != null) {
                    localMac = localMac.replace(":", "");
                }
                // E.g. {"battery":85,"isCharge":true,"mac":"0a1b2c3d4e5f"}; when no MAC is found,
                // the mac value is the text null.
                String batteryInfo = "{\"battery\":" + AppUtil.batteryLevel + ",\"isCharge\":" + AppUtil.charging + ",\"mac\":\"" + localMac + "\"}";
                ds = new DatagramSocket();
                final DatagramPacket dp;
                InetAddress address = InetAddress.getByName(send2Address);
                dp = new DatagramPacket(batteryInfo.getBytes(), batteryInfo.getBytes().length, address, Integer.parseInt(ipPort));
                ds.send(dp);
                DordetiaLog.d("BatteryInfoUpdateUtil", "sendTo:" + send2Address + ",batteryInfo:" + batteryInfo);
            } catch (Exception e) {
                DordetiaLog.e("BatteryInfoUpdateUtil", "UpdateRunnable:", e);
            } finally {
                if (ds != null && !ds.isClosed()) {
                    ds.close();
                }
            }
        }
    }
}
