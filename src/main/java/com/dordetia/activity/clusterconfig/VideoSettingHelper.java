/*
 * Keeps the video settings screen's camera, resolution, bitrate, frame-rate and orientation
 * entries in step with stored preferences, and mirrors the choices into the shared
 * SipVideoDataModel singleton. start raises the model's activity flag and runs init. init looks up
 * the preference widgets, reads the soft-encode flag and camera choice from the CmaSipPhoneHelper
 * preferences, registers this object as a change listener and calls loadConfig(true). Each later
 * change goes through onSharedPreferenceChanged, which updates the model and normally ends in
 * loadConfig(false). unInitialize removes the listener and stop lowers the activity flag; neither
 * runs on its own from inside this class.
 */
package com.dordetia.activity.clusterconfig;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.Toast;

import com.dordetia.activity.R;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.mediastream.Version;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipAnalysisResolution;
import com.dordetia.videoclient.SipVideoDataModel;

import java.util.Arrays;

public class VideoSettingHelper implements SharedPreferences.OnSharedPreferenceChangeListener {
    private SipVideoDataModel dataModel;
    private SharedPreferences prefs;
    private VideoSetting settingActivity;
    /**
     * Number of cameras reported by SipAnalysisResolution, read once in init. A value of 1 makes
     * every path treat a camera choice of "1" as camera "0".
     */
    private int cameraCount;
    /**
     * Last values read by the listener and by loadConfig. cameraName keeps its previous value when
     * the chosen camera is not "0", "1" or "2".
     */
    private String cameraValue, cameraName, resolutionValue, bitValue;
    private String fpsValue = "0";

    private ListPreference cameraChoosePref, powerPref, bitPref;
    private CheckBoxPreference softEncodePref;
    private SipAnalysisResolution resolutionSource;
    /**
     * Set by any preference change other than autoOpen; this class only ever writes it.
     */
    private boolean userChanged = false;

    public VideoSettingHelper(VideoSetting settingActivity) {
        this.settingActivity = settingActivity;
        dataModel = SipVideoDataModel.getInstance();
    }

    public void start() {
        // Raised before init runs; stop is the only method here that lowers it again.
        dataModel.settingActivityFlag = true;
        init();
    }

    private void init() {
        resolutionSource = SipAnalysisResolution.getInstance();
        // get the resolution choice option
        powerPref = (ListPreference) settingActivity.findPreference("powerSetting");
        // get the bit choice option
        bitPref = (ListPreference) settingActivity.findPreference("bitSetting");
        cameraChoosePref = (ListPreference) settingActivity.findPreference("cameraChoose");// camera
        softEncodePref = (CheckBoxPreference) settingActivity.findPreference("softencode");

        // use cmasip's sharedpreferences
        prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();

        dataModel.isSoftEncode = prefs.getBoolean("softencode", false);
        // With a single camera the stored choice is ignored and camera "0" is forced, so a stored
        // "1" cannot select a camera the device lacks.
        cameraCount = resolutionSource.getPhoneSupportCameraNumber();
        if (cameraCount == 1) {
            dataModel.cameraChoose = "0";
        } else {
            dataModel.cameraChoose = prefs.getString("cameraChoose", "0");
        }
        // Soft decode always follows soft encode: the same boolean goes to the "softdecode" key
        // and to the model. commit writes synchronously, so the value is stored before loadConfig
        // runs.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("softdecode", dataModel.isSoftEncode);
        editor.commit();
        dataModel.isSoftDecode = dataModel.isSoftEncode;

        // Listens on the preference screen's own SharedPreferences, where widget edits are saved;
        // unInitialize removes this registration.
        settingActivity.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // fresh=true also fills the fps and orientation summaries. Later changes refresh those two
        // only when their own key changes.
        loadConfig(true);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // The dialog title of the resolution list follows the camera widget: "0" behind_setting,
        // "1" front_setting, "2" uvc_setting. Any other value leaves the title as it was.
        cameraValue = cameraChoosePref.getValue();
        if (cameraValue.equals("0")) {
            powerPref.setDialogTitle(R.string.behind_setting);
        } else if (cameraValue.equals("1")) {
            // With only one camera, a choice of "1" ends the handler here. Nothing is written, the
            // model is untouched and loadConfig is not called for this change.
            if (cameraCount == 1) {
                return;
            } else {
                powerPref.setDialogTitle(R.string.front_setting);
            }
        } else if (cameraValue.equals("2")) {
            powerPref.setDialogTitle(R.string.uvc_setting);
        }

        // Re-reads soft encode, mirrors it into softdecode and persists the camera choice, so the
        // CmaSipPhoneHelper store matches the widget.
        dataModel.isSoftEncode = prefs.getBoolean("softencode", false);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("softdecode", dataModel.isSoftEncode);
        editor.putString("cameraChoose", cameraValue);
        editor.commit();
        dataModel.isSoftDecode = dataModel.isSoftEncode;

        // softVideoDir = 0,1,2,3
        if (dataModel.isSoftEncode) {// softencode ==true
            softEncodePref.setChecked(true);
            if (dataModel.isSoftDecode) {
                dataModel.softVideoDir = 0; // softencode=true softdecode=true
            } else {
                dataModel.softVideoDir = 1; // softencode=true softdecode=false
            }
        } else {
            if (dataModel.isSoftDecode) {
                dataModel.softVideoDir = 2; // softencode=false softdecode=true
            } else {
                dataModel.softVideoDir = 3; // softencode=false softdecode=false
            }
        }

        // Every key except autoOpen counts as a user change.
        if (!"autoOpen".equals(key)) {
            userChanged = true;
        }

        // Below API 16, soft encoding is forced. If the resolution or the soft-encode box changes
        // while soft encoding is off, the box is re-checked and a toast says the device does not
        // support hardware encoding.
        if ((("powerSetting".equals(key) && !dataModel.isSoftEncode) || ("softencode".equals(key) && !dataModel.isSoftEncode))
                && Version.sdkStrictlyBelow(16)) { // below API16, force softencode
            softEncodePref.setChecked(true);
            Toast.makeText(settingActivity, "设备不支持硬编", Toast.LENGTH_SHORT).show();
        }
        // fps and orientation summaries are refreshed only for their own keys; the other summaries
        // are rebuilt by loadConfig on every change.
        if ("fpsSetting".equals(key)) {
            refreshFpsSummary();
        }
        if ("cameraOrientation".equals(key)) {
            refreshOrientationSummary();
        }
        loadConfig(false);
    }

    /**
     * Rebuilds the camera list, camera summary, resolution value and summary, and bitrate summary
     * from prefs, and writes the corrected camera choice back. fresh is true only when called from
     * init, where it also fills the fps and orientation summaries.
     */
    public void loadConfig(boolean fresh) {
        // The UVC option "2" is offered only while the "isConnected" flag is true; otherwise the
        // list holds only "0" and "1".
        if (prefs.getBoolean("isConnected", false) == true) {

            cameraChoosePref.setEntries(new String[]{settingActivity.getResources().getString(R.string.behind_camera), settingActivity.getResources().getString(R.string.back_camera), settingActivity.getResources().getString(R.string.uvc_camera)});
            cameraChoosePref.setEntryValues(new String[]{"0", "1", "2"});// support
            // UVC
        } else {
            cameraChoosePref.setEntries(new String[]{settingActivity.getResources().getString(R.string.behind_camera), settingActivity.getResources().getString(R.string.back_camera)});
            cameraChoosePref.setEntryValues(new String[]{"0", "1"});// no
            // UVC
        }

        DordetiaLog.d("VideoSettingCompany", "into loadConfig() method");
        String chooseValue = cameraChoosePref.getValue();

        String[] cameraResolution = null;
        // Example: with cameraCount 1 and a stored "1", chooseValue becomes "0". That value is
        // committed below and selects camera0's resolution list.
        if (cameraCount == 1 && chooseValue.equals("1")) {
            chooseValue = "0";
        }
        dataModel.cameraChoose = chooseValue;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cameraChoose", dataModel.cameraChoose);
        editor.commit();
        DordetiaLog.d("VideoSettingCompany", "cameraChoose value is" + chooseValue);
        // Camera "0" and UVC "2" both use the camera0 resolution list, and "1" uses camera1. Any
        // other value leaves cameraResolution null and cameraName unchanged.
        if (chooseValue.equals("0")) {
            cameraName = settingActivity.getString(R.string.behind_camera);
            cameraResolution = resolutionSource.saveCameraResolutionToArray("camera0");

        } else if (chooseValue.equals("1")) {
            if (cameraCount != 1) {
                cameraName = settingActivity.getString(R.string.back_camera);
                cameraResolution = resolutionSource.saveCameraResolutionToArray("camera1");

            } else {
                cameraName = settingActivity.getString(R.string.behind_camera);
                cameraResolution = resolutionSource.saveCameraResolutionToArray("camera0");

            }
        } else if (chooseValue.equals("2")) {
            cameraName = settingActivity.getString(R.string.uvc_camera);
            cameraResolution = resolutionSource.saveCameraResolutionToArray("camera0");

        }

        cameraChoosePref.setSummary(cameraName);

        // The stored resolution defaults to 320x240. The label comes from the list widget's
        // current entry.
        resolutionValue = prefs.getString("powerSetting", "320x240");
        String resolutionValueString = powerPref.getEntry().toString();


        // A stored resolution missing from the camera's list is replaced. For example, "1280x720"
        // against a list of "640x480" and "320x240" becomes "320x240", labelled 流畅, with a toast
        // saying the resolution is unsupported. A null list skips this check.
        if (cameraResolution != null && !Arrays.asList(cameraResolution).contains(resolutionValue)) {
            resolutionValue = "320x240";
            resolutionValueString = "流畅";
            Toast.makeText(settingActivity, "不支持该分辨率，切换成流畅模式", Toast.LENGTH_SHORT).show();
        }

        powerPref.setSummary(resolutionValueString);
        // ListPreference.setValue persists, so a replaced resolution is also written to the
        // screen's preferences.
        powerPref.setValue(resolutionValue);
        if (fresh) {
            refreshFpsSummary();
            refreshOrientationSummary();
        }
        DordetiaLog.d("VideoSettingCompany", "resolutionValueString value is" + resolutionValue);

        // The bitrate summary shows the stored value, defaulting to "320".
        bitValue = prefs.getString("bitSetting", "320");

        bitPref.setSummary(bitValue);

        DordetiaLog.d("VideoSettingCompany", "bitValue value is" + bitValue);
    }

    /**
     * Shows the fps value read through SipUtil, defaulting to "15". The log line puts it next to
     * prefs' own "fpsSetting" (default "0"), so the two sources can be compared.
     */
    private void refreshFpsSummary() {
        ListPreference fpsPref = (ListPreference) settingActivity.findPreference("fpsSetting");
        String fpsValue = SipUtil.getSharedPreferences(settingActivity, "fpsSetting", "15");
        fpsPref.setSummary(fpsValue);
        DordetiaLog.e("VideoSettingCompany", fpsValue + ":" + prefs.getString("fpsSetting", "0"));

    }

    /**
     * Same pattern for camera orientation, defaulting to "0"; the locals reuse the fps names but
     * read cameraOrientation.
     */
    private void refreshOrientationSummary() {
        ListPreference fpsPref = (ListPreference) settingActivity.findPreference("cameraOrientation");
        String fpsValue = SipUtil.getSharedPreferences(settingActivity, "cameraOrientation", "0");
        fpsPref.setSummary(fpsValue);
    }

    /**
     * Clears settingQuitFlag and removes the listener. After this, preference edits no longer
     * reach onSharedPreferenceChanged.
     */
    protected void unInitialize() {
        DordetiaLog.d("VideoSettingCompany", "into SipVideoSettingPreferenceActivityCompany unInitialize method");
        dataModel.settingQuitFlag = false;
        settingActivity.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

    }

    /**
     * Lowers settingActivityFlag only; the listener stays registered until unInitialize runs.
     */
    public void stop() {
        dataModel.settingActivityFlag = false;
    }
}
