/*
 * Downloads the update APK over the "apk" FTP transfer object and installs it when the transfer
 * succeeds. Progress updates the shared notification and UpdateScheduler.progress. A failed
 * transfer deletes the partial file and shows the failure notice. Every final result resets the
 * downloading flag, clears apkFile and releases the transfer object, so the next check can start
 * again.
 */
package com.dordetia.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dordetia.domian.JsoaConst;
import com.dordetia.jsoa.filetransation.FileTransManager;
import com.dordetia.jsoa.filetransation.FtpFileTransImpl;
import com.dordetia.jsoa.filetransation.IFileTransaction;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.Flytek;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.File;

public class ApkInstaller {
    /**
     * The file being downloaded, kept so a failed transfer can delete the partial file; it is set
     * back to null once any final result arrives.
     */
    static File apkFile;

    public static void downloadApk(String remotePath, String fileName) {
        DordetiaLog.v("UpdateApplication--->>>", "insert apk method");
        // Downloads land in the prop folder, which is the folder installApk later looks in.
        File dirPath = new File(JsoaConst.CMA_LOCAL_FILES + "/prop");
        if (!dirPath.exists())
            dirPath.mkdirs();
        String localPath = dirPath.getAbsolutePath();
        apkFile = new File(localPath + "/" + fileName);
        UpdateScheduler.progress = 0;
        // The file name also serves as the transfer id, and the listener passes it back to
        // installApk as FileId.
        transferFile(localPath, remotePath, fileName, 1, fileName);
    }

    /**
     * Does nothing if the file is missing. FLAG_ACTIVITY_NEW_TASK is needed because the context
     * passed in is not necessarily an Activity.
     */
    public static void installApk(Context context, String fileName) {
        DordetiaLog.v("UpdateApplication--->>>", "installApk.............");
        Intent intent;
        File appFile = new File(JsoaConst.CMA_LOCAL_FILES + "/prop/" + fileName);
        if (appFile.exists()) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + appFile.toString()), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            DordetiaLog.v("UpdateApplication--->>>", "installApk.............end.............");
        }
    }

    private static void transferFile(String localPath,
                                     String remotePath,
                                     String fileName,
                                     int enPour,
                                     String fileId) {
        FtpFileTransImpl ftpFileTransImpl = FileTransManager.getFtpFileTransImpl("apk");
        if (ftpFileTransImpl != null) {
            ftpFileTransImpl.transFile(localPath, remotePath, fileName, enPour, fileId, new IFileTransaction.IFileTranscationListener() {

                @Override
                public void onTransProgressUpdate(String FileId, int state, String stateDesc, int rate) {
                    DordetiaLog.d("UpdateApplication--->>>", FileId + "下载进度：" + rate);
                    UpgradeUtil.showNotification(UpdateNotification.notificationId, UpdateNotification.createProgressNotification(CmaSipPhoneHelper.getInstance().getContext(), rate));
                    // rate is the percentage shown in the progress bar, and checkVersion repeats
                    // it in its toast while the download runs.
                    UpdateScheduler.progress = rate;
                }

                @Override
                public void onTransState(String FileId, int state, String stateDesc, int rate, String result) {
                    if (result.equals("success")) {
                        UpgradeUtil.cancelNotification(UpdateNotification.notificationId);
                        // When a speech handler exists, a spoken prompt is queued first. The
                        // install then waits on that handler's thread, polling every 100 ms until
                        // speaking stops, so the installer does not cut off the announcement.
                        if (Flytek.mHandler != null) {
                            Flytek.firstClearspeak(CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("tts_apkupdate_reboot", ""));
                            Flytek.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    while (Flytek.isSpeaking()
                                    ) {
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    installApk(CmaSipPhoneHelper.getInstance().getContext(), FileId);
                                }
                            }, 0);
                        } else {
                            installApk(CmaSipPhoneHelper.getInstance().getContext(), FileId);
                        }
                    } else if (result.equals("downloadException")) {
                        if (apkFile != null && apkFile.exists()) {
                            apkFile.delete();
                        }
                        UpgradeUtil.showNotification(UpdateNotification.notificationId, UpdateNotification.createFailNotification(CmaSipPhoneHelper.getInstance().getContext()));
                    }
                    // Runs for every result, including ones other than the two handled above, so a
                    // new download can start on the next check.
                    UpdateScheduler.downloading = false;
                    apkFile = null;
                    FileTransManager.releaseFtpFileTransImpl("apk");
                }
            });
        } else {
            // No transfer object means nothing is downloaded, so the state set by
            // ApkDownloadAction is undone at once and a later check can retry.
            UpgradeUtil.cancelNotification(UpdateNotification.notificationId);
            UpdateScheduler.downloading = false;
            apkFile = null;
        }
    }
}
