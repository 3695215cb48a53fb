package com.dordetia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.dordetia.domian.JsoaGlobalVar;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Update: the timer's check at start, the about screen's check and the APK download by FTP; the version screen by dial code. */
@RunWith(AppTestRunner.class)
public class AboutActivityTest {
    /** Waits for the app to hand the downloaded APK to the package installer, and returns its file. */
    private static File installRequest(ShellRun run) throws Exception {
        Intent[] view = {null};
        ShellRun.await("install request", () -> {
            for (Intent i = run.host.getNextStartedActivity(); i != null; i = run.host.getNextStartedActivity()) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) {
                    view[0] = i;
                }
            }
            return view[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", view[0].getType());
        return new File(view[0].getData().getPath());
    }

    @Test
    public void updateCheckDownloadAndVersionScreen() throws Exception {
        ShellRun run = new ShellRun();
        try {
            assertEquals("the manifest's version", "Dordetia-JSOA-1.0.0", JsoaGlobalVar.versionName);
            File apks = new File(run.ftpRoot, "1001/data/var/apk");
            apks.mkdirs();
            Files.write(new File(apks, "Dordetia-JSOA-1.0.1.apk").toPath(), "apk 1.0.1".getBytes());
            MainActivity main = run.toMain();
            // the update timer starts with the main screen and checks at once
            assertEquals("apk 1.0.1", new String(Files.readAllBytes(installRequest(run).toPath())));

            main.findViewById(R.id.menu_me).performClick();
            main.getFragmentManager().executePendingTransactions();
            main.findViewById(R.id.ll_about_settings).performClick();
            AboutActivity about = run.open(AboutActivity.class);
            assertEquals(View.VISIBLE, about.findViewById(R.id.needUpgrade).getVisibility());
            assertEquals(about.getString(R.string.update_do), ((Button) about.findViewById(R.id.about_ok)).getText().toString());
            about.findViewById(R.id.about_ok).performClick();
            assertTrue(installRequest(run).getName().equals("Dordetia-JSOA-1.0.1.apk"));

            new File(apks, "Dordetia-JSOA-1.0.1.apk").delete();
            Files.write(new File(apks, "Dordetia-JSOA-1.0.0.apk").toPath(), "apk 1.0.0".getBytes());
            about.findViewById(R.id.about_ok).performClick();
            String current = about.getString(R.string.already_update), busy = about.getString(R.string.update_downing);
            ShellRun.await("already up to date", () -> {
                String shown = ShadowToast.getTextOfLatestToast();
                if (shown != null && shown.startsWith(busy)) { // the download's thread had not yet marked it done
                    ShadowToast.reset();
                    about.findViewById(R.id.about_ok).performClick();
                }
                return current.equals(shown);
            });

            main.findViewById(R.id.menu_singlecall).performClick();
            main.getFragmentManager().executePendingTransactions();
            ((EditText) main.findViewById(R.id.dial_number)).setText("301*#");
            VersionActivity version = run.open(VersionActivity.class);
            assertEquals(version.getString(R.string.dordetia_app_test_version), ((TextView) version.findViewById(R.id.app_version)).getText().toString());
        } finally {
            run.stop();
        }
    }
}
