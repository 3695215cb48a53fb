/*
 * Keeps the brainwave report settings screen in step with the stored preferences and the
 * I2CBrainwaveInfoUpdateUtil singleton. init reads the preferences file, looks up the enable
 * checkbox and the interval, server and port fields, and hides the interval in socket upload mode.
 * It then fills the summaries and registers for changes. Each change refreshes the summaries and
 * restarts or stops the report so it uses the new values, and unregister removes the registration.
 */
package com.dordetia.activity.clusterconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;

import com.dordetia.util.I2CBrainwaveInfoUpdateUtil;

public class BrainwaveInfoUpdateListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences prefs;

    private EditTextPreference timespacePref;

    private EditTextPreference serverPref;

    private EditTextPreference portPref;

    private CheckBoxPreference enabledPref;

    private I2CBrainwaveInfoUpdateSetting activity;

    public BrainwaveInfoUpdateListener(I2CBrainwaveInfoUpdateSetting activity) {
        this.activity = activity;
    }

    public void init() {
        initPreferences();
    }

    private void initPreferences() {
        // 获得当前activity关联的PreferenceScreen
        prefs = activity.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
        PreferenceScreen BrainwaveInfoUpdateConfigScreen = (PreferenceScreen) activity.findPreference("brainwave_info_update_config");

        // 脑电信息上报包含按键
        enabledPref = (CheckBoxPreference) activity.findPreference("brainwave_info_update");
        timespacePref = (EditTextPreference) activity.getPreferenceScreen().findPreference("brainwave_info_update_timespace");
        serverPref = (EditTextPreference) activity.getPreferenceScreen().findPreference("brainwave_info_update_server");
        portPref = (EditTextPreference) activity.getPreferenceScreen().findPreference("brainwave_info_update_port");

        // 如果脑电信息上报方式是socket方式，就把向服务器发送的间隔时间从设置移除
        String loginMode = prefs.getString("brainwave_upload_mode", "socket");
        if ("socket".equals(loginMode)) {
            BrainwaveInfoUpdateConfigScreen.removePreference(timespacePref);
        }

        // Runs after the removal, which still works because timespacePref keeps its reference
        // after being taken off the screen.
        updateSummaries();

        // 注册一个属性改变的监听器
        SharedPreferences shared = activity.getPreferenceScreen().getSharedPreferences();
        shared.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateSummaries();

        // 判断是开启还是关闭脑电信息上报模块
        if (sharedPreferences.getBoolean("brainwave_info_update", true)) {
            // 先停止模块并重新启动模块（主要是为获得修改设置后的值）
            I2CBrainwaveInfoUpdateUtil.getInstance().stopUpdate();
            // Stopping and then starting makes the running report reload the changed settings. A
            // missing enable flag counts as on.
            I2CBrainwaveInfoUpdateUtil.getInstance().startUpdate();
        } else {
            // 停止脑电信息上报模块
            I2CBrainwaveInfoUpdateUtil.getInstance().stopUpdate();
        }
    }

    public void updateSummaries() {
        // Defaults shown when nothing is stored are interval 60, port 5040 and an empty server.
        enabledPref.setChecked(prefs.getBoolean("brainwave_info_update", true));
        serverPref.setSummary(prefs.getString("brainwave_info_update_server", ""));
        timespacePref.setSummary(prefs.getString("brainwave_info_update_timespace", "60"));
        portPref.setSummary(prefs.getString("brainwave_info_update_port", "5040"));
    }

    /**
     * Removes the change registration, so edits made after leaving the screen no longer restart
     * the report.
     */
    protected void unregister() {
        SharedPreferences shared = activity.getPreferenceScreen().getSharedPreferences();
        shared.unregisterOnSharedPreferenceChangeListener(this);
    }

}
