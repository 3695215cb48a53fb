package com.dordetia.activity;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.dordetia.mediastream.Version;
import com.dordetia.receiver.ScheduleService;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.Flytek;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * Start-up screen. Applies boot-time settings, reschedules the job, starts update services, plays
 * the boot announcement and then opens MainActivity.
 */
public class LauncherActivity extends BaseActivity {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Turns the screen on, keeps it on and shows this window over the keyguard at start-up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        
        final SharedPreferences sharedPreferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
        // secret_video_mode is turned on at each launch when auto_secret_video_mode is set;
        // nothing here turns it off.
        if(sharedPreferences.getBoolean("auto_secret_video_mode", false)) {
        	sharedPreferences.edit().putBoolean("secret_video_mode", true).commit();
        }
        
        if(Version.sdkAboveOrEqual(21)) {
        	JobScheduler jobScheduler = (JobScheduler)getSystemService(Context.JOB_SCHEDULER_SERVICE);
        	// Every job is cancelled first, so at most the one job below remains afterwards.
        	jobScheduler.cancelAll();
        	if(sharedPreferences.getBoolean("auto_jobScheduler", false)) {
        		// Period in milliseconds, 5000 by default. The job is persisted across reboots and
        		// needs any network. From API 24 the platform raises periods below its minimum.
        		JobInfo importantJob = new JobInfo.Builder(1,new ComponentName(getPackageName(), ScheduleService.class.getName())).setPeriodic(sharedPreferences.getInt("jobSchedulerPeriodic", 5000)).setPersisted(true).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();
        		jobScheduler.schedule(importantJob);
        	}
        }
        
        // An empty or unknown mode starts no update service.
        final String updateMode = sharedPreferences.getString("updateTerminalVersionMode", "");
        if("http".equals(updateMode)) {
        	CommonUtil.startApkConfigUpdateService(getApplicationContext());
        	CommonUtil.startSystemUpdateService(getApplicationContext(), "http");
		} else if("ftp".equals(updateMode)) {
			CommonUtil.startSystemUpdateService(getApplicationContext(), "ftp");
		} else if("all".equals(updateMode)) {
			CommonUtil.startTerminalConfigUpdateService(getApplicationContext());
			CommonUtil.startApkConfigUpdateService(getApplicationContext());
			CommonUtil.startSystemUpdateService(getApplicationContext(), "http");
		}

        if(Flytek.mHandler != null) {
			Flytek.firstClearspeak(sharedPreferences.getString("tts_boot_completed", ""));
	        // The wait loop runs on the thread of Flytek.mHandler, not inline in onCreate.
	        Flytek.mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// wait for the boot announcement to finish before leaving
					while(Flytek.isSpeaking()) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// "all" mode waits a further 3000 ms before MainActivity opens.
					if("all".equals(updateMode)) {
						Flytek.mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								openMainActivity();
							}
						}, 3000);
					} else {
						openMainActivity();
					}
				}
			}, 0);
		} else {
			// Without a TTS handler there is no announcement, so MainActivity opens straight away.
			openMainActivity();
		}
        DordetiaLog.savedLog = sharedPreferences.getBoolean("log_dscp", false);
    }
    
    /**
     * finish() takes the launcher off the back stack.
     */
    private void openMainActivity() {
    	Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
    	startActivity(intent);
    	finish();
    }
    
}
