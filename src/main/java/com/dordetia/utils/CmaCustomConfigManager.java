/*
 * Loads a JSON configuration text and spreads it into the static fields of CmaCustomDefaultConfig,
 * JsoaConst.apkConfigVersionName and the "com.dordetia.jsoa_preferences" shared preferences.
 * loadConfig reads the text through FileRwUtils, trying readSdcardFile first and readAssetsFile
 * second. It passes any non-empty result to parseCustomConfig, which fills the static fields and
 * then hands off to initSharedPreference. parseCustomConfigToLogin is a separate entry that takes
 * the "Account-Info" object of a given text. It either writes that object to the same preferences
 * or sends it in a broadcast.
 */
package com.dordetia.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dordetia.domian.JsoaConst;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.Iterator;

import org.json.JSONObject;

public class CmaCustomConfigManager {
    /**
     * Default relative path, passed unchanged to both readSdcardFile and readAssetsFile when no
     * path is given.
     */
    private static final String mStrSdcardPath = "cma_local_files/cma_config.txt";

    private volatile static CmaCustomConfigManager instance = null;
    private String TAG = "CmaCustomConfigManager";

    private CmaCustomConfigManager() {
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists. The volatile field makes sure a second thread sees a fully built instance.
     */
    public static CmaCustomConfigManager getInstance() {
        if (instance == null) {
            synchronized (CmaCustomConfigManager.class) {
                if (instance == null)
                    instance = new CmaCustomConfigManager();
            }
        }
        return instance;
    }

    public void loadConfig(Context context) {
        loadConfig(context, mStrSdcardPath);
    }

    /**
     * The assets read happens only when the first read yields an empty string. The text is parsed
     * only if one of the two reads gives a non-empty result, so with no file nothing is changed.
     */
    public void loadConfig(Context context, String strPath) {
        String strConfigure = FileRwUtils.getInstance().readSdcardFile(strPath);
        if (!"".equals(strConfigure))
            DordetiaLog.d(TAG, "Get the custom configur from sdcard");
        else {
            strConfigure = FileRwUtils.getInstance().readAssetsFile(context, strPath);
            if (!strConfigure.equals(""))
                DordetiaLog.d(TAG, "Get the custom configur from assets");
            else
                DordetiaLog.d(TAG, "Not custom configur readed");
        }
        if (!strConfigure.equals(""))
            parseCustomConfig(context, strConfigure);
    }

    public void parseCustomConfigToLogin(Context context,String strCustomConfig){
        parseCustomConfigToLogin(context,strCustomConfig, true);
    }

    /**
     * Nothing happens unless the root has an "Account-Info" object. Parse errors are printed and
     * swallowed, so callers get no failure signal.
     */
    public void parseCustomConfigToLogin(Context context,String strCustomConfig, boolean useSharedPreference){
        try {
            JSONObject jsonRoot = new JSONObject(strCustomConfig);
            JSONObject accountInfoItem = Utility.getJsonObject(jsonRoot, "Account-Info");
            if(accountInfoItem != null){
                // The flag works inverted to its name: false writes the five account keys straight
                // into the preferences, and true broadcasts them instead.
                if(!useSharedPreference){
                    SharedPreferences.Editor editor = context.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE).edit();
                    tryInitStringItem(accountInfoItem, "username",editor);
                    tryInitStringItem(accountInfoItem, "password",editor);
                    tryInitStringItem(accountInfoItem, "server",editor);
                    tryInitStringItem(accountInfoItem, "port_config",editor);
                    tryInitStringItem(accountInfoItem, "org_port",editor);
                    editor.commit();
                }else {
                    // setPackage limits delivery to receivers in this app's own package. The
                    // "port_config" value travels under the extra name "serverPort", while the
                    // other values keep their JSON key names.
                    Intent intent = new Intent("com.zdzt.SIPCONFIG");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("username", Utility.getJsonString(accountInfoItem, "username"));
                    intent.putExtra("password", Utility.getJsonString(accountInfoItem, "password"));
                    intent.putExtra("server", Utility.getJsonString(accountInfoItem, "server"));
                    intent.putExtra("serverPort", Utility.getJsonString(accountInfoItem, "port_config"));
                    intent.putExtra("org_port", Utility.getJsonString(accountInfoItem, "org_port"));
                    context.sendBroadcast(intent);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Each section is applied only when its key is present, so absent keys leave earlier static
     * values in place. A failure partway, such as a missing "type", leaves the fields set so far
     * and skips the preference step.
     */
    private void parseCustomConfig(Context context, String strCustomConfig) {
        try {
            JSONObject jsonRoot = new JSONObject(strCustomConfig);
            if(jsonRoot.has("PTT-broadcast")) {
                JSONObject item = jsonRoot.getJSONObject("PTT-broadcast");
                // With type "action", separate down and up action strings are stored. Any other
                // type stores one shared "action" used for both press and release.
                if(item.getString("type").equals("action")) {
                    CmaCustomDefaultConfig.strActionDown = item.getString("down");
                    CmaCustomDefaultConfig.strActionUp = item.getString("up");
                } else {
                    CmaCustomDefaultConfig.strActionDownUp = item.getString("action");
                }
                // The extra keys and the count settings depend on strActionDownUp being non-null.
                // That includes a value left over from an earlier load, not only one set just
                // above.
                if(CmaCustomDefaultConfig.strActionDownUp != null) {
                    if(item.has("extra-key")) {
                        CmaCustomDefaultConfig.strExtraKey = item.getString("extra-key");
                    }
                    if(item.has("extra-num-key")) {
                        CmaCustomDefaultConfig.strExtraNumKey = item.getString("extra-num-key");
                    }
                    if(item.has("extra-aqm-key")) {
                        CmaCustomDefaultConfig.strExtraAqmKey = item.getString("extra-aqm-key");
                    }
                    if(item.has("down")) {
                        CmaCustomDefaultConfig.strExtraDown = item.getString("down");
                    }
                    if(item.has("up")) {
                        CmaCustomDefaultConfig.strExtraUp = item.getString("up");
                    }
                }

                if(CmaCustomDefaultConfig.strActionDownUp != null) {
                    // downNum and upNum are read as integers only when "byCountCalculate" is
                    // present. Without it, both keep their previous values, which start at 0.
                    if(item.has("byCountCalculate")) {
                        CmaCustomDefaultConfig.byCountCalculate = item.getString("byCountCalculate");
                        if(item.has("downNum"))
                            CmaCustomDefaultConfig.downNum = item.getInt("downNum");
                        if(item.has("upNum"))
                            CmaCustomDefaultConfig.upNum = item.getInt("upNum");
                    }
                }
            }
            if(jsonRoot.has("SOS-broadcast")){
                JSONObject item = jsonRoot.getJSONObject("SOS-broadcast");
                CmaCustomDefaultConfig.strActionSos = Utility.getJsonString(item, "down");
                CmaCustomDefaultConfig.strSosNumber = Utility.getJsonString(item, "sos-number");
                // "wifi-restart" is read from the root object, not from the SOS object, but only
                // when an "SOS-broadcast" section exists.
                CmaCustomDefaultConfig.strWifiControl = Utility.getJsonString(jsonRoot, "wifi-restart");
                DordetiaLog.d(TAG, "SET->SOS-broadcast");
            }
            if(jsonRoot.has("Sound-broadcast")){
                CmaCustomDefaultConfig.strSoundPlay = Utility.getJsonString(jsonRoot, "Sound-broadcast");
            }

            if(jsonRoot.has("auto_tackCall")){
                CmaCustomDefaultConfig.auto_tackCall = Utility.getJsonString(jsonRoot, "auto_tackCall");
            }

            if(jsonRoot.has("openMuteInAutoAudioCall")){
                CmaCustomDefaultConfig.openMuteInAutoAudioCall = Utility.getJsonString(jsonRoot, "openMuteInAutoAudioCall");
            }

            if(jsonRoot.has("openGpioInAutoAudioCall")){
                CmaCustomDefaultConfig.openGpioInAutoAudioCall = Utility.getJsonString(jsonRoot, "openGpioInAutoAudioCall");
            }


            if(jsonRoot.has("apkConfigVersionName")){
                JsoaConst.apkConfigVersionName = Utility.getJsonString(jsonRoot, "apkConfigVersionName");
            }
            // The hashCode of the raw text acts as a fingerprint of this exact config content for
            // initSharedPreference.
            initSharedPreference(context, jsonRoot, strCustomConfig.hashCode());
        } catch(Exception ex) {
            // the config holds account passwords, so its content is not logged
            DordetiaLog.d(TAG, "error while parse custom config file");
            ex.printStackTrace();
        }
    }

    private void tryInitStringItem(JSONObject jsonRoot, String itemName, SharedPreferences.Editor editor){
        String value = Utility.getJsonString(jsonRoot, itemName);
        if(value != null) {
            editor.putString(itemName, value);
        }
    }

    /**
     * Returns 1 only when the value text is exactly "true" or "false" and was stored as a boolean.
     * Otherwise it returns 0, letting the caller store the value as a string.
     */
    private int tryInitBooleanItem(JSONObject jsonRoot, String itemName, SharedPreferences.Editor editor){
        String value = Utility.getJsonString(jsonRoot, itemName);
        if(value != null) {
            if("false".equals(value)){
                editor.putBoolean(itemName, false);
                return 1;
            }else if("true".equals(value)){
                editor.putBoolean(itemName, true);
                return 1;
            }
        }
        return 0;
    }

    /**
     * The preferences are rewritten only when the text's hash differs from the one saved by the
     * last write. An unchanged file therefore does not overwrite values changed in the preferences
     * since then. A never-written store reads as 0.
     */
    private void initSharedPreference(Context context, JSONObject jsonRoot, int configHashcode){
        SharedPreferences sp = context.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int inited_hashcode = sp.getInt("inited_hashcode", 0);
        if(inited_hashcode != configHashcode){
            DordetiaLog.d(TAG, "try init shared preference");
            JSONObject accountInfoItem = Utility.getJsonObject(jsonRoot, "Account-Info");
            if(accountInfoItem != null){
                tryInitStringItem(accountInfoItem, "username",editor);
                tryInitStringItem(accountInfoItem, "password",editor);
                tryInitStringItem(accountInfoItem, "server",editor);
                tryInitStringItem(accountInfoItem, "port_config",editor);
                tryInitStringItem(accountInfoItem, "org_port",editor);
            }
            JSONObject userInfoItem = Utility.getJsonObject(jsonRoot, "USER-Info");
            if(userInfoItem != null){
                tryInitStringItem(userInfoItem, "username_AdHoc",editor);
                tryInitStringItem(userInfoItem, "password_AdHoc",editor);
                tryInitStringItem(userInfoItem, "server_AdHoc",editor);
                tryInitStringItem(userInfoItem, "username_4g",editor);
                tryInitStringItem(userInfoItem, "password_4g",editor);
                tryInitStringItem(userInfoItem, "server_4g",editor);
            }
            // Every top-level key is also copied under its own name. For example, "auto_tackCall":
            // "true" becomes boolean true, and "apkConfigVersionName" is stored as a string.
            Iterator<String> ite =jsonRoot.keys();
            while (ite.hasNext()){
                String keyName = ite.next();
                if(tryInitBooleanItem(jsonRoot, keyName, editor)==0){
                    tryInitStringItem(jsonRoot, keyName,editor);
                }
            }
            // The hash is saved in the same commit as the values, so a failed commit leaves the
            // old hash and the next load tries again.
            editor.putInt("inited_hashcode", configHashcode);
            editor.commit();
        }
    }
}
