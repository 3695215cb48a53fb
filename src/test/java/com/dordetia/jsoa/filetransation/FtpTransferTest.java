package com.dordetia.jsoa.filetransation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.domian.BackResult;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The FTP transfer engine, as the app reaches it through FileTransManager, against an FTP server on loopback. */
@RunWith(AppTestRunner.class)
public class FtpTransferTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private FtpServer server;
    private final BlockingQueue<String> states = new ArrayBlockingQueue<>(16);
    private final IFileTransaction.IFileTranscationListener listener = new IFileTransaction.IFileTranscationListener() {
        @Override public void onTransState(String fileName, int state, String userRefer, int transState, String comments) {
            states.add(fileName + ":" + transState + ":" + comments);
        }
        @Override public void onTransProgressUpdate(String fileName, int state, String userRefer, int transState) { }
    };

    @Before
    public void startServer() throws Exception {
        File home = tmp.newFolder("home");
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        lf.setPort(0);
        sf.addListener("default", lf.createListener());
        BaseUser user = new BaseUser();
        user.setName("2001");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        sf.getUserManager().save(user);
        server = sf.createServer();
        server.start();
        int port = ((DefaultFtpServer) server).getListener("default").getPort();
        CmaSipPhoneHelper.getInstance().setContext(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE).edit()
                .putString("ftp_port", String.valueOf(port)).putString("username", "2001").putString("password", "secret").commit();
        BackResult.serverback = "127.0.0.1";
    }

    @After
    public void stopServer() {
        FileTransManager.releaseFtpFileTransImpl("other");
        server.stop();
        BackResult.serverback = "";
    }

    @Test
    public void uploadsThenDownloadsAFile() throws Exception {
        File up = tmp.newFolder("up");
        File down = tmp.newFolder("down");
        Files.write(new File(up, "note.txt").toPath(), "hello dispatch".getBytes(StandardCharsets.UTF_8));
        FtpFileTransImpl ftp = FileTransManager.getFtpFileTransImpl("other");

        assertEquals(0, ftp.transFile(up.getAbsolutePath() + "/", "/", "note.txt", IFileTransaction.UPLOAD, "test", listener));
        assertEquals("note.txt:100:success", states.poll(20, TimeUnit.SECONDS));
        assertEquals(0, ftp.transFile(down.getAbsolutePath() + "/", "/", "note.txt", IFileTransaction.DOWNLOAD, "test", listener));
        assertEquals("note.txt:100:success", states.poll(20, TimeUnit.SECONDS));
        assertEquals("hello dispatch", new String(Files.readAllBytes(new File(down, "note.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void missingLocalFileIsReported() throws Exception {
        File up = tmp.newFolder("empty");
        FileTransManager.getFtpFileTransImpl("other").transFile(up.getAbsolutePath() + "/", "/", "gone.txt",
                IFileTransaction.UPLOAD, "test", listener);
        String s = states.poll(20, TimeUnit.SECONDS);
        assertTrue(s, s.startsWith("gone.txt:") && s.endsWith(":inexistence"));
    }
}
