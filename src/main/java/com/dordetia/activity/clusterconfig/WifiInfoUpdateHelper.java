/*
 * Links the Wi-Fi info upload preference widgets to their stored values and to WifiInfoManager.
 * start runs init, which looks up the widgets, hides the server and port entries in "http" upload
 * mode, fills the summaries and registers for changes. Every later change refreshes the summaries
 * and then restarts or stops uploading. stop removes the listener.
 */
package com.dordetia.activity.clusterconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;

import com.dordetia.util.WifiInfoManager;

/**
 * Shows the Wi-Fi info upload settings stored in "com.dordetia.jsoa_preferences" and restarts
 * WifiInfoManager whenever any of them changes.
 */
public class WifiInfoUpdateHelper implements SharedPreferences.OnSharedPreferenceChangeListener {

    private EditTextPreference serverPref;

    private EditTextPreference portPref;

    private EditTextPreference timeSpacePref;

    private CheckBoxPreference uploadCheckPref;

    private SharedPreferences prefs;

    private WIFIInfoUpdateSetting settingActivity;

    public WifiInfoUpdateHelper(WIFIInfoUpdateSetting settingActivity) {
        this.settingActivity = settingActivity;
    }

    public void start() {
        init();
    }

    private void init() {
        // Summaries are read from this named file, while the listener is registered on the
        // preference screen's SharedPreferences.
        prefs = settingActivity.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
        PreferenceScreen wifiInfoSetting = (PreferenceScreen) settingActivity.findPreference("wifi_info_update_config");
        uploadCheckPref = (CheckBoxPreference) settingActivity.findPreference("wifi_info_update");
        timeSpacePref = (EditTextPreference) settingActivity.getPreferenceScreen().findPreference("wifi_info_update_timespace");
        serverPref = (EditTextPreference) settingActivity.getPreferenceScreen().findPreference("wifi_info_update_server");
        portPref = (EditTextPreference) settingActivity.getPreferenceScreen().findPreference("wifi_info_update_port");

        // In "http" mode the server and port entries are removed from the screen. The widget
        // objects are still held, so refreshSummaries keeps setting their summaries.
        if ("http".equals(prefs.getString("wifi_upload_mode", ""))) {
            wifiInfoSetting.removePreference(serverPref);
            wifiInfoSetting.removePreference(portPref);
        }

        refreshSummaries();
        settingActivity.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Any key change triggers this. With upload enabled (true when unset), the manager is stopped
     * and then started, so a new server, port or interval takes effect; otherwise it is only
     * stopped.
     */
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        refreshSummaries();
        boolean extend = sp.getBoolean("wifi_info_update", true);
        if (extend) {
            WifiInfoManager.getInstance().stopUpdate();
            WifiInfoManager.getInstance().startUpdate();
        } else {

            WifiInfoManager.getInstance().stopUpdate();
        }

    }

    /**
     * Defaults when unset: upload enabled, empty server, interval "5", port "9030".
     */
    public void refreshSummaries() {

        uploadCheckPref.setChecked(prefs.getBoolean("wifi_info_update", true));

        serverPref.setSummary(prefs.getString("wifi_info_update_server", ""));
        timeSpacePref.setSummary(prefs.getString("wifi_info_update_timespace", "5"));
        portPref.setSummary(prefs.getString("wifi_info_update_port", "9030"));
    }

    /**
     * After this, edits no longer restart or stop WifiInfoManager.
     */
    protected void stop() {
        settingActivity.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

    }
}
