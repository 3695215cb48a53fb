/*
 * Lets the display settings screen show or hide four main menus live. init looks up the group
 * call, single call, sms and discover checkboxes and attaches this object as their change
 * listener. onPreferenceChange matches the changed checkbox by reference, sets its check state,
 * and tells the FunctionUIManager singleton to show or hide the menu keyed by "group", "single",
 * "message" or "discover".
 */
package com.dordetia.activity.clusterconfig;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.dordetia.activity.FunctionUIManager;

public class DisplayMenuListener implements Preference.OnPreferenceChangeListener {

    private DisplaySetting activity = null;

    private CheckBoxPreference groupCallPref = null;

    private CheckBoxPreference singleCallPref = null;

    private CheckBoxPreference smsPref = null;

    private CheckBoxPreference discoverPref = null;

    public DisplayMenuListener(DisplaySetting activity) {
        this.activity = activity;
    }

    public void init() {
        initPreferences();
    }

    private void initPreferences() {
        groupCallPref = (CheckBoxPreference) activity.findPreference("menu_groupcall_enabled");
        groupCallPref.setOnPreferenceChangeListener(this);

        singleCallPref = (CheckBoxPreference) activity.findPreference("menu_singlecall_enabled");
        singleCallPref.setOnPreferenceChangeListener(this);

        smsPref = (CheckBoxPreference) activity.findPreference("menu_sms_enabled");
        smsPref.setOnPreferenceChangeListener(this);

        discoverPref = (CheckBoxPreference) activity.findPreference("menu_discover_enabled");
        discoverPref.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast assumes every listened preference sends a Boolean, which holds for the four
        // checkboxes registered in initPreferences.
        Boolean bNewValue = (Boolean) newValue;

        if (preference == groupCallPref) {
            // 组呼菜单
            groupCallPref.setChecked(bNewValue);
            // The menu is shown for true and hidden for false. For example, unticking sms calls
            // hideMenu("message").
            if (bNewValue) {
                FunctionUIManager.getInstance().showMenu("group");
            } else {
                FunctionUIManager.getInstance().hideMenu("group");
            }
            return true;
        } else if (preference == singleCallPref) {
            // 单呼菜单
            singleCallPref.setChecked(bNewValue);
            if (bNewValue) {
                FunctionUIManager.getInstance().showMenu("single");
            } else {
                FunctionUIManager.getInstance().hideMenu("single");
            }
            return true;
        } else if (preference == smsPref) {
            // 短信菜单
            smsPref.setChecked(bNewValue);
            if (bNewValue) {
                FunctionUIManager.getInstance().showMenu("message");
            } else {
                FunctionUIManager.getInstance().hideMenu("message");
            }
            return true;
        } else if (preference == discoverPref) {
            // 设备发现
            discoverPref.setChecked(bNewValue);
            if (bNewValue) {
                FunctionUIManager.getInstance().showMenu("discover");
            } else {
                FunctionUIManager.getInstance().hideMenu("discover");
            }
            return true;
        } else {
            // Unmatched preferences are accepted without any menu change.
            return true;
        }
    }

}
