package com.dordetia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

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

/**
 * Singleton that sends the connected Wi-Fi's SSID, BSSID, signal level and the device MAC every
 * wifi_info_update_timespace seconds: over HTTP to the org server when wifi_upload_mode is "http",
 * otherwise over UDP to wifi_info_update_server:wifi_info_update_port.
 */
public class WifiInfoManager {
    private ScheduledExecutorService scheduler;
    private static volatile WifiInfoManager instance = null;

    private WifiInfoManager() {
    }

    public static WifiInfoManager getInstance() {
        if (instance == null) {
            synchronized (WifiInfoManager.class) {
                if (instance == null) {
                    instance = new WifiInfoManager();
                }
            }
        }
        return instance;
    }

    public void startUpdate() {
        SharedPreferences prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
        int timeSpace = Integer.parseInt(prefs.getString("wifi_info_update_timespace", "5"));
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        scheduler.scheduleWithFixedDelay(new UpdateRunnable(), timeSpace * 1000, timeSpace * 1000, TimeUnit.MILLISECONDS);
    }

    public void stopUpdate() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    private String wifiInfoJson() {
        WifiManager wifiManager = (WifiManager) CmaSipPhoneHelper.getInstance().getContext()
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        String bssid = info == null || info.getBSSID() == null ? "" : info.getBSSID();
        int rssi = info == null ? 0 : info.getRssi();
        String localMac = AppUtil.getWlanMacAddress();
        if (localMac != null) {
            localMac = localMac.replace(":", "");
        }
        return "{\"ssid\":\"" + ssid + "\",\"bssid\":\"" + bssid + "\",\"rssi\":" + rssi + ",\"mac\":\"" + localMac + "\"}";
    }

    private class UpdateRunnable implements Runnable {

        @Override
        public void run() {
            SharedPreferences prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
            if ("http".equals(prefs.getString("wifi_upload_mode", ""))) {
                if (BackResult.serverback == null || "".equals(BackResult.serverback)) {
                    return;
                }
                String serverUrl = "http://" + BackResult.serverback + ":" + ("".equals(BackResult.orgPort) ? 80 : BackResult.orgPort) + "/smallApps/reportTermInfo";
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("sip", BackResult.phone);
                paramsMap.put("value", wifiInfoJson());
                OkHttpUtil.okHttpPost(serverUrl, paramsMap, new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Exception e) {
                        DordetiaLog.d("WifiInfoManager", "onFailure, e:", e);
                    }

                    @Override
                    public void onResponse(String response) {
                        DordetiaLog.d("WifiInfoManager", "response:" + response);
                    }
                });
                return;
            }
            DatagramSocket ds = null;
            try {
                String send2Address = prefs.getString("wifi_info_update_server", "");
                if (!CommonUtil.isIPAddress(send2Address)) {
                    return;
                }
                String ipPort = prefs.getString("wifi_info_update_port", "9030");
                byte[] data = wifiInfoJson().getBytes();
                ds = new DatagramSocket();
                ds.send(new DatagramPacket(data, data.length, InetAddress.getByName(send2Address), Integer.parseInt(ipPort)));
                DordetiaLog.d("WifiInfoManager", "sendTo:" + send2Address + ",wifiInfo:" + new String(data));
            } catch (Exception e) {
                DordetiaLog.e("WifiInfoManager", "UpdateRunnable:", e);
            } finally {
                if (ds != null && !ds.isClosed()) {
                    ds.close();
                }
            }
        }
    }
}
