/*
 * Keeps the Bluetooth hook status report screen in step with the stored preferences and the
 * BluetoothHookStatusUpdateUtil singleton. init reads the preferences file, looks up the enable
 * checkbox and interval field, fills their display and then registers for changes. Each change
 * refreshes the display and restarts or stops the report, and unregister removes the registration.
 */
package com.dordetia.activity.clusterconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;

import com.dordetia.util.BluetoothHookStatusUpdateUtil;

public class BluetoothHookStatusListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences prefs;

    private EditTextPreference timespacePref;

    private CheckBoxPreference enabledPref;

    private BluetoothHookStatusUpdateSetting activity;

    public BluetoothHookStatusListener(BluetoothHookStatusUpdateSetting activity) {
        this.activity = activity;
    }

    public void init() {
        initPreferences();
    }

    private void initPreferences() {
        // 获得当前activity关联的PreferenceScreen
        prefs = activity.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
        PreferenceScreen bluetoothHookStatusUpdateConfigScreen = (PreferenceScreen) activity.findPreference("bluetooth_hook_status_update_config");

        // 蓝牙挂机状态上报包含按键
        enabledPref = (CheckBoxPreference) activity.findPreference("bluetooth_hook_status_update");
        timespacePref = (EditTextPreference) activity.getPreferenceScreen().findPreference("bluetooth_hook_status_update_timespace");

        updateSummaries();

        // 注册一个属性改变的监听器
        SharedPreferences shared = activity.getPreferenceScreen().getSharedPreferences();
        shared.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any changed key triggers this, including the interval, so the restart below applies a
        // new interval.
        updateSummaries();

        // 判断是开启还是关闭蓝牙挂机状态上报模块
        if (sharedPreferences.getBoolean("bluetooth_hook_status_update", true)) {
            // 先停止模块并重新启动模块（主要是为获得修改设置后的值）
            BluetoothHookStatusUpdateUtil.getInstance().stopUpdate();
            // Stopping first means the restart reloads the settings. A missing enable flag counts
            // as enabled.
            BluetoothHookStatusUpdateUtil.getInstance().startUpdate();
        } else {
            // 停止蓝牙挂机状态上报模块
            BluetoothHookStatusUpdateUtil.getInstance().stopUpdate();
        }
    }

    public void updateSummaries() {
        enabledPref.setChecked(prefs.getBoolean("bluetooth_hook_status_update", true));
        // The interval summary defaults to 5 when nothing is stored.
        timespacePref.setSummary(prefs.getString("bluetooth_hook_status_update_timespace", "5"));
    }

    /**
     * Pairs with the registration in initPreferences, so after this call preference edits no
     * longer restart the report.
     */
    protected void unregister() {
        SharedPreferences shared = activity.getPreferenceScreen().getSharedPreferences();
        shared.unregisterOnSharedPreferenceChangeListener(this);
    }

}
