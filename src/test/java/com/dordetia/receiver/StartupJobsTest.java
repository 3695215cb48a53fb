package com.dordetia.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.LauncherActivity;
import com.dordetia.activity.ShellRun;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.util.AppUtil;
import com.dordetia.utils.Flytek;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Start-up jobs: the keep-alive job the launcher schedules, the start at boot and the shutdown prompt. */
@RunWith(AppTestRunner.class)
public class StartupJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication host = Shadows.shadowOf(app);
    private final SharedPreferences prefs = app.getSharedPreferences("com.dordetia.jsoa_preferences", 0);

    private Intent nextLauncher() {
        ShadowLooper.idleMainLooper();
        for (Intent i = host.getNextStartedActivity(); i != null; i = host.getNextStartedActivity()) {
            if (i.getComponent() != null && LauncherActivity.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void keepAliveJobRestartsAfterNewProcess() {
        prefs.edit().putBoolean("auto_jobScheduler", true).putInt("jobSchedulerPeriodic", 900000).commit();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(ScheduleService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic() && job.isPersisted());
        host.clearNextStartedActivities();

        ScheduleService service = Robolectric.buildService(ScheduleService.class).create().get();
        service.onStartJob(null); // first run: only notes this process
        assertNull(nextLauncher());
        assertEquals(AppUtil.currProcessPid, prefs.getInt("currProcessPid", 0));
        prefs.edit().putInt("currProcessPid", AppUtil.currProcessPid + 1).commit(); // noted by an earlier process
        service.onStartJob(null);
        assertTrue(nextLauncher() != null);
        assertEquals(AppUtil.currProcessPid, prefs.getInt("currProcessPid", 0));
    }

    @Test
    public void bootStartsTheAppWhenAutoStartIsOnAndShutdownIsAnnounced() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        assertNull(nextLauncher());
        prefs.edit().putBoolean("auto_start", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        assertTrue(nextLauncher() != null && JsoaGlobalVar.isBootCompleted);

        Flytek.init(app); // what MyApplication does when openTTS is on
        prefs.edit().putString("tts_shutdown", "shutting down").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN).setPackage(app.getPackageName()));
        ShellRun.await("the prompt", () -> ShadowLog.getLogsForTag("SpeechSynthesizer").stream().anyMatch(l -> l.msg.equals("speak: shutting down")));
    }
}
