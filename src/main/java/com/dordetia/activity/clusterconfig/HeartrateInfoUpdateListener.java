/*
 * Keeps the heart rate report settings screen in step with the stored preferences and the
 * HeartrateInfoUpdateUtil singleton. init reads the preferences file, looks up the enable checkbox
 * and interval field, fills their display and then registers for changes. Each change refreshes
 * the display and restarts or stops the report, and unregister removes the registration.
 */
package com.dordetia.activity.clusterconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;

import com.dordetia.util.HeartrateInfoUpdateUtil;

public class HeartrateInfoUpdateListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences prefs;

    private EditTextPreference timespacePref;


    private CheckBoxPreference enabledPref;

    private HeartrateInfoUpdateSetting activity;

    public HeartrateInfoUpdateListener(HeartrateInfoUpdateSetting activity) {
        this.activity = activity;
    }

    public void init() {
        initPreferences();
    }

    private void initPreferences() {
        // 获得当前activity关联的PreferenceScreen
        prefs = activity.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
        PreferenceScreen heartrateInfoUpdateConfigScreen = (PreferenceScreen) activity.findPreference("heartrate_info_update_config");

        // 心率信息上报包含按键
        enabledPref = (CheckBoxPreference) activity.findPreference("heartrate_info_update");
        timespacePref = (EditTextPreference) activity.getPreferenceScreen().findPreference("heartrate_info_update_timespace");

        updateSummaries();

        // 注册一个属性改变的监听器
        SharedPreferences shared = activity.getPreferenceScreen().getSharedPreferences();
        shared.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for any changed key, so the report restarts even when an unrelated key changes.
        updateSummaries();

        // 判断是开启还是关闭心率信息上报模块
        if (sharedPreferences.getBoolean("heartrate_info_update", true)) {
            // 先停止模块并重新启动模块（主要是为获得修改设置后的值）
            HeartrateInfoUpdateUtil.getInstance().stopUpdate();
            // Stopping and then starting makes the report pick up a new interval. An absent enable
            // flag counts as on.
            HeartrateInfoUpdateUtil.getInstance().startUpdate();
        } else {
            // 停止心率信息上报模块
            HeartrateInfoUpdateUtil.getInstance().stopUpdate();
        }
    }

    public void updateSummaries() {
        // The checkbox is reset from storage on every refresh, and the interval summary defaults
        // to 5 when unset.
        enabledPref.setChecked(prefs.getBoolean("heartrate_info_update", true));
        timespacePref.setSummary(prefs.getString("heartrate_info_update_timespace", "5"));
    }

    /**
     * Undoes the registration from initPreferences.
     */
    protected void unregister() {
        SharedPreferences shared = activity.getPreferenceScreen().getSharedPreferences();
        shared.unregisterOnSharedPreferenceChangeListener(this);
    }

}
