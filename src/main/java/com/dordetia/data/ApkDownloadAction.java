/*
 * Starts an APK download after an update check has stored a version name, but only when that name
 * is newer than the running version. It also requires that no download is already in progress. It
 * reads the name and remote folder from shared preferences, sets the shared downloading flag and
 * shows a 0% progress notification before handing off to ApkInstaller.
 */
package com.dordetia.data;

import com.dordetia.activity.R;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

public class ApkDownloadAction implements Runnable {
    private static String logTag = "DownLoadApkAction";

    @Override
    public void run() {
        DordetiaLog.d(logTag, "OK");
        try {
            String apkName = CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("newVersionName", "");
            DordetiaLog.d(logTag, "apkName:" + apkName);
            // Empty names or differing name prefixes also end here, because isNewerVersion returns
            // false for them.
            if (!UpgradeUtil.isNewerVersion(apkName, JsoaGlobalVar.versionName))
                return;
            String remotePath = CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("apkRemotePath", "");
            if (remotePath.equals(""))
                remotePath = "/data/var/apk";// 如果没有配置从服务索取的下载路径，则使用默认路径
            if (UpdateScheduler.downloading) {
                DordetiaLog.d(logTag, CmaSipPhoneHelper.getInstance().getContext().getString(R.string.update_downing));
            } else {
                // Set before the transfer starts, so a later check sees a download in progress and
                // does not begin a second one; ApkInstaller clears it when the transfer ends.
                UpdateScheduler.downloading = true;
                UpgradeUtil.showNotification(UpdateNotification.notificationId, UpdateNotification.createProgressNotification(CmaSipPhoneHelper.getInstance().getContext(), 0));
                ApkInstaller.downloadApk(remotePath, apkName + ".apk");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
