/*
 * Decides whether an update exists and manages the update notification. checkVersion asks the
 * registered server for the latest version name asynchronously and stores the name and download
 * folder in preferences. It then runs the given task, which on the timer path is ApkDownloadAction
 * comparing versions with isNewerVersion. Version names are dash-separated with a dotted number
 * last.
 */
package com.dordetia.data;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.dordetia.activity.R;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.util.AppUtil;
import com.dordetia.utils.Utility;
import com.dordetia.utils.http.CallBackUtil;
import com.dordetia.utils.http.OkHttpUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import org.json.JSONObject;

public class UpgradeUtil {
    private static String logTag = "UpgradeUtil";

    /**
     * 判断newVersion是否比oldVersion新（前缀需相同）
     */
    public static boolean isNewerVersion(String newVersion, String oldVersion) {
        return isNewerVersion(newVersion, oldVersion, "-");
    }

    /**
     * Returns true only when both names split into the same number of parts, their second-to-last
     * parts match and the padded numbers of the new name compare higher from the left; equal
     * numbers give false. For example, "app-std-1.2.4" against "app-std-1.2.3" compares 0,1,2,4
     * with 0,1,2,3 and returns true. Names with fewer than three parts parse to all zeros, so they
     * never count as newer.
     */
    public static boolean isNewerVersion(String newVersion, String oldVersion, String spliter) {
        if ((TextUtils.isEmpty(newVersion)) || (TextUtils.isEmpty(oldVersion)))
            return false;
        String[] oldVersions = oldVersion.split(spliter);
        String[] newVersions = newVersion.split(spliter);
        int oldParts = oldVersions.length;
        int newParts = newVersions.length;
        if (newParts != oldParts)
            return false;
        // Only the part just before the number is compared; earlier parts are not checked.
        if (newParts > 1) {
            if (!newVersions[newParts - 2].equals(oldVersions[oldParts - 2]))
                return false;
        }
        long newVersionNum[] = parseVersionParts(newVersion, spliter);
        long oldVersionNum[] = parseVersionParts(oldVersion, spliter);
        for (int i = 0; i < newVersionNum.length; i++) {
            if (newVersionNum[i] > oldVersionNum[i])
                return true;
            else if (newVersionNum[i] < oldVersionNum[i])
                return false;
        }
        return false;
    }

    /**
     * Always returns four slots. The number after the last separator is split on dots and
     * right-aligned, so "1.2.3" becomes 0,1,2,3. A non-numeric piece throws NumberFormatException
     * to the caller.
     */
    private static long[] parseVersionParts(String version, String spliter) {
        long[] versionNum = new long[4];
        if (version.split(spliter).length < 3)
            return versionNum;
        String[] versions = version.substring(version.lastIndexOf(spliter) + 1).split("\\.");
        for (int k = 0; k < versions.length; k++) {
            versionNum[k] = Long.parseLong(versions[k]);
        }
        if (versions.length < 4) { //兼容旧的三位数版本号
            int shift = 4 - versions.length;
            // arraycopy treats overlapping ranges as if through a temporary copy, so [1,2,3,0]
            // becomes [1,1,2,3] before the leading slot is zeroed.
            System.arraycopy(versionNum, 0, versionNum, shift, versions.length);
            java.util.Arrays.fill(versionNum, 0, shift, 0);
            DordetiaLog.d(logTag, "old version only 3 numbers");
        }

        return versionNum;
    }

    /**
     * Returns an empty string at once; the real result comes later through the HTTP callback,
     * which may run task. No request is made while a download runs or before a server address is
     * known.
     */
    public static String checkVersion(Context context, Runnable task) {
        final Context cont = context;
        String serverback = BackResult.serverback;
        if (UpdateScheduler.downloading) {
            DordetiaLog.d(logTag, context.getString(R.string.update_downing));
            // The toast needs an Activity and must be posted to its UI thread, because this may
            // run on a timer or AsyncTask thread.
            if (cont instanceof Activity) {
                ((Activity) cont).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(cont, context.getString(R.string.update_downing) + ":" + UpdateScheduler.progress + "%", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else if (TextUtils.isEmpty(serverback)) {
            DordetiaLog.d(logTag, "not ever registered");
        } else {
            SharedPreferences settings = CmaSipPhoneHelper.getInstance().getSharedPreferences();
            String server = "http://" + serverback + ":" + settings.getString("org_port", "80");
            String username = settings.getString("username", "");
            String url;
            String updateTerminalVersionMode = settings.getString("updateTerminalVersionMode", "");
            // Any value other than "ftp", including an unset one, uses the getSoftware endpoint
            // keyed by the SIP account.
            if ("ftp".equals(updateTerminalVersionMode)) {
                url = server + "/cmt/userapi/apkVersion";
            } else {
                url = server + "/smallApps/terminalVersion/getSoftware?sipAccount=" + username;
            }
            String strVersion = JsoaGlobalVar.versionName;
            DordetiaLog.d(logTag, "now version:" + strVersion);
            OkHttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Exception e) {
                    DordetiaLog.d(logTag, "onFailure, e:", e);
                }

                @Override
                public void onResponse(String response) {
                    handleResponse(response);
                }

                public void handleResponse(String response) {
                    DordetiaLog.v(logTag, "response:" + response);
                    if (!"".equals(response)) {
                        String newVersion = "";
                        String subPath = "";
                        try {
                            // A JSON reply splits its "data" path at the last slash:
                            // "/apk/app-std-1.2.4.apk" gives folder "/apk" and version
                            // "app-std-1.2.4", dropping the four-character extension.
                            if (response.contains("success")) {
                                JSONObject propJsonObj = new JSONObject(response);
                                String dataStr = Utility.getJsonString(propJsonObj, "data");
                                if (AppUtil.isValidText(dataStr)) {
                                    subPath = dataStr.substring(0, dataStr.lastIndexOf("/"));
                                    newVersion = dataStr.substring(dataStr.lastIndexOf("/") + 1, dataStr.length() - ".apk".length());
                                }
                            } else {
                                // Any other reply is read as a quoted name, minus its first and
                                // last characters; the folder stays empty, so ApkDownloadAction
                                // uses its default path.
                                newVersion = response.substring(1, response.length() - 1);
                            }
                            DordetiaLog.d(logTag, "new version:" + newVersion);
                            if (!"".equals(newVersion)) {
                                SharedPreferences.Editor settings = CmaSipPhoneHelper.getInstance().getSharedPreferencesEditor();
                                settings.putString("newVersionName", newVersion);
                                settings.putString("apkRemotePath", subPath);//保存远程地址，供下载时使用
                                // commit writes synchronously, so task reads back the new values
                                // from preferences.
                                settings.commit();
                                if (task != null)
                                    task.run();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        return "";
    }

    /**
     * Both notification helpers take their context from the CmaSipPhoneHelper singleton, so
     * callers need not pass one.
     */
    public static void showNotification(int notificationId, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) CmaSipPhoneHelper.getInstance().getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    public static void cancelNotification(int notificationId) {
        NotificationManager notificationManager = (NotificationManager) CmaSipPhoneHelper.getInstance().getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }
}
