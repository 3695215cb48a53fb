/*
 * Runs as a background IntentService that handles several actions one at a time on its worker
 * thread. The actions upload recorded videos and pictures, check for newer system packages and app
 * config files over HTTP or FTP, fetch terminal configuration by device IMEI, report device
 * details, and fetch a safety broadcast list. Uploads pass each file through recordDisasterFile,
 * uploadDisasterFile and uploadFileToServer. On success, cpFileAndNotify copies the file and
 * messages SIP peers, and reportClueInfo posts its metadata. Downloads end in downloadFile, which
 * either broadcasts a system update or installs a config and restarts the app. Network calls take
 * callbacks that may run after onHandleIntent returns, and they read shared fields such as
 * serverAddress that a later intent may overwrite.
 */
package com.dordetia.service;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dordetia.activity.R;
import com.dordetia.data.UpgradeUtil;
import com.dordetia.db.DBHelper;
import com.dordetia.db.entity.DisasterFILE;
import com.dordetia.db.entity.DisasterRecord;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.entity.BaseBean;
import com.dordetia.entity.SafePreachBean;
import com.dordetia.entity.TerminalConfigBean;
import com.dordetia.jsoa.filetransation.FileTransManager;
import com.dordetia.jsoa.filetransation.FtpFileTransImpl;
import com.dordetia.jsoa.filetransation.IFileTransaction;
import com.dordetia.jsoa.gps.GPSDataModel;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.mediastream.Version;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.util.AppUtil;
import com.dordetia.utils.CmaCustomConfigManager;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.FileRwUtils;
import com.dordetia.utils.Flytek;
import com.dordetia.utils.SipUri;
import com.dordetia.utils.Utility;
import com.dordetia.utils.http.CallBackUtil;
import com.dordetia.utils.http.OkHttpUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService queues intents and handles them serially on one worker thread, so the fields below
 * act as scratch state reused across different actions of the same instance.
 */
public class VideoUpLoadIntentService extends IntentService {
    /**
     * Remote FTP folder that uploads are written into, and also the source folder for the
     * server-side copy made in cpFileAndNotify.
     */
    private String dataDirName = "sichuanData";

    /**
     * Local folder scanned for recordings; reportClueInfo deletes a reported file only when its
     * path contains this string, so files outside it survive a successful report.
     */
    private String moviesDir = JsoaConst.DOWNLOAD_MOVIES_PATH;
    /**
     * Remote-mode pictures are looked up as a file under this folder named by the imageName extra.
     */
    private String picUploadDir = JsoaConst.DOWNLOAD_FILE_PATH + "/pic/upload";
    /**
     * Path prefix shared by the report endpoint used in both fetchTerminalConfig and
     * reportEquipInfo.
     */
    private String terminalConfigPath = "/mobileTerminalConfig/mobileTerminalConfig";

    /**
     * Fallback host; the terminalConfigUpdate action overwrites it from the main_server_config
     * preference, and fetchTerminalConfig uses it when the server returns no valid standby
     * address.
     */
    private String defaultServerHost = "203.0.113.10";
    /**
     * Host chosen by the most recent action; callbacks that need a stable value capture it in a
     * local before the request starts.
     */
    private String serverAddress = "";

    /**
     * Download target for system packages, whose names must end in .zip to pass isNewTermVersion.
     */
    private String termVersionDir = JsoaConst.DEFAULT_SDCARD + "/dordetia_files/pic/TermVersion";
    /**
     * Download target for config files; a fetched config is copied here under configFileName
     * before the app restarts.
     */
    private String localFilesDir = JsoaConst.DEFAULT_SDCARD + "/cma_local_files";
    private String configFileName = "cma_config.txt";
    /**
     * typeApk and typeConfig are passed as fileType to downloadFile and choose its success
     * handling: a system update broadcast, or a config install followed by an app restart.
     */
    private int typeApk = 0;
    private int typeConfig = 1;

    public VideoUpLoadIntentService() {
        // The name is given to the IntentService worker thread.
        super("VideoUpLoadIntentService");
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service can only be started with intents, never bound.
        return null;
    }

    /**
     * Dispatches on the intent action and ignores a null intent, a null action or an unknown
     * action. Any exception thrown synchronously here is logged and sets the global
     * network_unreachable flag, so a local fault such as an unparsable FTP port is reported the
     * same way as a network failure.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null){
                return;
            }
            if (action.equals("com.dordetia.jsoa.uploadVideo")) {
                // Video upload takes the non-remote branch of uploadDirectory, which sends every
                // non-empty file in moviesDir except the one named in the VideoFileName
                // preference.
                uploadDirectory(new File(moviesDir), "拍录视频", "video");
            } else if (action.equals("com.dordetia.jsoa.uploadPicture")) {
                String imageFrom = intent.getStringExtra("imageFrom");
                String imageName = intent.getStringExtra("imageName");
                String mode = intent.getStringExtra("mode");
                File uploadDirectory;
                String remarkInfo;
                // In remote mode only the single picture named by imageName is recorded; any other
                // or missing mode uploads the whole movies folder instead.
                if ("remote".equals(mode)) {
                    uploadDirectory = new File(picUploadDir + "/" + imageName);
                    String remoteNum = imageFrom;
                    // The remark is a localized label followed by the number and, in parentheses,
                    // the name SipUtil matches to that number.
                    remarkInfo = getString(R.string.remote_take_picture_manipulate) + remoteNum
                            + "(" + SipUtil.matchSipName(remoteNum) + ")";
                } else {
                    String localNum = BackResult.phone;
                    uploadDirectory = new File(moviesDir);
                    remarkInfo = getString(R.string.local_take_picture_manipulate) + localNum
                            + "(" + SipUtil.matchSipName(localNum) + ")";
                }
                uploadDirectory(uploadDirectory, remarkInfo, mode);
            } else if (action.equals("com.dordetia.jsoa.systemUpdate")) {
                DordetiaLog.d("VideoUpLoadIntentService","termVersion:" + JsoaConst.termVersionName);
                // Both update modes need a configured server, so with an empty server preference
                // no check is made.
                SharedPreferences sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
                serverAddress = sp.getString("server", "");
                if (!"".equals(serverAddress)) {
                    String orgPort = sp.getString("org_port", "80");
                    String userName = sp.getString("username", "");
                    String ftpPort = sp.getString("ftp_port", "21");
                    // The target folder is created before any download because the FTP transfer
                    // writes into it.
                    File termVersionDirFile = new File(termVersionDir);
                    if (!termVersionDirFile.exists()) {
                        termVersionDirFile.mkdirs();
                    }
                    String updateType = intent.getStringExtra("mode");
                    // The mode extra picks HTTP, where the server returns a package URL, or FTP,
                    // where the remote TermVersion folder is listed directly; any other value
                    // stops after the folder is created.
                    if ("http".equals(updateType)) {
                        updateSystemVersionByHttp("http://" + serverAddress + ":" + orgPort +
                                "/smallApps/terminalVersion/getSystem?sipAccount=" + userName);
                    }else if("ftp".equals(updateType)){
                        // The ftp_port preference, default 21, is parsed with Integer.parseInt
                        // inside updateTermVersionByFtp, so non-numeric text ends in the catch
                        // below.
                        updateTermVersionByFtp(ftpPort, "/opt/pic/TermVersion");
                    }
                }
            } else if (action.equals("com.dordetia.jsoa.apkConfigUpdate")) {
                DordetiaLog.d("VideoUpLoadIntentService","apkConfigVersionName:" + JsoaConst.apkConfigVersionName);
                // Without a known current config version there is nothing to compare a remote
                // version against, so no request is made.
                if("".equals(JsoaConst.apkConfigVersionName) || JsoaConst.apkConfigVersionName == null){
                    return;
                }
                SharedPreferences sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
                serverAddress = sp.getString("server", "");
                if (!"".equals(serverAddress)) {
                    String orgPort = sp.getString("org_port", "80");
                    String userName = sp.getString("username", "");
                    File localFilesDirFile = new File(localFilesDir);
                    if (!localFilesDirFile.exists()) {
                        localFilesDirFile.mkdirs();
                    }
                    // The current version is passed in so the callback compares against the value
                    // read when the request was sent.
                    updateApkConfigFile("http://" + serverAddress + ":" + orgPort +
                            "/smallApps/terminalVersion/getConfigure?sipAccount=" + userName,JsoaConst.apkConfigVersionName);
                }
            }else if(action.equals("com.dordetia.jsoa.apkConfigUpdate_ftp")){
                // An explicit server extra takes priority; otherwise the last FTP server saved in
                // preferences is reused, and nothing happens when neither is set.
                String ftpServer = intent.getStringExtra("server");
                intent.getStringExtra("ftpPort");
                if(!"".equals(ftpServer) && ftpServer != null) {
                    updateFtpConfig(ftpServer);
                }else{
                    SharedPreferences sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
                    ftpServer = sp.getString("ftp_server", "");
                    if(!"".equals(ftpServer)) {
                        updateFtpConfig(ftpServer);
                    }
                }
            }else if("com.dordetia.jsoa.terminalConfigUpdate".equals(action)){
                // Both download folders are created because one terminal config response can
                // trigger a config download and a system package download.
                File localFilesDirFile = new File(localFilesDir);
                if (!localFilesDirFile.exists()) {
                    localFilesDirFile.mkdirs();
                }

                File termVersionDirFile = new File(termVersionDir);
                if (!termVersionDirFile.exists()) {
                    termVersionDirFile.mkdirs();
                }

                // The IMEI identifies this device to the server; when it is unavailable no request
                // is sent.
                String equipNum = AppUtil.getImei(getApplicationContext());
                if (equipNum != null) {
                    SharedPreferences sharedPreferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
                    String standbyServerConfig = sharedPreferences.getString("standby_server_config", "");
                    defaultServerHost = sharedPreferences.getString("main_server_config", defaultServerHost);
                    String orgPort = sharedPreferences.getString("org_port", "80");
                    String port;
                    // A saved standby server wins over the main server. The main host uses
                    // main_server_org_port and any other host uses org_port; e.g. with no standby
                    // saved, serverAddress equals defaultServerHost, so main_server_org_port is
                    // chosen.
                    if(!"".equals(standbyServerConfig)){
                        serverAddress = standbyServerConfig;
                    }else {
                        serverAddress = defaultServerHost;
                    }
                    if(serverAddress.equals(defaultServerHost)){
                        port = sharedPreferences.getString("main_server_org_port", "80");
                    }else{
                        port = orgPort;
                    }
                    // A non-empty reportStatus is appended to the request, and the value clear
                    // makes the callback reset it instead of reporting device details back.
                    String reportStatus = sharedPreferences.getString("reportStatus", "");
                    DordetiaLog.d("VideoUpLoadIntentService","reportStatus:" + reportStatus);
                    fetchTerminalConfig(serverAddress, port, equipNum, reportStatus);
                }
            }else if("com.dordetia.jsoa.terminalConfigUpdate_standbyServer".equals(action)){
                // Re-sends the device report to the host kept in AppUtil.currentGroupName, which
                // reportEquipInfo sets on failure and clears on a response; an empty value makes
                // it fall back to serverAddress.
                String equipNum = AppUtil.getImei(getApplicationContext());
                if (equipNum != null) {
                    SharedPreferences sharedPreferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
                    String orgPort = sharedPreferences.getString("org_port", "80");
                    reportEquipNum(equipNum, orgPort, AppUtil.currentGroupName);
                }
            }else if("com.dordetia.jsoa.getSafePreachList".equals(action)){
                SharedPreferences sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
                serverAddress = sp.getString("server", "");
                if (!"".equals(serverAddress)) {
                    String orgPort = sp.getString("org_port", "80");
                    // Uses the same server and org_port preferences as the update actions, and
                    // does nothing without a server.
                    String url = "http://" + serverAddress + ":" + orgPort + "/UserCenter/safePreach/safePreachList";
                    fetchSafePreachList(url);
                }
            }
        } catch (Exception e) {
            DordetiaLog.e("VideoUpLoadIntentService",e.toString(),e);
            // Marks the network as unreachable for other code that reads the global flag.
            JsoaGlobalVar.network_unreachable = true;
        }
    }

    /**
     * Posts this device's SIP number and stores the returned list in JsoaGlobalVar.safePreachList.
     * Items are read aloud only on the first successful fetch in the process, guarded by
     * isSafePreachSpeak, so later fetches refresh the list silently.
     */
    private void fetchSafePreachList(String url) {
        Map<String,String> params = new HashMap<>();
        params.put("sip", BackResult.phone);
        OkHttpUtil.okHttpPost(url, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Exception e) {
                DordetiaLog.e("VideoUpLoadIntentService","getSafePreachByHttp:" + e.toString(),e);
            }

            @Override
            public void onResponse(String response) {
                DordetiaLog.d("VideoUpLoadIntentService","getSafePreachByHttp, response:" + response);
                if(!"".equals(response) && response != null) {
                    // The anonymous TypeToken keeps the generic element type, so Gson builds
                    // SafePreachBean items inside the data field instead of generic maps.
                    BaseBean safePreachList = (BaseBean) new Gson().fromJson(response, new TypeToken<BaseBean<ArrayList<SafePreachBean>>>() {
                    }.getType());
                    // A failed parse or a false success flag leaves the previously stored list in
                    // place.
                    if (safePreachList == null || !safePreachList.isSuccess()) {
                        return;
                    }
                    List<SafePreachBean> safePreachBeen = (List<SafePreachBean>) safePreachList.getData();
                    JsoaGlobalVar.safePreachList = safePreachBeen;
                    DordetiaLog.d("VideoUpLoadIntentService","getSafePreachByHttp, safePreachList:" + safePreachBeen.size());
                    if(!JsoaGlobalVar.isSafePreachSpeak) {
                        JsoaGlobalVar.isSafePreachSpeak = true;
                        for (SafePreachBean safePreachBean : safePreachBeen) {
                            Flytek.speak(safePreachBean.getContent());
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests this device's configuration from the report endpoint. From the response it may save
     * a standby server, switch the SIP login, either clear reportStatus or report back, download a
     * newer config file, and download a newer system package. Each step runs in that order, and
     * each depends only on its own fields being present.
     */
    private void fetchTerminalConfig(String serverHost, String serverOrgPort, String equipNum, String reportStatus) {
        OkHttpUtil.okHttpGet("http://" + serverHost + ":" + serverOrgPort + terminalConfigPath +
                "/report?equip_num=" + equipNum + ("".equals(reportStatus) ? "" : ("&reportStatus=" + reportStatus)), new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Exception e) {
                DordetiaLog.d("VideoUpLoadIntentService","getTerminalConfigByHttp, e:",e);
                JsoaGlobalVar.network_unreachable = true;
            }

            @Override
            public void onResponse(String strRes) {
                DordetiaLog.d("VideoUpLoadIntentService","getTerminalConfigByHttp,response:" + strRes);
                if ("".equals(strRes)) {
                    return;
                }
                // The TypeToken makes Gson parse the data field as a TerminalConfigBean.
                BaseBean terminalInfo = (BaseBean) new GsonBuilder().create().fromJson(strRes, new TypeToken<BaseBean<TerminalConfigBean>>() {
                }.getType());
                TerminalConfigBean terminalConfigBean = (TerminalConfigBean) terminalInfo.getData();
                if (!terminalInfo.isSuccess() || terminalConfigBean == null) {
                    return;
                }
                // A valid standby address is persisted so the next terminalConfigUpdate targets
                // it; otherwise the main host stands in for the login config built below.
                String standbyServerConfig = terminalConfigBean.getStandby_server_config();
                if(!AppUtil.isValidText(standbyServerConfig)){
                    standbyServerConfig = defaultServerHost;
                }else{
                    SharedPreferences sharedPreferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
                    sharedPreferences.edit().putString("standby_server_config", standbyServerConfig).apply();
                }
                String extensionNum = terminalConfigBean.getExtension_num();
                String password = terminalConfigBean.getPassword();
                String port = terminalConfigBean.getPort();
                // The login is switched only when extension, password, port and server are all
                // valid text.
                if (AppUtil.isValidText(extensionNum) && AppUtil.isValidText(password)
                        && AppUtil.isValidText(port) && AppUtil.isValidText(standbyServerConfig)) {
                    // The password goes through JSONObject.quote so quotes or backslashes in it
                    // are escaped, and org_port reuses the port this request was sent to.
                    String switchConfig = "{\"Account-Info\" : { \"username\":" + terminalConfigBean.getExtension_num()
                            + ",\"password\":" + JSONObject.quote(terminalConfigBean.getPassword()) + ",\"server\":" + standbyServerConfig
                            + ", \"port_config\":" + terminalConfigBean.getPort() + ",\"org_port\":" + serverOrgPort + "}}";
                    CmaCustomConfigManager.getInstance().parseCustomConfigToLogin(getApplicationContext(), switchConfig);
                }
                // A clear status is consumed here: the preference is emptied synchronously with
                // commit and a reset announcement is spoken. Otherwise the received values are
                // reported back, with invalid ones sent as empty strings so reportEquipInfo leaves
                // them out of the URL.
                if("clear".equals(reportStatus)){
                    SharedPreferences sharedPreferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
                    sharedPreferences.edit().putString("reportStatus", "").commit();
                    Flytek.speak(sharedPreferences.getString("tts_reset_completed", ""));
                }else{
                    reportEquipInfo(equipNum, serverOrgPort, !AppUtil.isValidText(extensionNum) ? "" : extensionNum,
                            !AppUtil.isValidText(password) ? "" : password, !AppUtil.isValidText(port) ? "" : port, "", standbyServerConfig);
                }
                String configFile = terminalConfigBean.getConfig_file();
                if(configFile != null){
                    // The path is split at the last slash, e.g. /a/b/x_y_z.txt gives /a/b and
                    // x_y_z.txt. Only names with at least three underscore-separated parts count
                    // as versioned, and the download starts only when the name without .txt is
                    // newer than the current config version.
                    String path = configFile.substring(0, configFile.lastIndexOf("/"));
                    String name = configFile.substring(configFile.lastIndexOf("/") + 1, configFile.length());
                    String[] nameStrarray = name.split("_");
                    if(nameStrarray.length > 2) {
                        String configVer = name.replace(".txt", "");
                        if (UpgradeUtil.isNewerVersion(configVer, JsoaConst.apkConfigVersionName, "_")) {
                            downloadFile("other", serverHost, localFilesDir, path, name, 1, name, typeConfig);
                        }
                    }
                }
                String sysVersion = terminalConfigBean.getSys_version();
                if(sysVersion != null){
                    // The package path is split the same way, and the download starts only when
                    // isNewTermVersion accepts the name, which requires a .zip suffix.
                    String path = sysVersion.substring(0, sysVersion.lastIndexOf("/"));
                    String name = sysVersion.substring(sysVersion.lastIndexOf("/") + 1, sysVersion.length());
                    if(isNewTermVersion(name)){
                        downloadFile("apk", serverHost, termVersionDir, path, name, 1, name, typeApk);
                    }
                }
                DordetiaLog.d("VideoUpLoadIntentService","getTerminalConfigByHttp, configFile:" + configFile + ",sysVersion:" + sysVersion);
            }
        });
    }

    private void reportEquipNum(String equipNum, String orgPort, final String serverHost) {
        // Reports only the IMEI and version numbers; serverHost serves both as the target host and
        // as the standby_server_config parameter.
        reportEquipInfo(equipNum, orgPort, "", "", "", "", serverHost);
    }

    /**
     * Sends a GET to the report endpoint, appending each optional parameter only when non-empty:
     * extension_num, password, port, ip, both version names and standby_server_config. An empty
     * serverHost falls back to serverAddress. E.g. IMEI 123 with only soft version 2.0 gives
     * report?equip_num=123&soft_version_num=2.0.
     */
    private void reportEquipInfo(String equipNum, String orgPort, String extensionNum, String password, String port, String ip, final String serverHost){
        OkHttpUtil.okHttpGet("http://" + ("".equals(serverHost) ? serverAddress : serverHost) + ":" + orgPort + terminalConfigPath +
                "/report?equip_num=" + equipNum + ("".equals(extensionNum) ? "" : ("&extension_num=" + extensionNum))
                + ("".equals(password) ? "" : ("&password=" + password)) + ("".equals(port) ? "" : ("&port=" + port)) +
                ("".equals(ip) ? "" : ("&ip=" + ip)) + ("".equals(JsoaConst.termVersionName) ? "" : ("&sys_version_num=" + JsoaConst.termVersionName)) +
                ("".equals(JsoaGlobalVar.versionName) ? "" : ("&soft_version_num=" + JsoaGlobalVar.versionName)) +
                ("".equals(serverHost) ? "" : ("&standby_server_config=" + serverHost)), new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Exception e) {
                // Remember the server so the report can be retried later
                AppUtil.currentGroupName = serverHost;
                DordetiaLog.d("VideoUpLoadIntentService", "add equip_num, Exception:" + e.toString(), e);
            }

            @Override
            public void onResponse(String response) {
                DordetiaLog.d("VideoUpLoadIntentService", "add equip_num, strRes:" + response);
                // Any response, even an error body, counts as delivered and clears the host
                // remembered by an earlier failure.
                if(!"".equals(AppUtil.currentGroupName)) {
                    AppUtil.currentGroupName = "";
                }
            }
        });
    }

    /**
     * The FTP config file is named after the WLAN MAC address without colons, e.g.
     * AA:BB:CC:DD:EE:FF gives AABBCCDDEEFF.txt. The server is saved before downloading so later
     * intents without a server extra reuse it; nothing happens when no MAC address is available.
     */
    private void updateFtpConfig(String ftpServer) {
        String macAddress = AppUtil.getWlanMacAddress();
        if (macAddress != null) {
            String configName = macAddress.replace(":","") + ".txt";
            if(!"".equals(ftpServer) && ftpServer != null) {
                SharedPreferences sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
                sp.edit().putString("ftp_server", ftpServer).commit();
                downloadConfigFile(ftpServer,configName);
            }
        }
    }

    /**
     * Downloads the named file from /opt/pic/TermConfigFile into localFilesDir. On success it
     * reads it back through a path relative to the SD card root that points at the same folder,
     * applies it as login config, then deletes the local copy.
     */
    private void downloadConfigFile(String ftpServer,final String configName) {
        FtpFileTransImpl ftpFileTransImpl = FileTransManager.getFtpFileTransImpl("other",ftpServer);
        // Downloads in this file use transfer mode 1, while uploadFileToServer uses mode 0.
        int transMode = 1;
        ftpFileTransImpl.transFile(localFilesDir, "/opt/pic/TermConfigFile",configName, transMode, configName, new IFileTransaction.IFileTranscationListener() {
            @Override
            public void onTransProgressUpdate(String s, int transType, String s1, int i) {
                DordetiaLog.d("VideoUpLoadIntentService", s + "下载进度：" + i);
            }

            @Override
            public void onTransState(String s, int i, String s1, int i1, String s2) {
                // Progress and failure states are only logged; the config is applied on success
                // alone.
                if ("success".equals(s2)) {
                    DordetiaLog.d("VideoUpLoadIntentService", s + "下载进度完成");
                    String filePath = "cma_local_files/" + s;
                    CmaCustomConfigManager.getInstance().parseCustomConfigToLogin(getApplicationContext(),FileRwUtils.getInstance().readSdcardFile(filePath));
                    File configFileFile = new File(localFilesDir + File.separatorChar + s);
                    if(configFileFile.exists()){
                        configFileFile.delete();
                    }
                }
            }
        });
    }

    /**
     * Takes the data field of the JSON response as the remote config path; an empty body or
     * invalid JSON ends quietly. Only a .txt name whose version, compared by UpgradeUtil with _ as
     * separator, is newer than the given version starts a download.
     */
    private void updateApkConfigFile(String url, final String version) {
        // serverAddress is captured now because a later intent may change the field before the
        // response arrives.
        final String host = serverAddress;
        OkHttpUtil.okHttpGet(url,new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Exception e) {
                DordetiaLog.e("VideoUpLoadIntentService","updateApkConfigFile:" + e.toString(),e);
                JsoaGlobalVar.network_unreachable = true;
            }

            @Override
            public void onResponse(String strRes) {
                DordetiaLog.d("VideoUpLoadIntentService","updateApkConfigFile,strRes:"+strRes);
                if("".equals(strRes) || strRes == null){
                    return;
                }
                String versionUrl;
                try {
                    versionUrl = Utility.getJsonString(new JSONObject(strRes),"data");
                }catch (JSONException e) {
                    return;
                }
                // The split at the last slash gives the remote folder and file name passed to the
                // download.
                if(AppUtil.isValidText(versionUrl)){
                    String path = versionUrl.substring(0, versionUrl.lastIndexOf("/"));
                    String name = versionUrl.substring(versionUrl.lastIndexOf("/") + 1, versionUrl.length());
                    if(name.endsWith(".txt")) {
                        String configVer = name.replace(".txt", "");
                        boolean newerVersion = UpgradeUtil.isNewerVersion(configVer, version, "_");
                        if(newerVersion){
                            downloadOtherFile(host,localFilesDir, path,name, 1, name,typeConfig);
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks FileTransManager for a .zip name in the given remote folder on serverAddress and
     * downloads it when it is newer than the running system version. A null name skips the check.
     */
    private void updateTermVersionByFtp(String ftpPort,String newTermVerPathDir) throws IOException {
        String newTermVersionName = FileTransManager.getRemoteFileNameByRemotePath(newTermVerPathDir,serverAddress,Integer.parseInt(ftpPort),".zip");
        if(newTermVersionName != null) {
            if (isNewTermVersion(newTermVersionName)) {
                downloadFile("apk", serverAddress, termVersionDir, newTermVerPathDir, newTermVersionName, 1, newTermVersionName,typeApk);
            }
        }
    }

    /**
     * Names without a .zip suffix are never downloaded. For a .zip name the suffix is removed and
     * the rest is compared with JsoaConst.termVersionName using _ as separator; e.g. A_B_2.zip
     * becomes A_B_2 before the comparison.
     */
    private boolean isNewTermVersion(String newTermVersion) {
        DordetiaLog.d("VideoUpLoadIntentService","newTermVersionName:" + newTermVersion);
        boolean needDownLoad = false;
        if(newTermVersion.endsWith(".zip")){
            String termVer = newTermVersion.replace(".zip","");
            boolean newerVersion = UpgradeUtil.isNewerVersion(termVer, JsoaConst.termVersionName, "_");
            if(newerVersion){
                DordetiaLog.d("VideoUpLoadIntentService","update TermVersion");
                needDownLoad = true;
            }
        }
        return needDownLoad;
    }

    /**
     * Handles the response like updateApkConfigFile, but the data field names a system package,
     * which must pass isNewTermVersion and is stored in termVersionDir.
     */
    private void updateSystemVersionByHttp(String url) {
        // Captured for the same reason as in updateApkConfigFile: the field may change before the
        // callback runs.
        final String host = serverAddress;
        OkHttpUtil.okHttpGet(url,new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Exception e) {
                DordetiaLog.e("VideoUpLoadIntentService","updateSystemVersionByHttp:" + e.toString(),e);
                JsoaGlobalVar.network_unreachable = true;
            }

            @Override
            public void onResponse(String strRes) {
                DordetiaLog.d("VideoUpLoadIntentService","updateSystemVersion, response:" + strRes);
                if("".equals(strRes) || strRes == null){
                    return;
                }
                String versionUrl;
                try {
                    versionUrl = Utility.getJsonString(new JSONObject(strRes),"data");
                }catch (JSONException e) {
                    return;
                }
                if(AppUtil.isValidText(versionUrl)){
                    String path = versionUrl.substring(0, versionUrl.lastIndexOf("/"));
                    String name = versionUrl.substring(versionUrl.lastIndexOf("/") + 1, versionUrl.length());
                    if(isNewTermVersion(name)) {
                        downloadFile("apk", host,termVersionDir, path,name, 1,name, typeApk);
                    }
                }
            }
        });
    }

    /**
     * Starts an FTP download and acts only on the success state, joining the name the callback
     * reports to localFileDir to find the file. For typeApk it announces the update and then
     * broadcasts it, but only above 20 percent battery and with the speech handler ready. For
     * typeConfig it copies the file over configFileName, deletes the download, announces and
     * restarts the app.
     */
    private void downloadFile(String ftpType, final String serverHost, final String localFileDir, String remoteFilePathDir, final String remoteFilePathName, int transMode, final String strResult, final int fileType) {
        FtpFileTransImpl ftpFileTransImpl = FileTransManager.getFtpFileTransImpl(ftpType, serverHost);
        ftpFileTransImpl.transFile(localFileDir, remoteFilePathDir, remoteFilePathName, transMode, strResult, new IFileTransaction.IFileTranscationListener() {
            @Override
            public void onTransProgressUpdate(String s, int transType, String s1, int i) {
                DordetiaLog.d("VideoUpLoadIntentService", s + ",下载进度：" + i);
            }

            @Override
            public void onTransState(String s, int i, String s1, int i1, String s2) {
                if (s2.equals("success")) {
                    if(fileType == typeApk) {
                        // Below the battery threshold, or without a speech handler, the package is
                        // left on disk and no update broadcast is sent.
                        if(AppUtil.batteryLevel > 20 && Flytek.mHandler != null) {
                            String tts_termVersionUpdate_reboot = CmaSipPhoneHelper.getInstance().getSharedPreferences()
                                    .getString("tts_termversionupdate_reboot", "");
                            Flytek.firstClearspeak(tts_termVersionUpdate_reboot);
                            // The runnable polls isSpeaking every 100 ms on the speech handler's
                            // thread, so the update broadcast starts only after the announcement
                            // ends; that thread is blocked while it waits.
                            Flytek.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Wait for the announcement to finish before triggering the update
                                    while (true) {
                                        if (!Flytek.isSpeaking()) {
                                            break;
                                        }
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    sendUpdateBroadcast(localFileDir + "/" + s);
                                }
                            }, 0);
                        }
                    }else if(fileType == typeConfig){
                        // The downloaded file is deleted, and the restart scheduled, only after
                        // copying it to configFileName succeeded; a failed copy keeps the download
                        // and skips the restart.
                        File configFileFile = new File(localFileDir + "/" + s);
                        if(configFileFile.exists()){
                            boolean copyRst = FileRwUtils.CopySdcardFile(localFileDir + "/" + s, localFileDir + "/" + configFileName);
                            if(copyRst){
                                configFileFile.delete();
                                if (Flytek.mHandler != null) {
                                    String tts_apkconfigupdate_reboot = CmaSipPhoneHelper.getInstance().getSharedPreferences()
                                            .getString("tts_apkconfigupdate_reboot", "");
                                    Flytek.firstClearspeak (tts_apkconfigupdate_reboot);
                                    Flytek.mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Same wait loop as above, so the restart happens only
                                            // once the announcement has finished.
                                            while (true) {
                                                if (!Flytek.isSpeaking()) {
                                                    break;
                                                }
                                                try {
                                                    Thread.sleep(100);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            DordetiaLog.d("VideoUpLoadIntentService", "rebootApplication");
                                            AppUtil.restartApp(getApplicationContext());
                                        }
                                    }, 0);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private void downloadOtherFile(String serverHost, String localFileDir, String remoteFilePathDir, String remoteFilePathName, int transMode, String strResult, int fileType) {
        // Shorthand for downloadFile with the other FTP type, used by the HTTP config update.
        downloadFile("other", serverHost, localFileDir, remoteFilePathDir, remoteFilePathName, transMode, strResult, fileType);
    }

    /**
     * Sends an explicit broadcast to the settings app's update receiver, with the package path
     * relative to the SD card root in package_name. When the current system version name has more
     * than three underscore parts and the build display string lacks CMS_T1_V2, the package is
     * first copied to a renamed file and that name is sent.
     */
    private void sendUpdateBroadcast(String termVerPathName) {
        Intent updateIntent = new Intent("android.intent.action.local_system_update");
        updateIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.SystemupdateReceiver"));
        String[] termSplit = JsoaConst.termVersionName.split("_");
        String oldName = "";
        if(termSplit.length > 3 && (!Version.display().contains("CMS_T1_V2"))){
            // Rebuild the file name with "_" after the third dot-separated part
            String[] split = termVerPathName.split("\\.");
            StringBuilder sb = new StringBuilder();
            // E.g. /sd/x/a.b.c.d.zip splits into /sd/x/a, b, c, d and zip; the piece at index 2
            // gets _ and the others a dot, giving /sd/x/a.b.c_d.zip. before the trim.
            for(int i = 0,end = split.length; i < end; i++){
                if(i == 2){
                    split[i] = split[i] + "_";
                }else{
                    split[i] = split[i] + ".";
                }
                sb.append(split[i]);
            }
            String oldString = sb.toString();
            // Dropping the last character removes the dot appended after the final piece.
            oldName = oldString.substring(0, oldString.length() - 1);
            FileRwUtils.CopySdcardFile(termVerPathName, oldName);
        }
        // Removing the SD card prefix leaves a path relative to the card root.
        String termVerName = "".equals(oldName) ? termVerPathName.replace(JsoaConst.DEFAULT_SDCARD, "") :
                    oldName.replace(JsoaConst.DEFAULT_SDCARD, "");
        DordetiaLog.d("VideoUpLoadIntentService", "updateTermVersion,name:" + termVerName);
        updateIntent.putExtra("package_name", termVerName);
        getApplicationContext().sendBroadcast(updateIntent);
    }

    /**
     * Does nothing when the path does not exist. In remote mode the path is one file and is
     * recorded directly. Otherwise each file in the folder is handled: empty files are deleted,
     * the file named in the VideoFileName preference is skipped, and the rest are recorded one by
     * one, with desInfo replaced for names containing remote and for pictures.
     */
    private void uploadDirectory(File videoParentDir, String desInfo, String mode)
            throws InterruptedException {
        if (videoParentDir.exists()) {
            SharedPreferences sharedPreferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
            String fileName = sharedPreferences.getString("VideoFileName", "");
            if ("remote".equals(mode)) {
                recordDisasterFile(videoParentDir,desInfo,mode);
            }else{
                File[] listFiles = videoParentDir.listFiles();
                if (listFiles == null || listFiles.length == 0) {
                    return;
                }
                for (File file : listFiles) {
                    // Zero-length files are removed without any upload.
                    if (file.length() == 0) {
                        file.delete();
                    }else if(fileName.equals(file.getName())){
                        DordetiaLog.d("VideoUpLoadIntentService", "视频文件占用, fileName:" + file.getName());
                    } else {
                        String name = file.getName();
                        if(name.contains("remote")){
                            desInfo = "远程录像";
                        }else if(CommonUtil.getMIMEType(name).contains("picture")){
                            desInfo = getString(R.string.local_take_picture_manipulate) + BackResult.phone
                                    + "(" + SipUtil.matchSipName(BackResult.phone) + ")";
                        }
                        recordDisasterFile(file, desInfo, mode);
                        // Spaces successive uploads 100 ms apart; an interrupt propagates out to
                        // onHandleIntent's catch.
                        Thread.sleep(100);
                    }
                }
            }
        }
    }

    /**
     * Looks up an existing file row by MIME type and absolute path, so a file already stored
     * reuses its record instead of getting a duplicate. A new file gets a record with the current
     * GPS position, time, description, SIP numbers and state 2, plus a file row linked to it.
     * Non-remote videos then get the fixed video description on the in-memory record only, which
     * reportClueInfo sends.
     */
    private void recordDisasterFile(File file,String desInfo, String mode) {
        long dateTime = System.currentTimeMillis();
        GPSDataModel gpsDataModel = GPSDataModel.getInstance();
        // Concatenating with an empty string turns the numeric coordinates into the text form the
        // database insert takes.
        String longitude = "" + gpsDataModel.lon;
        String latitude = "" + gpsDataModel.lat;
        String mimeType = CommonUtil.getMIMEType(file.getAbsolutePath());
        DBHelper dbHelper = DBHelper.getInstance();
        DisasterFILE disasterFile = dbHelper.hasDisasterFile(mimeType,file.getAbsolutePath());
        DisasterRecord record;
        if(disasterFile == null){
            long recordId = dbHelper.insertDisasterRecord(longitude, latitude, dateTime,
                    desInfo, BackResult.phone, BackResult.serverback, 2);
            record = dbHelper.getDisasterRecordById(recordId);
            long disasterInfoId = dbHelper.insertDisasterFile(recordId,
                    mimeType,file.getAbsolutePath(), null, "", 0);
            disasterFile = new DisasterFILE(Long.valueOf(disasterInfoId), Long.valueOf(recordId), mimeType,
                    file.getAbsolutePath(), null, "", Integer.valueOf(0));
        } else {
            record = dbHelper.getDisasterRecordById(disasterFile.getINFOID());
        }
        if(!file.getName().contains("remote") && mimeType.contains("video")) {
            record.setDESINFO("拍录视频");
        }
        uploadDisasterFile(record, disasterFile, "");
    }

    /**
     * Uploads the file and, on success, builds the local path for the name the transfer returned.
     * It updates the stored path when that name contains the original file name, copies the file
     * and notifies peers, then reports the clue. A failed upload reaches the callback but triggers
     * nothing.
     */
    private void uploadDisasterFile(final DisasterRecord record,DisasterFILE disasterFile, final String mode) {
        // Collects name@state entries for reportClueInfo; with one upload per call it ends up
        // holding a single entry.
        final List<Map<String, String>> pathStateList = new ArrayList<Map<String, String>>();

        final String filePath = disasterFile.getFILEPATH();
        final String mimeType = disasterFile.getFILETYPE();
        uploadFileToServer(filePath,record.getId().longValue(),mimeType,"90001", new HeadpieceController() {

            @Override
            public void onUploadResult(boolean isSuccess, String fileName) {
                if (isSuccess) {
                    // E.g. /sd/v/a.mp4 returned as x_a.mp4 gives /sd/v/x_a.mp4, and since x_a.mp4
                    // contains a.mp4 the database row is pointed at the new path.
                    String tempFilePath = filePath.substring(0, filePath.lastIndexOf("/") + 1) + fileName;
                    if(fileName.contains(filePath.substring(filePath.lastIndexOf("/") + 1))){
                        DBHelper dbHelper = DBHelper.getInstance();
                        DisasterFILE disasterFILE = dbHelper.hasDisasterFile(CommonUtil.getMIMEType(filePath),filePath);
                        if(disasterFILE != null) {
                            disasterFILE.setFILEPATH(tempFilePath);
                            dbHelper.updateDisasterFILE(disasterFILE);
                        }
                    }
                    cpFileAndNotify(tempFilePath, fileName);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("pathState", isSuccess ? fileName + "@0" : fileName + "@1");
                    pathStateList.add(map);
                    reportClueInfo(record, mode, "" + record.getId(), pathStateList,
                            tempFilePath, mimeType);
                }
            }
        });
    }

    /**
     * Splits the path at the last slash into local folder and file name and uploads into
     * dataDirName with mode 0, passing the record id as the result tag. Only success,
     * networkException and sendException reach the controller, and other states are just logged.
     * With no FTP implementation nothing is sent and the controller is never called.
     */
    private void uploadFileToServer(String filePath,long idReport,String fileType,String orgSipNum, final HeadpieceController controller) {
        String path = filePath.substring(0, filePath.lastIndexOf("/"));
        String filename = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        FtpFileTransImpl ftpFileTransImpl = FileTransManager.getFtpFileTransImpl("other");
        if(ftpFileTransImpl != null){
            int transMode = 0;
            String remoteFilePathDir = dataDirName;
            ftpFileTransImpl.transFile(path, remoteFilePathDir, filename, transMode, idReport + "",new IFileTransaction.IFileTranscationListener() {
                @Override
                public void onTransProgressUpdate(String fileName, int transType, String message, int percent) {
                    DordetiaLog.d("VideoUpLoadIntentService",
                            "fileName:" + fileName + (",上传进度："+percent));
                }

                @Override
                public void onTransState(String fileName, int transType, String message, int whichStep, String transState) {
                    DordetiaLog.d("VideoUpLoadIntentService","fileName:" + fileName + ",reason:"+transState);
                    if(transState.equals("success")){
                        controller.onUploadResult(true, fileName);
                    }else if(transState.equals("networkException") || transState.equals("sendException")){
                        controller.onUploadResult(false, fileName);
                    }
                }
            });
        }
    }

    /**
     * Runs on a separate thread so the upload callback returns at once. After the server-side copy
     * from dataDirName to /opt/pic succeeds, a file message may go to up to three peers. The
     * paired user gets one when isFaceDoubleUser is set, and the org-structure number when
     * isSendOrgStructSipNum is set. For remote captures, the number in the file name gets one
     * unless it equals the paired number.
     */
    private void cpFileAndNotify(final String filePath,final String fileName){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String srcDir = dataDirName + File.separatorChar + fileName;
                String destDir = "/opt/pic/" + fileName;
                boolean cpFile = FileTransManager.cpFile(srcDir, destDir);
                DordetiaLog.d("VideoUpLoadIntentService","cpFile:" + cpFile + ",fileName:" + fileName);
                if(cpFile) {
                    String remoteSipNum = "";
                    SharedPreferences sharedPreferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
                    boolean isFaceDoubleUser = sharedPreferences.getBoolean("isFaceDoubleUser", false);
                    if(isFaceDoubleUser) {
                        String localSip = BackResult.phone;
                        if(localSip != null && !"".equals(localSip)){
                            int id = Integer.parseInt(localSip);
                            // The paired user's number is the local number minus one
                            remoteSipNum = "" + (id - 1);
                            DordetiaLog.d("VideoUpLoadIntentService", "Face single User:" + remoteSipNum);
                            sendFileToServer(remoteSipNum,filePath,fileName);
                        }
                    }
                    boolean isSendOrgStructSipNum = sharedPreferences.getBoolean("isSendOrgStructSipNum", false);
                    if(isSendOrgStructSipNum){
                        String orgStructSipNum = CommonUtil.getOrgStructSipNum();
                        DordetiaLog.d("VideoUpLoadIntentService","orgStructSipNum:" + orgStructSipNum);
                        if(orgStructSipNum != null){
                            sendFileToServer(orgStructSipNum,filePath,fileName);
                        }
                    }
                    String remoteSip = "";
                    if(fileName.contains("remote")) {
                        // The remote number is the text between the last underscore and the last
                        // dot, e.g. pic_remote_1005.jpg gives 1005.
                        remoteSip = fileName.substring(fileName.lastIndexOf("_") + 1,fileName.lastIndexOf("."));
                        DordetiaLog.d("VideoUpLoadIntentService","remoteSipNum:" + remoteSip);
                        if(remoteSip != null && (!"".equals(remoteSip))){
                            if(!remoteSipNum.equals(remoteSip)) {
                                sendFileToServer(remoteSip, filePath, fileName);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Stores an outgoing message row, then sends a file message through the SIP phone with that
     * row's id, or 0 when no database helper exists. The conversation id joins the local number,
     * the number from the current call's SIP URI and the send time in milliseconds.
     */
    private void sendFileToServer(String remoteSipNum,String filePath,String fileName){
        long sendTime = System.currentTimeMillis();
        String localSip = BackResult.phone;
        String mRemoteSip = SipUri.getSipNumBySipUri(CallManager.phoneNum);
        String conversationID = localSip + mRemoteSip + sendTime;
        String mimeType = CommonUtil.getMIMEType(filePath);
        // Video files are announced with the plain file content type rather than a video type.
        if(mimeType.contains("video")) {
            mimeType = "file";
        }
        long msgId = 0;
        DBHelper dbHelper = DBHelper.getInstance();
        if(dbHelper != null) {
            msgId = dbHelper.insertInformation(remoteSipNum, remoteSipNum, 2,
                    mimeType + "_send_100_", filePath, sendTime, false, 0,
                    0, 0, true, conversationID, 1, null);
        }
        // E.g. a.mp4 becomes $$f{a.mp4;id:<conversation id>;content_type:file}.
        String content = "$$f{"+fileName+";id:"+conversationID+";content_type:"+mimeType+"}";
        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendFile(remoteSipNum,content,msgId);
        DordetiaLog.d("VideoUpLoadIntentService","send msg to server download passivity video");
    }

    /**
     * Joins the pathState entries with commas, e.g. a.mp4@0 and b.jpg@0 give a.mp4@0,b.jpg@0. It
     * posts them with the record's position, time, description and SIP number to the server held
     * in BackResult. A response containing success sets the record state to 3 and deletes the
     * local file, but only when the file's path lies under moviesDir.
     */
    private void reportClueInfo(DisasterRecord mDisasterRecord,String orgSipNum,final String idReport, List<Map<String, String>> list, final String filePathName, final String mimeType) {
        int count = list.size();
        String pathStates = "";
        if(count > 0){
            for (int i = 0; i < count; i++) {
                String pathState = list.get(i).get("pathState");
                if (!pathStates.equals("")) {
                    pathState = pathStates + "," + pathState;
                }
                pathStates = pathState;
            }
        }
        String requestUrl = "http://" + BackResult.serverback + ":" + BackResult.orgPort + "/cmt/user/sichuan/clueInfoAdd";
        Map<String, String> params = new HashMap<>();
        params.put("lon", mDisasterRecord.getLON());
        params.put("lat", mDisasterRecord.getLAT());
        params.put("dateTime", "" + mDisasterRecord.getDATETIME());
        params.put("desInfo", mDisasterRecord.getDESINFO());
        params.put("sip", mDisasterRecord.getSIP());
        params.put("routeAndStatus", pathStates);
        OkHttpUtil.okHttpPost(requestUrl, params,new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Exception e) {
                DordetiaLog.e("VideoUpLoadIntentService",e.toString(), e);
            }

            @Override
            public void onResponse(String strRes) {
                DordetiaLog.d("VideoUpLoadIntentService","response:" + strRes + ",idReport:" + idReport);
                if (!"".equals(strRes) && strRes.contains("success")) {
                    DBHelper dbHelper = DBHelper.getInstance();
                    dbHelper.updateDisasterState(Long.parseLong(idReport), 3);
                    File file = new File(filePathName);
                    if(file.exists()) {
                        if(filePathName.contains(moviesDir)) {
                            file.delete();
                            DordetiaLog.d("VideoUpLoadIntentService", "上报成功,删除文件:" + filePathName);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callback through which uploadFileToServer reports each upload's outcome together with the
     * file name returned by the transfer.
     */
    public interface HeadpieceController {
        void onUploadResult(boolean isSuccess, String fileName);
    }

}
