/*
 * Builds the professional settings screen once, when init calls setupPreferences. That step opens
 * the "com.dordetia.jsoa_preferences" store into prefs, gives each sub-screen a click listener
 * that starts its own settings activity, and removes entries from the "professional_setting"
 * screen according to stored flags. Most removal flags default to false, so those entries appear
 * only when the flag is stored as true. The password entry opens a dialog whose widgets are kept
 * in this helper's fields. The dialog's confirm button then runs checkAndSavePassword against
 * those fields and prefs.
 */
package com.dordetia.activity.clusterconfig;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dordetia.activity.R;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * Builds the professional settings screen for a ProfesionalSetting activity. Each entry opens its
 * own settings activity, entries are hidden according to flags in "com.dordetia.jsoa_preferences",
 * and the settings password can be changed from a dialog.
 */
public class ProfessionalSettingHelper
{
    /**
     * Activity whose preference hierarchy is searched; it is also the Context for intents, dialogs
     * and toasts.
     */
    ProfesionalSetting settingActivity = null;
    /**
     * Assigned in setupPreferences and read again by checkAndSavePassword to verify the old
     * password, so init must have run first.
     */
    private SharedPreferences prefs;
    /**
     * These dialog widget fields are reassigned each time showChangePasswordDialog runs, so they
     * always point at the most recently opened dialog.
     */
    private Button confirmButton;
    private Button cancelButton;
    private EditText oldPwdField;
    private EditText newPwdField;
    private EditText confirmPwdField;
    private Dialog pwdDialog;
    
    public ProfessionalSettingHelper(ProfesionalSetting settingActivity)
    {
        this.settingActivity = settingActivity;
        
    }
    
    /**
     * Every lookup below casts a findPreference result and calls it at once, so this must run
     * after the activity has loaded a hierarchy containing all of these keys.
     */
    public void init()
    {
        setupPreferences();
    }
    
    private void setupPreferences()
    {
        prefs = settingActivity.getSharedPreferences("com.dordetia.jsoa_preferences",
                Context.MODE_PRIVATE);
        // Parent screen from which entries are removed; a removed entry keeps its listener but is
        // no longer shown.
        PreferenceScreen prefScreen = (PreferenceScreen)settingActivity.findPreference("professional_setting");
        PreferenceScreen videoSetting = (PreferenceScreen)settingActivity.findPreference("video_setting");

        videoSetting.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            
            @Override
            public boolean onPreferenceClick(Preference arg0)
            {
                DordetiaLog.d("ProfesionalSettingCompany", "video_setting");
                settingActivity.startActivity(new Intent(settingActivity, VideoSetting.class));
                // Returning false does not consume the click, so the framework's default click
                // handling still runs after the activity is started.
                return false;
            }
        });
        // True only when the multimedia feature is enabled but its checkbox is off. For example,
        // isMultimediaDisplaySetting=true with multimedia_display_setting=false gives true, and
        // the video entry is removed.
        boolean multimedia_display_setting = prefs.getBoolean("isMultimediaDisplaySetting", false)
                && !prefs.getBoolean("multimedia_display_setting", false);
        
        // isVideoSetting defaults to true, so the video entry is shown unless that flag is stored
        // as false or the multimedia case above applies.
        if (!prefs.getBoolean("isVideoSetting", true) || multimedia_display_setting)
        {
            prefScreen.removePreference(videoSetting);
        }
        
        // The audio, gps, ptt and beacon entries get listeners but no flag check, so this method
        // never removes them.
        PreferenceScreen audioSetting = (PreferenceScreen)settingActivity.findPreference("audio_setting");
        audioSetting.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            
            @Override
            public boolean onPreferenceClick(Preference arg0)
            {
                DordetiaLog.d("ProfesionalSettingCompany", "Audio_setting");
                settingActivity.startActivity(new Intent(settingActivity, AudioSetting.class));
                return false;
            }
        });
        
        PreferenceScreen gpsSetting = (PreferenceScreen)settingActivity.findPreference("gps_config");
        gpsSetting.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            
            @Override
            public boolean onPreferenceClick(Preference arg0)
            {
                DordetiaLog.d("ProfesionalSettingCompany", "gps config onclick");
                settingActivity.startActivity(new Intent(settingActivity, GpsSetting.class));
                return false;
            }
        });
        
        PreferenceScreen pttSetting = (PreferenceScreen)settingActivity.findPreference("ptt_config");
        pttSetting.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            
            @Override
            public boolean onPreferenceClick(Preference arg0)
            {
                DordetiaLog.d("ProfesionalSettingCompany", "ptt config onclick");
                settingActivity.startActivity(new Intent(settingActivity, PttSetting.class));
                return false;
            }
        });
        // 修改设置密码
        PreferenceScreen changeSetPwd = (PreferenceScreen)settingActivity.findPreference("change_setting_password");
        changeSetPwd.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            
            @Override
            public boolean onPreferenceClick(Preference arg0)
            {
                DordetiaLog.d("ProfesionalSettingCompany", "change Setting Password onclick");
                showChangePasswordDialog(settingActivity);// 获取原密码并修改密码
                return false;
            }
        });
        // Defaults to false, so the password entry stays hidden unless the flag is stored as true.
        // The display, battery, wifi, sensor, brainwave, heart-rate and Bluetooth hook entries
        // below follow the same default-false pattern, each with its own flag key.
        if (!prefs.getBoolean("isChangeSettingPasswordSetting", false))
        {
            prefScreen.removePreference(changeSetPwd);
        }
        // 显示
        PreferenceScreen displaySetting = (PreferenceScreen)settingActivity.findPreference("display_setting");
        displaySetting.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            
            @Override
            public boolean onPreferenceClick(Preference arg0)
            {
                DordetiaLog.d("ProfesionalSettingCompany", "display setting onclick");
                settingActivity.startActivity(new Intent(settingActivity, DisplaySetting.class));
                return false;
            }
        });
        if (!prefs.getBoolean("isDisplaySetting", false))
        {
            prefScreen.removePreference(displaySetting);
        }
        
        PreferenceScreen batteryInfoUpdateSetting = (PreferenceScreen)settingActivity.findPreference("battery_info_update_setting");
        batteryInfoUpdateSetting.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            
            @Override
            public boolean onPreferenceClick(Preference arg0)
            {
                DordetiaLog.d("ProfesionalSettingCompany", "battery_info_update setting onclick");
                settingActivity.startActivity(new Intent(settingActivity, BatteryInfoUpdateSetting.class));
                return false;
            }
        });
        if (!prefs.getBoolean("isBatteryInfoUpdate", false))
        {
            prefScreen.removePreference(batteryInfoUpdateSetting);
        }
        
        PreferenceScreen wifiInfoUpdateSetting = (PreferenceScreen)settingActivity.findPreference("wifi_info_update_setting");
        wifiInfoUpdateSetting.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            
            @Override
            public boolean onPreferenceClick(Preference arg0)
            {
                DordetiaLog.d("ProfesionalSettingCompany", "wifi_info_update setting onclick");
                settingActivity.startActivity(new Intent(settingActivity, WIFIInfoUpdateSetting.class));
                return false;
            }
        });
        if (!prefs.getBoolean("isWifiInfoUpdate", false))
        {
            prefScreen.removePreference(wifiInfoUpdateSetting);
        }
        
        PreferenceScreen beaconSetting = (PreferenceScreen)settingActivity.findPreference("beacon_setting");
        beaconSetting.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            
            @Override
            public boolean onPreferenceClick(Preference arg0)
            {
                DordetiaLog.d("ProfesionalSettingCompany", "beacon_setting onclick");
                settingActivity.startActivity(new Intent(settingActivity, BeaconSetting.class));
                return false;
            }
        });
        
        PreferenceScreen sensorSetting = (PreferenceScreen)settingActivity.findPreference("sensor_config");
        sensorSetting.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            
            @Override
            public boolean onPreferenceClick(Preference arg0)
            {
                DordetiaLog.d("ProfesionalSettingCompany", "sensor config onclick");
                settingActivity.startActivity(new Intent(settingActivity, SensorSetting.class));
                return false;
            }
        });
        if (!prefs.getBoolean("isSensorInfoUpdate", false))
        {
            prefScreen.removePreference(sensorSetting);
        }
        
        PreferenceScreen brainwaveInfoUpdateSetting = (PreferenceScreen)settingActivity.findPreference("brainwave_info_update_setting");
        brainwaveInfoUpdateSetting.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            
            @Override
            public boolean onPreferenceClick(Preference arg0)
            {
                DordetiaLog.d("ProfesionalSettingCompany", "brainwave_info_update setting onclick");
                settingActivity.startActivity(new Intent(settingActivity, I2CBrainwaveInfoUpdateSetting.class));
                return false;
            }
        });
        if (!prefs.getBoolean("isBrainwaveInfoUpdate", false))
        {
            prefScreen.removePreference(brainwaveInfoUpdateSetting);
        }
        
        PreferenceScreen heartrateInfoUpdateSetting = (PreferenceScreen)settingActivity.findPreference("heartrate_info_update_setting");
        heartrateInfoUpdateSetting.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            
            @Override
            public boolean onPreferenceClick(Preference arg0)
            {
                DordetiaLog.d("ProfesionalSettingCompany", "heartrate_info_update setting onclick");
                settingActivity.startActivity(new Intent(settingActivity, HeartrateInfoUpdateSetting.class));
                return false;
            }
        });
        if (!prefs.getBoolean("isHeartrateInfoUpdate", false))
        {
            prefScreen.removePreference(heartrateInfoUpdateSetting);
        }
        
        PreferenceScreen bluetoothHookStatusUpdateSetting = (PreferenceScreen)settingActivity.findPreference("bluetooth_hook_status_update_setting");
        bluetoothHookStatusUpdateSetting.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            
            @Override
            public boolean onPreferenceClick(Preference arg0)
            {
                DordetiaLog.d("ProfesionalSettingCompany", "bluetooth_hook_status_update setting onclick");
                settingActivity.startActivity(new Intent(settingActivity,
                        BluetoothHookStatusUpdateSetting.class));
                return false;
            }
        });
        if (!prefs.getBoolean("isBluetoothHookStatusUpdate", false))
        {
            prefScreen.removePreference(bluetoothHookStatusUpdateSetting);
        }
        // ftp服务器IP
        EditTextPreference ftpServer = (EditTextPreference)settingActivity.getPreferenceScreen()
                .findPreference("ftp_server");
        // login_mode defaults to an empty string. Any value other than exactly "ftp"
        // (case-sensitive) removes the ftp server field, so "FTP" hides it too.
        String mode = prefs.getString("login_mode", "");
        if (!"ftp".equals(mode))
        {
            prefScreen.removePreference(ftpServer);
        }
        // 多媒体文件下载
        CheckBoxPreference multimediaDownload = (CheckBoxPreference)settingActivity.findPreference("multimedia_display_setting");
        // Returning true persists the new checkbox value. The video entry's visibility is computed
        // only once, in the setup above, so a toggle here takes effect on the video entry only
        // when the screen is set up again.
        multimediaDownload.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {
            
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue)
            {
                DordetiaLog.d("ProfesionalSettingCompany", "multimedia_display_setting onclick");
                Boolean checkoutValue = (Boolean)newValue;
                return true;
            }
        });
        // The checkbox is shown only with isMultimediaDisplaySetting, the same flag that lets its
        // value affect the video entry.
        if (!prefs.getBoolean("isMultimediaDisplaySetting", false))
        {
            prefScreen.removePreference(multimediaDownload);
        }
        
        // The new value takes effect in DordetiaLog.savedLog immediately. Returning true also
        // persists it, so the checkbox and the log flag agree.
        CheckBoxPreference dsc = (CheckBoxPreference)settingActivity.findPreference("log_dscp");
        dsc.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {
            
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue)
            {
                DordetiaLog.d("ProfesionalSettingCompany", "log setting onclick");
                Boolean checkoutValue = (Boolean)newValue;
                DordetiaLog.savedLog = checkoutValue;
                return true;
            }
        });
        
        // Empty hook that runs after all entries are wired and filtered.
        this.onSetupFinished();
    }
    
    private void onSetupFinished()
    {
    }
    
    /*
     * 修改终端设置密码
     */
    private void showChangePasswordDialog(ProfesionalSetting activity)
    {
        // A new dialog is created on every click; the previous dialog's widgets are no longer
        // referenced once the fields below are reassigned.
        pwdDialog = new Dialog(activity, R.style.PasswordDialog);
        pwdDialog.setContentView(R.layout.change_pwd);
        oldPwdField = (EditText)pwdDialog.findViewById(R.id.old_pwd);
        newPwdField = (EditText)pwdDialog.findViewById(R.id.new_pwd);
        confirmPwdField = (EditText)pwdDialog.findViewById(R.id.new_pwd2);
        confirmButton = (Button)pwdDialog.findViewById(R.id.changepwd_confirm);
        cancelButton = (Button)pwdDialog.findViewById(R.id.changepwd_cancle);
        
        confirmButton.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                // Every failed check only shows a toast, so the dialog stays open for another try.
                checkAndSavePassword();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                pwdDialog.dismiss();
            }
        });
        pwdDialog.show();
    }
    
    /**
     * check the validation of password
     */
    
    private void checkAndSavePassword()
    {
        // Checks run in a fixed order: old password non-empty, old password matches, new
        // non-empty, confirmation non-empty, then new equals confirmation. Only the first failing
        // check shows its toast.
        String oldPwd = oldPwdField.getText().toString();
        
        if ("".equals(oldPwd))
        {
            Toast.makeText(settingActivity, "旧密码不能为空", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // The old password is accepted if it equals either the stored "setting_password" or
            // the stored "password" value from prefs.
            if (!oldPwd.equals(prefs.getString("setting_password", ""))
                    && !oldPwd.equals(prefs.getString("password", "")))
            {
                Toast.makeText(settingActivity, "旧密码不正确", Toast.LENGTH_SHORT).show();
            }
            else
            {
                String newPwd = newPwdField.getText().toString();
                if ("".equals(newPwd))
                {
                    Toast.makeText(settingActivity, "新密码不能为空", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    String confirmPwd = confirmPwdField.getText().toString();
                    if ("".equals(confirmPwd))
                    {
                        Toast.makeText(settingActivity, "重复新密码不能为空", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Example: new "1234" and confirmation "1243" fail here, while "1234" in
                        // both fields reaches the save step.
                        if (!newPwd.equals(confirmPwd))
                        {
                            Toast.makeText(settingActivity, "两次新密码输入不同", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // The new value is written through CmaSipPhoneHelper's preferences
                            // rather than the prefs field. commit writes synchronously before the
                            // success toast is shown.
                            CmaSipPhoneHelper.getInstance()
                                    .getSharedPreferences()
                                    .edit()
                                    .putString("setting_password", confirmPwd)
                                    .commit();
                            Toast.makeText(settingActivity, "修改成功", Toast.LENGTH_SHORT).show();
                            // After a successful save the dialog is closed; on any earlier failure
                            // it stays open.
                            if (pwdDialog != null)
                            {
                                pwdDialog.dismiss();
                                pwdDialog.cancel();
                            }
                        }
                    }
                }
            }
        }
    }
}
