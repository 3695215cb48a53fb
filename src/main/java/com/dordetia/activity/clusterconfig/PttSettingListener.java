/*
 * Binds three PTT preferences of a PttSetting screen to this single listener, which copies each
 * accepted change into static JsoaGlobalVar fields. init must run first, because
 * onPreferenceChange tells the preferences apart by comparing object identity with the fields that
 * bindPreferences fills. Returning true lets the framework persist the value; the release-delay
 * branch returns false for input it rejects.
 */
package com.dordetia.activity.clusterconfig;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 *
 * ptt 设置 listener 
 *
 */
public class PttSettingListener implements Preference.OnPreferenceChangeListener
{
    PttSetting activity = null;
    CheckBoxPreference talkRightTonePref = null;
    ListPreference pttPref = null;
    EditTextPreference releaseDelayPref = null;
    
    public PttSettingListener(PttSetting activity)
    {
        this.activity = activity;
    }
    
    public void init()
    {
        bindPreferences();
    }
    
    /**
     * bind preferences to listener
     * 
     */
    private void bindPreferences()
    {
        talkRightTonePref = (CheckBoxPreference)activity.findPreference("ptt_talk_right_tone");
        talkRightTonePref.setOnPreferenceChangeListener(this);
        
        pttPref = (ListPreference)activity.findPreference("pttSetting");
        pttPref.setOnPreferenceChangeListener(this);
        
        releaseDelayPref = (EditTextPreference)activity.findPreference("group_release_delay");
        releaseDelayPref.setOnPreferenceChangeListener(this);
        // The summary starts from the in-memory global value, not from the text stored for the
        // preference.
        releaseDelayPref.setSummary(JsoaGlobalVar.GROUP_RELEASE_DELAY + "");
    }
    
    @Override
    public boolean onPreferenceChange(Preference wisgetPref, Object obj)
    {
        // Uses reference equality against the bound preferences; a preference that was never bound
        // falls through and is accepted unchanged.
        if (wisgetPref == talkRightTonePref)
        {
            JsoaGlobalVar.talkingRightTone = (Boolean)obj;
        }
        else if (wisgetPref == pttPref)
        {
            // The list value arrives as a String and is parsed to an int before being stored
            // globally.
            JsoaGlobalVar.pttSetting = Integer.parseInt((String)obj);
            DordetiaLog.d("PTTConfigCompany", " ptt down time - " + obj);
        }
        else if (wisgetPref == releaseDelayPref)
        {
            String releasetime = (String)obj;
            // Empty text is rejected with a long toast and, because false is returned, is not
            // stored. Other text that does not parse as an integer is not stored either.
            if ("".equals(releasetime))
            {
                Toast.makeText(activity, "不能为空", Toast.LENGTH_LONG).show();
                return false;
            }
            int delay;
            try
            {
                delay = Integer.parseInt(releasetime);
            }
            catch (NumberFormatException e)
            {
                return false;
            }
            // Example: entering "300" sets GROUP_RELEASE_DELAY to 300, and the summary then shows
            // "300".
            JsoaGlobalVar.GROUP_RELEASE_DELAY = delay;
            DordetiaLog.d("PTTConfigCompany",
                    " ptt release time - " + JsoaGlobalVar.GROUP_RELEASE_DELAY);
            
            releaseDelayPref.setSummary(releasetime);
        }
        
        // Reached for the tone checkbox, the PTT list and a valid delay, so each of these is
        // persisted.
        return true;
    }
}
