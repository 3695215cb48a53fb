/*
 * Timer job that runs one update check per tick and passes an ApkDownloadAction, so a version that
 * is found gets downloaded.
 */
package com.dordetia.data;

import android.content.Context;

import java.util.TimerTask;

public class UpdateTimerTask extends TimerTask {
    Context context = null;
    Runnable task = null;

    public UpdateTimerTask(Context context) {
        this.context = context;
        task = new ApkDownloadAction();
    }

    @Override
    public void run() {
        // Catching here stops an exception from cancelling the Timer and all later checks.
        try {
            UpgradeUtil.checkVersion(context, task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
