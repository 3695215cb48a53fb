/*
 * Keeps the battery report settings screen in step with the stored preferences and the
 * BatteryInfoUpdateUtil singleton. init reads the preferences file, looks up the enable checkbox
 * and the interval, server and port fields, and hides server and port unless the login mode is
 * ftp. It then fills the summaries and only after that registers for preference changes. Every
 * later change refreshes all summaries and restarts or stops the report so it runs with the new
 * values, and unregister removes the registration.
 */
package com.dordetia.activity.clusterconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;

import com.dordetia.util.BatteryInfoUpdateUtil;

public class BatteryInfoUpdateListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences prefs;

    private EditTextPreference timespacePref;

    private EditTextPreference serverPref;

    private EditTextPreference portPref;

    private CheckBoxPreference enabledPref;

    private BatteryInfoUpdateSetting activity;

    public BatteryInfoUpdateListener(BatteryInfoUpdateSetting activity) {
        this.activity = activity;
    }

    public void init() {
        initPreferences();
    }

    private void initPreferences() {
        // 获得当前activity关联的PreferenceScreen
        prefs = activity.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
        PreferenceScreen batteryInfoUpdateConfigScreen = (PreferenceScreen) activity.findPreference("battery_info_update_config");

        // 电池信息上报包含按键
        enabledPref = (CheckBoxPreference) activity.findPreference("battery_info_update");
        timespacePref = (EditTextPreference) activity.getPreferenceScreen().findPreference("battery_info_update_timespace");
        serverPref = (EditTextPreference) activity.getPreferenceScreen().findPreference("battery_info_update_server");
        portPref = (EditTextPreference) activity.getPreferenceScreen().findPreference("battery_info_update_port");

        // 如果登录业务不是ftp的话，那么就把服务器地址与端口从设置界面移除
        String loginModel = prefs.getString("login_mode", "");
        // With no stored login_mode the default is empty, so server and port are hidden. Their
        // fields remain set, so updateSummaries can still write to them.
        if (!"ftp".equals(loginModel)) {
            batteryInfoUpdateConfigScreen.removePreference(serverPref);
            batteryInfoUpdateConfigScreen.removePreference(portPref);
        }

        updateSummaries();

        // 注册一个属性改变的监听器
        SharedPreferences shared = activity.getPreferenceScreen().getSharedPreferences();
        shared.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any changed key, not only the battery keys, triggers the summary refresh and the restart
        // below.
        updateSummaries();

        // 判断是开启还是关闭电池信息上报模块
        if (sharedPreferences.getBoolean("battery_info_update", true)) {
            // 如果电池信息上报模块已经运行，则先停止模块并重新启动模块（主要是为获得修改设置后的值）
            BatteryInfoUpdateUtil.getInstance().stopUpdate();
            // Stopping before starting makes the report pick up a changed interval, server or
            // port. The enable flag counts as true when absent.
            BatteryInfoUpdateUtil.getInstance().startUpdate();
        } else {
            // 如果电池信息上报模块为运行状态，则停止该模块
            BatteryInfoUpdateUtil.getInstance().stopUpdate();
        }
    }

    public void updateSummaries() {
        // Defaults shown when nothing is stored are interval 60, port 9020 and an empty server.
        enabledPref.setChecked(prefs.getBoolean("battery_info_update", true));
        serverPref.setSummary(prefs.getString("battery_info_update_server", ""));
        timespacePref.setSummary(prefs.getString("battery_info_update_timespace", "60"));
        portPref.setSummary(prefs.getString("battery_info_update_port", "9020"));
    }

    /**
     * Removes the registration made in initPreferences, so later changes no longer restart the
     * report.
     */
    protected void unregister() {
        SharedPreferences shared = activity.getPreferenceScreen().getSharedPreferences();
        shared.unregisterOnSharedPreferenceChangeListener(this);
    }

}
