/*
 * Binds the echo-cancellation delay and enable preferences of an AudioSetting screen to static
 * fields in JsoaGlobalVar. init looks up both preferences, fills their display from the helper's
 * shared preferences with the JsoaGlobalVar values as defaults, and registers this object for
 * changes. onPreferenceChange then validates each new value and copies it into the matching field.
 */
package com.dordetia.activity.clusterconfig;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.sip.lib.CmaSipPhoneHelper;

public class AecSettingListener implements Preference.OnPreferenceChangeListener
{
    private AudioSetting activity = null;
    
    private EditTextPreference delayPref = null;
    
    private CheckBoxPreference aecEnabledPref = null;
    
    public AecSettingListener(AudioSetting activity)
    {
        this.activity = activity;
    }
    
    public void init()
    {
        initPreferences();
    }
    
    private void initPreferences()
    {
        delayPref = (EditTextPreference) activity.findPreference("aec_delay");
        delayPref.setOnPreferenceChangeListener(this);
        // The summary shows the stored delay, falling back to the current AUDIO_AEC_DELAY as text.
        delayPref.setSummary(CmaSipPhoneHelper.getInstance().getSharedPreferences()
                .getString("aec_delay", "" + JsoaGlobalVar.AUDIO_AEC_DELAY));
        
        aecEnabledPref = (CheckBoxPreference) activity.findPreference("aec_enabled");
        aecEnabledPref.setOnPreferenceChangeListener(this);
        aecEnabledPref.setChecked(CmaSipPhoneHelper.getInstance().getSharedPreferences()
                .getBoolean("aec_enabled", JsoaGlobalVar.AUDIO_AEC_ENABLED));
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        if (preference == delayPref)
        {
            String value = (String) newValue;
            // An empty delay shows a short toast, and returning false rejects it, so the stored
            // value and summary stay unchanged.
            if ("".equals(value))
            {
                Toast.makeText(activity, "不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
            
            // Non-numeric text such as "12a" is rejected silently by returning false before the
            // global field changes. Entering "120" sets AUDIO_AEC_DELAY to 120 and makes "120" the
            // summary.
            try
            {
                JsoaGlobalVar.AUDIO_AEC_DELAY = Integer.parseInt(value);
            }
            catch (NumberFormatException e)
            {
                return false;
            }
            delayPref.setSummary(value);
            return true;
        }
        
        if (preference == aecEnabledPref)
        {
            JsoaGlobalVar.AUDIO_AEC_ENABLED = (Boolean) newValue;
            aecEnabledPref.setChecked((Boolean) newValue);
            return true;
        }
        
        return true;
    }
    
}
