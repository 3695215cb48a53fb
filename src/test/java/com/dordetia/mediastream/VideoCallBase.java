package com.dordetia.mediastream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import com.dordetia.activity.R;
import com.dordetia.activity.ShellRun;
import com.dordetia.activity.singlecall.SingleCallActivity;
import com.dordetia.activity.sms.SelectCallNumActivity;
import com.dordetia.videoclient.SipVideoActivity;
import com.dordetia.db.DBHelper;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.sip.SipPeer;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.stubserver.DispatchServer;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * Not a test: what the video tests share. The stand-in server, the app logged in as 1003 through SipSessionService
 * (done once a class, like SipJobsTest), a second terminal (SipPeer 1004), and the device as a phone has it: two
 * cameras and an AVC encoder and decoder whose buffers hold a frame (copy-through codecs).
 */
public abstract class VideoCallBase {
    protected static DispatchServer server;
    protected static SipPeer peer;
    protected static SipPhone phone;
    /** The stand-in server's FTP folders. */
    protected static File ftpRoot;
    protected static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** Sizes of the frames the AVC decoder was given. */
    protected static final List<Integer> decoded = Collections.synchronizedList(new ArrayList<Integer>());
    protected ShadowApplication host;
    /** The controller of the last activity opened, to move it through its life as the system would. */
    protected ActivityController<? extends Activity> shown;

    /** The peer's SDP offering or answering H.264 (pt 114) on the video port, and GSM audio. */
    protected static String videoSdp(int videoPort) {
        return "v=0\r\no=1004 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=video " + videoPort + " RTP/AVP 114\r\na=rtpmap:114 H264/90000\r\n"
                + "m=audio " + (videoPort + 2) + " RTP/AVP 3\r\na=rtpmap:3 GSM/8000\r\n";
    }

    /** Waits, running the main looper, for a recorded listener call that starts with the text. */
    protected static void await(String prefix) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            synchronized (events) {
                for (String e : events) {
                    if (e.startsWith(prefix)) {
                        events.remove(e);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no " + prefix + " in " + events);
    }

    /** The next request of the method that reached the peer, running the app's main looper meanwhile. */
    protected static String peerGot(String method) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            String s = peer.await(method, 50);
            if (s != null) {
                return s;
            }
        }
        throw new AssertionError("peer got no " + method);
    }

    /** Creates the activity the app asked for, as the system would. */
    protected Activity open(Class<? extends Activity> expected) throws Exception {
        Intent next = host.getNextStartedActivity();
        for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            next = host.getNextStartedActivity();
        }
        assertNotNull("nothing opened " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        shown = Robolectric.buildActivity(expected, next).setup();
        return shown.get();
    }

    /** The peer calls 1003 with video to its port and the call is taken on the incoming-call screen; gives the peer's calling thread. */
    protected Thread videoCallTaken(int peerVideoPort) throws Exception {
        Thread caller = new Thread(() -> {
            try {
                events.add("answer " + peer.send("INVITE", "1003", null, null, videoSdp(peerVideoPort)).getStatusCode());
            } catch (Exception e) {
                events.add("peer failed " + e);
            }
        });
        caller.start();
        await("onIncomingVideoCall");
        open(SingleCallActivity.class).findViewById(R.id.iv_dial_take_call).performClick();
        await("answer 200");
        return caller;
    }

    /** The contact's video button, then the capture screen with its preview surface ready, as the system makes it. */
    protected Activity dialFromContact() throws Exception {
        ArrayList<HashMap<String, Object>> numbers = new ArrayList<>();
        HashMap<String, Object> row = new HashMap<>();
        row.put("ItemTitle", "联系电话");
        row.put("ItemText", "1004");
        numbers.add(row);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCallNumActivity.class)
                .putExtra("NumList", numbers).putExtra("callName", "Li");
        SelectCallNumActivity contact = Robolectric.buildActivity(SelectCallNumActivity.class, intent).setup().get();
        ListView list = contact.findViewById(R.id.callNumList);
        list.getAdapter().getView(0, null, list).findViewById(R.id.videoCallBtn).performClick();
        Activity capture = open(SipVideoActivity.class);
        surfaceReady((SurfaceView) capture.findViewById(R.id.camera_preview));
        return capture;
    }

    protected static void surfaceReady(SurfaceView view) {
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback c : new ArrayList<>(Shadows.shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, 640, 480);
        }
    }

    /** The next service the app started with this action; those started before it are passed over. */
    protected Intent startedService(String action) {
        for (Intent s = host.getNextStartedService(); s != null; s = host.getNextStartedService()) {
            if (action.equals(s.getAction())) {
                return s;
            }
        }
        throw new AssertionError("no service started for " + action);
    }

    /** Logs in once a class, and sets the device up for each test. */
    protected void loggedIn() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder("video/avc", copy);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> {
            decoded.add(in.remaining());
            out.put(in);
        }));
        Context ctx = RuntimeEnvironment.getApplication();
        host = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        if (phone != null) {
            return;
        }
        ShellRun run = new ShellRun(); // the stand-in server on free ports, with the app's port settings pointed at it
        server = run.server;
        ftpRoot = run.ftpRoot;
        CmaSipPhoneHelper.getInstance().setContext(ctx);
        DBHelper.init(ctx);
        Robolectric.buildService(SipSessionService.class).create();
        phone = CmaSipPhoneHelper.getInstance().getSipPhoneImpl();
        GlobalSipPhoneListener g = CmaSipPhoneHelper.getInstance().getGlobalListener();
        g.addLoginResultListener(record(GlobalSipPhoneListener.LoginResultListener.class));
        g.addCallStateListener(record(GlobalSipPhoneListener.OnCallStateChangedListener.class));
        phone.login("1003", "pass1003", "127.0.0.1", run.sipPort, run.httpPort);
        await("onLoginResult[1]");
        peer = new SipPeer("1004", "pass1004", run.sipPort);
        assertEquals(200, peer.register().getStatusCode());
    }

    @SuppressWarnings("unchecked")
    private static <T> T record(Class<T> c) {
        return (T) Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] {c}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 1 : "recorder";
            }
            events.add(m.getName() + (a == null ? "[]" : Arrays.toString(a)));
            return null;
        });
    }

    @AfterClass
    public static void stopAll() {
        if (peer != null) {
            peer.close();
        }
        if (server != null) {
            server.stop();
        }
        phone = null;
    }
}
