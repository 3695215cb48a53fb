/*
 * Keeps a sensor settings screen in step with live sensor readings and with the stored sensor
 * options. start fills the summaries and registers this helper both as a preference-change
 * listener and as a sensor-data listener on the SIP helper's global listener. A preference change
 * first repairs an unparsable interval, then either restarts I2CSensorInfoUpdateUtil updating or
 * stops it and zeroes the readings. Readings come from static fields on I2CSensorInfoUpdateUtil
 * plus the GPS model's height. stopListening undoes both registrations made in start.
 */
package com.dordetia.activity.clusterconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.dordetia.activity.R;
import com.dordetia.jsoa.gps.GPSDataModel;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.util.I2CSensorInfoUpdateUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 
 * Sensor设置实例
 * 
 */

public class SensorSettingHelper implements SharedPreferences.OnSharedPreferenceChangeListener,
        GlobalSipPhoneListener.SensorDataRefreshListener
{
    private SharedPreferences prefs;
    private SensorSetting activity;
    private EditTextPreference sendtoPref, timespacePref;
    private Preference sensorPref;
    private String temperatureLabel;
    private String humidityLabel;
    private String pressureLabel;
    private String heightLabel;
    /**
     * Shared GPS model; its height is shown as the altitude reading and is reset to 0 when the
     * sensor is switched off.
     */
    private GPSDataModel gpsModel;
    
    public SensorSettingHelper(SensorSetting activity)
    {
        this.activity = activity;
        
        temperatureLabel = this.activity.getString(R.string.sensor_temperature);
        humidityLabel = this.activity.getString(R.string.sensor_humidity);
        pressureLabel = this.activity.getString(R.string.sensor_pressure);
        heightLabel = this.activity.getString(R.string.sensor_height);
        gpsModel = GPSDataModel.getInstance();
    }
    
    /**
     * Must run before refreshSummaries or any callback, because the preference fields and prefs
     * are assigned only during registration.
     */
    public void start()
    {
        registerListeners();
    }
    
    private void registerListeners()
    {
        prefs = activity.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
        PreferenceScreen sensorSetting = (PreferenceScreen)activity.findPreference("sensor_setting");
        
        sensorPref = activity.getPreferenceScreen().findPreference("sensor");
        timespacePref = (EditTextPreference)activity.getPreferenceScreen().findPreference("sensor_timespace");
        sendtoPref = (EditTextPreference)activity.getPreferenceScreen().findPreference("sensor_sendto");
        
        // Filling the summaries before registering means the screen shows current values even if
        // no change or data event ever arrives.
        refreshSummaries();
        
        activity.getPreferenceScreen()
                .getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener()
                .addSensorDataRefreshListener(SensorSettingHelper.this);
    }
    
    private void updateSensorSummary()
    {
        DordetiaLog.d("SensorSettingCompany", "当前温度：" + I2CSensorInfoUpdateUtil.temperature);
        DordetiaLog.d("SensorSettingCompany", "当前湿度：" + I2CSensorInfoUpdateUtil.humidity);
        DordetiaLog.d("SensorSettingCompany", "当前气压：" + I2CSensorInfoUpdateUtil.pressure);
        DordetiaLog.d("SensorSettingCompany", "当前高度：" + gpsModel.height);
        // Builds one line per reading. For example, when the sensor is off, all four lines end in
        // 0, because the values were just zeroed by the caller.
        sensorPref.setSummary(temperatureLabel + "：" + I2CSensorInfoUpdateUtil.temperature + "\n"
                + humidityLabel + "：" + I2CSensorInfoUpdateUtil.humidity + "\n" + pressureLabel + "："
                + I2CSensorInfoUpdateUtil.pressure + "\n" + heightLabel + "：" + gpsModel.height);
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        try
        {
            // Runs on every key change, not only the interval key. A stored interval such as "abc"
            // fails to parse and is overwritten with the default "5".
            Integer.parseInt(
                    this.prefs.getString("sensor_timespace", "5"));
        }
        catch (Exception e)
        {
            // 恢复成默认值
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putString("sensor_timespace", "5");
            editor.commit();
        }
        
        refreshSummaries();
        // Reads "sensor_open" from the callback's prefs parameter, defaulting to true. When it is
        // on, stopping before starting restarts updating after any change.
        if (prefs.getBoolean("sensor_open", true))
        {
            
            //数据更新
            I2CSensorInfoUpdateUtil.getInstance().stopUpdate();
            I2CSensorInfoUpdateUtil.getInstance().startUpdate();
        }
        else
        {
            // Turning the sensor off stops updates and zeroes all four readings, then refreshes
            // the summary so the zeros are shown.
            I2CSensorInfoUpdateUtil.getInstance().stopUpdate();
            I2CSensorInfoUpdateUtil.temperature = 0;
            I2CSensorInfoUpdateUtil.humidity = 0;
            I2CSensorInfoUpdateUtil.pressure = 0;
            gpsModel.height = 0;
            
            updateSensorSummary();
        }
    }
    
    public void refreshSummaries()
    {
        sensorPref.setSummary(temperatureLabel + "：" + I2CSensorInfoUpdateUtil.temperature + "\n"
                + humidityLabel + "：" + I2CSensorInfoUpdateUtil.humidity + "\n" + pressureLabel + "："
                + I2CSensorInfoUpdateUtil.pressure + "\n" + heightLabel + "：" + gpsModel.height);
        
        // The defaults "90001" and "5" are shown only when the key is absent, and "5" matches the
        // fallback written above.
        sendtoPref.setSummary(
                prefs.getString("sensor_sendto", "90001"));
        timespacePref.setSummary(
                prefs.getString("sensor_timespace", "5"));
    }
    
    /**
     * Remove this helper's listeners from the shared preferences and the SIP helper.
     */
    protected void stopListening()
    {
        // Pairs with registerListeners; without this call the helper remains registered with both
        // sources.
        activity.getPreferenceScreen()
                .getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener()
                .removeSensorDataRefreshListener(SensorSettingHelper.this);
    }
    
    @Override
    public void onSensorDataRefresn()
    {
        DordetiaLog.d("SensorSettingCompany", "客户端接到服务端发来的消息");
        // The summary is set inside runOnUiThread, so the preference's view is updated on the UI
        // thread whichever thread delivers this callback.
        activity.runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                updateSensorSummary();
                
            }
        });
    }
}
