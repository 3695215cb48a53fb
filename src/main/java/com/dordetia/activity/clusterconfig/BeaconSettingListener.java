/*
 * Keeps the iBeacon scan settings screen in step with the stored preferences and the Bluetooth
 * scanner. init reads the preferences file, looks up the scan checkbox and the scan and send
 * period fields, fills their summaries and then registers for preference changes. Each later
 * change refreshes the summaries and resets the Bluetooth control, then starts a new scan when
 * scanning is enabled so the new periods take effect. unregister removes the registration.
 */
package com.dordetia.activity.clusterconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;

import com.dordetia.utils.BluetoothManager;
import com.dordetia.utils.BluetoothManagerControl;

public class BeaconSettingListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences prefs;

    private EditTextPreference delayPref;

    private EditTextPreference sendPeriodPref;

    private CheckBoxPreference enabledPref;

    private BeaconSetting activity;

    public BeaconSettingListener(BeaconSetting activity) {
        this.activity = activity;
    }

    public void init() {
        initPreferences();
    }

    private void initPreferences() {
        // 获得当前activity关联的PreferenceScreen
        prefs = activity.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
        PreferenceScreen batteryInfoUpdateConfigScreen = (PreferenceScreen) activity.findPreference("beacon_config");

        // iBeacon扫描包含按键
        enabledPref = (CheckBoxPreference) activity.findPreference("isIBeaconScan");
        delayPref = (EditTextPreference) activity.getPreferenceScreen().findPreference("iBeaconScanPeriod");
        sendPeriodPref = (EditTextPreference) activity.getPreferenceScreen().findPreference("iBeaconSendPeriod");

        updateSummaries();

        // 注册一个属性改变的监听器
        SharedPreferences shared = activity.getPreferenceScreen().getSharedPreferences();
        shared.registerOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for any changed key, so editing either period also restarts the scan.
        updateSummaries();

        // 判断是开启还是关闭iBeacon扫描
        if (sharedPreferences.getBoolean("isIBeaconScan", true)) {
            // 先停止再重新启动iBeacon扫描（主要是为获得修改设置后的值）
            BluetoothManagerControl.reset(activity.getApplicationContext());
            // reset runs in both branches, and only the enabled branch then starts a scan. Both
            // calls use the application context rather than the activity.
            BluetoothManager.getInstance(activity.getApplicationContext()).startIBeaconScan();
        } else {
            // 停止iBeacon扫描
            BluetoothManagerControl.reset(activity.getApplicationContext());
        }
    }

    public void updateSummaries() {
        // Defaults shown when nothing is stored are scanning on, scan period 1 and send period 3.
        enabledPref.setChecked(prefs.getBoolean("isIBeaconScan", true));
        delayPref.setSummary(prefs.getString("iBeaconScanPeriod", "1"));
        sendPeriodPref.setSummary(prefs.getString("iBeaconSendPeriod", "3"));
    }

    protected void unregister() {
        SharedPreferences shared = activity.getPreferenceScreen().getSharedPreferences();
        shared.unregisterOnSharedPreferenceChangeListener(this);
    }

}
