/*
 * On each scheduled job, checks whether the process has changed since the last run. The pid stored
 * in preferences is compared with AppUtil.currProcessPid. If a pid was stored and differs,
 * LauncherActivity is relaunched and the new pid is stored. If none was stored, the pid is only
 * recorded. The work runs on a Handler, and jobFinished is called from there.
 */
package com.dordetia.receiver;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.dordetia.activity.LauncherActivity;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.util.AppUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScheduleService extends JobService {
    /**
     * A Handler built without a Looper binds to the thread that constructs the service.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            JobParameters jobParameters = (JobParameters) msg.obj;
            SharedPreferences sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
            // A value of 0 or less means no pid has been recorded yet.
            int currProcessPid = sp.getInt("currProcessPid", 0);
            DordetiaLog.d("TAG", "currProcessPid:" + currProcessPid + ",CommonUtil.currProcessPid:" + AppUtil.currProcessPid);
            if (currProcessPid > 0) {
                if (currProcessPid != AppUtil.currProcessPid) {
                    Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    sp.edit().putInt("currProcessPid", AppUtil.currProcessPid).apply();
                }
            } else {
                sp.edit().putInt("currProcessPid", AppUtil.currProcessPid).apply();
            }
            // Needed because onStartJob returned true. Passing false asks for no reschedule of
            // this job.
            jobFinished(jobParameters, false);
            return false;
        }
    });

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Message msg = Message.obtain();
        msg.obj = params;
        handler.sendMessage(msg);
        // Returning true keeps the job running until jobFinished is called from the handler.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Drops a pending message so no work starts after a stop. Returning false asks for no
        // reschedule.
        handler.removeCallbacksAndMessages(null);
        return false;
    }


}
