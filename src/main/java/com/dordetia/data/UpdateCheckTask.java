/*
 * Runs one update check off the main thread through AsyncTask, using the constructor's context and
 * callback; the execute parameters are ignored and the result is always empty.
 */
package com.dordetia.data;

import android.content.Context;
import android.os.AsyncTask;

public class UpdateCheckTask extends AsyncTask {
    private Context context = null;
    private Runnable callback = null;

    @Override
    protected Object doInBackground(Object[] params) {
        return checkForUpdate();
    }

    public UpdateCheckTask(Context context, Runnable callback) {
        this.context = context;
        this.callback = callback;
    }

    protected String checkForUpdate(Context... conts) {
        return UpgradeUtil.checkVersion(context, callback);
    }
}
