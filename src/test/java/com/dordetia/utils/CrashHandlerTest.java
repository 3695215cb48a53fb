package com.dordetia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.ShellRun;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.jsoa.filetransation.FileTransManager;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.stubserver.DispatchServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A crash in any thread is saved by the handler the app installs at start, and the saved logs go to the server by FTP. */
@RunWith(AppTestRunner.class)
public class CrashHandlerTest {
    @Test
    public void aCrashIsSavedThenUploaded() throws Exception {
        Thread t = new Thread(() -> {
            throw new IllegalStateException("boom in worker");
        });
        t.start();
        t.join();
        File[] saved = new File(JsoaConst.CMA_LOCAL_LOG).listFiles((d, n) -> n.endsWith("crash.txt"));
        assertEquals(1, saved.length);
        assertTrue(new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8).contains("boom in worker"));

        int ftpPort = ShellRun.free(false);
        File root = Files.createTempDirectory("crash-ftp").toFile();
        DispatchServer server = DispatchServer.start(new File("stubs/server/users.txt"), 0, 0, ftpPort, 0, root);
        try {
            CmaSipPhoneHelper.getInstance().setContext(RuntimeEnvironment.getApplication());
            RuntimeEnvironment.getApplication().getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit()
                    .putString("ftp_port", String.valueOf(ftpPort)).putString("username", "1003")
                    .putString("password", "pass1003").commit();
            BackResult.serverback = "127.0.0.1";
            CrashHandler.sendFileToServer();
            File remote = new File(root, "1003/cma_logs/" + saved[0].getName());
            for (int i = 0; i < 200 && saved[0].exists(); i++) {
                Thread.sleep(50);
            }
            assertTrue(remote.exists());
            assertTrue(!saved[0].exists());
        } finally {
            FileTransManager.releaseFtpFileTransImpl("log");
            server.stop();
        }
    }
}
