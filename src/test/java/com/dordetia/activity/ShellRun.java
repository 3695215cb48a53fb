package com.dordetia.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import com.dordetia.db.DBHelper;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.stubserver.DispatchServer;
import java.io.Closeable;
import java.io.File;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.security.Permission;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the shell job tests: the stand-in server, the start from the launcher and the host's part. */
public class ShellRun {
    public final DispatchServer server;
    public final int sipPort, httpPort, ftpPort;
    public final File ftpRoot;
    public final Application app = RuntimeEnvironment.getApplication();
    public final ShadowApplication host = Shadows.shadowOf(app);
    public final SharedPreferences prefs = app.getSharedPreferences("com.dordetia.jsoa_preferences", 0);

    /** Ports below the range the system hands out by itself (32768 and up), from a place of this process's own. */
    private static final AtomicInteger nextPort = new AtomicInteger(20000 + new Random().nextInt(600) * 20);

    /**
     * A port free now for the server or a peer. Not one the system picks (bind to 0): another test process's
     * connections and sockets take those, and could take it before the server binds it.
     */
    public static int free(boolean udp) throws Exception {
        for (;;) {
            int port = nextPort.getAndIncrement();
            try (Closeable s = udp ? new DatagramSocket(port) : new ServerSocket(port)) {
                return port;
            } catch (BindException e) {
                // in use: the next one
            }
        }
    }

    public ShellRun() throws Exception {
        sipPort = free(true);
        httpPort = free(false);
        ftpPort = free(false);
        int ami = free(false);
        ftpRoot = new File(System.getProperty("java.io.tmpdir"), "shell-ftp-" + sipPort);
        server = DispatchServer.start(new File("stubs/server/users.txt"), sipPort, httpPort, ftpPort, ami, ftpRoot);
        prefs.edit().putString("org_port", String.valueOf(httpPort)).putString("mci.port", String.valueOf(ami))
                .putString("ftp_port", String.valueOf(ftpPort)).commit();
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void await(String what, Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Without the screens: the session service and a login through the SIP phone, up to the registration. */
    public void session(String user, String password) throws Exception {
        CmaSipPhoneHelper.getInstance().setContext(app);
        DBHelper.init(app);
        Robolectric.buildService(SipSessionService.class).create();
        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().login(user, password, "127.0.0.1", sipPort, httpPort);
        await("the registration", () -> server.isRegistered(user));
    }

    /** The next activity the app opened, which must be the expected one; null when it opened none. */
    public Intent next(Class<? extends Activity> expected) throws Exception {
        Intent[] next = {null};
        // intents left to the system (no component, e.g. the battery whitelist request) are passed over
        await("no " + expected.getSimpleName(), () -> (next[0] = host.getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Creates the activity the app asked for, and the services it started, as the system would. */
    public <T extends Activity> T open(Class<T> expected) throws Exception {
        T a = Robolectric.buildActivity(expected, next(expected)).setup().get();
        for (Intent s = host.getNextStartedService(); s != null; s = host.getNextStartedService()) {
            Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s).create().startCommand(0, 1);
        }
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** From the launcher icon to the login screen. */
    public LoginActivity start() throws Exception {
        app.startActivity(new Intent().setClassName(app, LauncherActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        open(LauncherActivity.class);
        open(MainActivity.class);
        return open(LoginActivity.class);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types the account on the login screen and presses login. */
    public void login(LoginActivity login, String user, String password) {
        type(login, R.id.EditName, user);
        type(login, R.id.EditPassword, password);
        type(login, R.id.EditServer, "127.0.0.1");
        type(login, R.id.sip_port, String.valueOf(sipPort));
        login.findViewById(R.id.logging).performClick();
    }

    /** From the launcher through a login as 1001 to the main screen. */
    public MainActivity toMain() throws Exception {
        login(start(), "1001", "pass1001");
        return open(MainActivity.class);
    }

    /** Runs the app's exit path up to System.exit, which is refused; returns whether the exit was reached. */
    @SuppressWarnings("removal")
    public static boolean reachesExit(Runnable exitPath) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            exitPath.run();
            return false;
        } catch (SecurityException e) {
            return e.getMessage().startsWith("exit");
        } finally {
            System.setSecurityManager(before);
        }
    }

    public void stop() {
        server.stop();
    }
}
