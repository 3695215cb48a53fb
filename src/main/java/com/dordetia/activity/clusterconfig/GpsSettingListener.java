/*
 * Drives the GPS settings screen and shows the latest position. init reads the preferences file,
 * looks up the position, interval, send-to, port and correction entries, hides the corrections
 * unless isGPSRevise is set and hides the port unless gps_mode is wifi. It then fills the
 * summaries and registers for changes. Each change repairs unparseable numeric values, refreshes
 * the summaries and restarts GPS through GpsSetting.mapManager. As an Action, run receives
 * messages and redraws the position summary from the GPSDataModel singleton on the UI thread.
 */
package com.dordetia.activity.clusterconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.dordetia.activity.R;
import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.gps.GPSDataModel;
import com.dordetia.utils.logUtils.DordetiaLog;

public class GpsSettingListener implements SharedPreferences.OnSharedPreferenceChangeListener, Action {

    private SharedPreferences prefs;

    private Preference gpsPref;

    private EditTextPreference timespacePref;

    private EditTextPreference longitudePref;

    private EditTextPreference latitudePref;

    private EditTextPreference sendToPref;

    private EditTextPreference portPref;

    private boolean gpsOpen;

    private GpsSetting activity;

    /**
     * The shared GPSDataModel instance whose lon and lat fields are read for the position summary.
     */
    private GPSDataModel model;

    /**
     * Localized labels are resolved once in the constructor and reused for each summary.
     */
    private String lonLabel;

    private String latLabel;

    public GpsSettingListener(GpsSetting activity) {
        this.activity = activity;
        this.model = GPSDataModel.getInstance();
        this.lonLabel = this.activity.getString(R.string.lon);
        this.latLabel = this.activity.getString(R.string.lat);
    }

    public void init() {
        initPreferences();
    }

    private void initPreferences() {
        // 获得当前activity关联的PreferenceScreen
        prefs = activity.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
        PreferenceScreen gpsSettingScreen = (PreferenceScreen) activity.findPreference("gps_setting");

        // GPS包含的按键
        gpsPref = activity.getPreferenceScreen().findPreference("gps");

        longitudePref = (EditTextPreference) activity.getPreferenceScreen().findPreference("gps_longitude_revise");
        latitudePref = (EditTextPreference) activity.getPreferenceScreen().findPreference("gps_latitude_revise");
        boolean revise = prefs.getBoolean("isGPSRevise", false);

        // 如果没有纠偏，就把纠偏的设置项从设置界面移除，否则，保留在设置界面
        if (!revise) {
            gpsSettingScreen.removePreference(longitudePref);
            gpsSettingScreen.removePreference(latitudePref);
        }

        // 取得定时器时间间隔和要发送到的设备号
        timespacePref = (EditTextPreference) activity.getPreferenceScreen().findPreference("gpstimespace");
        sendToPref = (EditTextPreference) activity.getPreferenceScreen().findPreference("sendto");

        // 如果使用WIFI定位，那么，就将端口的设置项添加到设置界面，否则，将端口的设置项从设置界面移除
        portPref = (EditTextPreference) activity.getPreferenceScreen().findPreference("gps_port");
        // gps_mode defaults to baidu, so the port entry is shown only when wifi is stored.
        String gps_mode = prefs.getString("gps_mode", "baidu");
        if (!"wifi".equals(gps_mode)) {
            gpsSettingScreen.removePreference(portPref);
        }

        updateSummaries();

        // 注册一个属性改变的监听器
        SharedPreferences shared = activity.getPreferenceScreen().getSharedPreferences();
        shared.registerOnSharedPreferenceChangeListener(this);

        // 取得定位是否开启
        gpsOpen = prefs.getBoolean("gps_open", true);
    }

    /**
     * Logs the position and rewrites the summary as two lines: the longitude label, a full-width
     * colon and the longitude, then a newline and the same for latitude.
     */
    private void updateLocationSummary() {
        DordetiaLog.d("GpsSettingCompany", "当前经度：" + model.lon);
        DordetiaLog.d("GpsSettingCompany", "当前纬度：" + model.lat);

        gpsPref.setSummary(lonLabel + "：" + model.lon + "\n" + latLabel + "：" + model.lat);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // GPS定时器时间间隔
        try {
            // This only validates. A non-integer interval such as "5s" is replaced by "5" and
            // committed, and that commit changes a preference, so this callback runs again, finds
            // valid values and passes straight through.
            Integer.parseInt(prefs.getString("gpstimespace", "5"));
        } catch (Exception e) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gpstimespace", "5");
            editor.commit();
        }

        // GPS经度纠偏
        try {
            // The corrections must parse as doubles. An invalid value is reset to "0", the same
            // default used when it is unset.
            Double.parseDouble(prefs.getString("gps_longitude_revise", "0"));
        } catch (Exception e) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gps_longitude_revise", "0");
            editor.commit();
        }

        // GPS纬度纠偏
        try {
            Double.parseDouble(prefs.getString("gps_latitude_revise", "0"));
        } catch (Exception e) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gps_latitude_revise", "0");
            editor.commit();
        }
        // The summary refresh and GPS restart run for every changed key, after the stored values
        // have been repaired.
        updateSummaries();
        GpsSetting.mapManager.restartGps(activity);
    }

    public void updateSummaries() {
        gpsPref.setSummary(lonLabel + "：" + model.lon + "\n" + latLabel + "：" + model.lat);
        // Defaults shown when nothing is stored are send-to 90001, interval 5, port 9030 and both
        // corrections 0.
        sendToPref.setSummary(prefs.getString("sendto", "90001"));
        timespacePref.setSummary(prefs.getString("gpstimespace", "5"));
        if (portPref != null) {
            portPref.setSummary(prefs.getString("gps_port", "9030"));
        }
        if (longitudePref != null) {
            longitudePref.setSummary(prefs.getString("gps_longitude_revise", "0"));
        }
        if (latitudePref != null) {
            latitudePref.setSummary(prefs.getString("gps_latitude_revise", "0"));
        }
    }

    protected void unregister() {
        SharedPreferences shared = activity.getPreferenceScreen().getSharedPreferences();
        shared.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void run(Object obj) {
        // The message content is ignored. The redraw is posted to the UI thread, so the preference
        // view is changed there whatever thread delivers the call.
        DordetiaLog.d("GpsSettingCompany", "客户端接到服务端发来的消息");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateLocationSummary();
            }
        });
    }

}
