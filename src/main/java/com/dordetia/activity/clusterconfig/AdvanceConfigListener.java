/*
 * Drives the advanced settings screen of an AdvanceConfigs activity. The constructor registers for
 * shared-preference changes at once, and init must then be called to look up the preferences,
 * attach the change listener to the group-call and vibrate checkboxes, and hide the auto-open and
 * video orientation entries when video settings are off. Checkbox changes are copied into static
 * fields of JsoaGlobalVar. Any change to the stored videoReturnOrientation value refreshes that
 * list's summary.
 */
package com.dordetia.activity.clusterconfig;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

public class AdvanceConfigListener  implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener
{

    /**
     * Kept as fields so onPreferenceChange can tell which checkbox fired by comparing references.
     */
    CheckBoxPreference groupCallPref = null;
    CheckBoxPreference vibrateRingerPref;
    ListPreference videoOrientationPref = null;

    AdvanceConfigs activity = null;

    public AdvanceConfigListener(AdvanceConfigs activity)
    {
        this.activity = activity;

        // Registering here means callbacks can arrive before init has looked up
        // videoOrientationPref, so updateOrientationSummary checks that field for null.
        SharedPreferences shared = this.activity.getPreferenceScreen().getSharedPreferences();
        shared.registerOnSharedPreferenceChangeListener(this);
    }

    public void init()
    {
        initPreferences();
    }

    private void initPreferences()
    {
        PreferenceScreen advancePrefScreen = (PreferenceScreen) activity.findPreference("advance_setting");
        //拨号是否必须走群呼
        groupCallPref = (CheckBoxPreference)activity.findPreference("groupCallPrefer");
        groupCallPref.setOnPreferenceChangeListener(this);

        vibrateRingerPref = (CheckBoxPreference)activity.findPreference("vibrateRinger");
        vibrateRingerPref.setOnPreferenceChangeListener(this);

        CheckBoxPreference autoOpenPref = (CheckBoxPreference)activity.findPreference("autoOpen");

        //视频返回角度
        videoOrientationPref = (ListPreference)activity.findPreference("videoReturnOrientation");

        //视频设置
        boolean isVideoSetting = CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("isVideoSetting", true);
        // The multimedia display setting counts only when isMultimediaDisplaySetting is true and
        // multimedia_display_setting is false. For example, true and false hides the two video
        // entries, while true and true keeps them.
        boolean isMultimediaDisplaySetting = CmaSipPhoneHelper.getInstance()
                .getSharedPreferences().getBoolean("isMultimediaDisplaySetting", false)
                && !CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("multimedia_display_setting", false);
        // Both entries are removed when video settings are off or multimedia display applies.
        // videoOrientationPref keeps its reference, so its summary is still written later.
        if (!isVideoSetting || isMultimediaDisplaySetting)
        {
            advancePrefScreen.removePreference(autoOpenPref);
            advancePrefScreen.removePreference(videoOrientationPref);
        }

        updateOrientationSummary();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        if(preference == groupCallPref)
        {
        	JsoaGlobalVar.groupCallPrefer = (Boolean) newValue;
        	DordetiaLog.d("AdvanceConfigCompany", "groupcall prefer :" + JsoaGlobalVar.groupCallPrefer);
        	return true;
        }
        if(preference == vibrateRingerPref)
        {
        	JsoaGlobalVar.vibrateRinger = (Boolean) newValue;
        	DordetiaLog.d("AdvanceConfigCompany", "vibrateRinger :" + JsoaGlobalVar.vibrateRinger);

        	return true;
        }

        // Every branch returns true, so the framework stores each new value. The casts above
        // assume both listened preferences are checkboxes that send Boolean values.
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        //视频角度值变化，同步修改summary
        if("videoReturnOrientation".equals(key))
        {
            updateOrientationSummary();
        }
    }

    /**
     * Description: 按当前视频返回角度更新summary
     */
    private void updateOrientationSummary()
    {
        // The stored string is parsed as an index into the list entries, with "0" as the default.
        // A stored "2" shows the third entry as the summary, and a non-numeric value throws
        // NumberFormatException here.
        int videoReturnOrientation = Integer.parseInt(SipUtil.getSharedPreferences(activity, "videoReturnOrientation", "0"));
        if(videoOrientationPref != null)
        {
            videoOrientationPref.setSummary(videoOrientationPref.getEntries()[videoReturnOrientation]);
        }
    }
}
