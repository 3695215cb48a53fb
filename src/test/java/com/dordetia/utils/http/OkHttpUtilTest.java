package com.dordetia.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.dordetia.activity.AppTestRunner;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** OkHttpUtil against an HTTP server on loopback: results and failures reach the callback on the main looper. */
@RunWith(AppTestRunner.class)
public class OkHttpUtilTest {
    private HttpServer server;
    private String base;
    private Object result;
    private boolean onMain;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + body).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private final CallBackUtil.CallBackString callback = new CallBackUtil.CallBackString() {
        @Override public void onFailure(Exception e) { result = e; onMain = Looper.myLooper() == Looper.getMainLooper(); }
        @Override public void onResponse(String response) { result = response; onMain = Looper.myLooper() == Looper.getMainLooper(); }
    };

    private Object await() throws InterruptedException {
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no callback", result);
        assertTrue("callback off the main looper", onMain);
        return result;
    }

    @Test
    public void getAndPostReachTheServer() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("sipNumber", "2001");
        OkHttpUtil.okHttpGet(base + "/echo", params, callback);
        assertEquals("GET sipNumber=2001 ", await());
        result = null;
        OkHttpUtil.okHttpPost(base + "/echo", params, callback);
        assertEquals("POST null sipNumber=2001", await());
    }

    @Test
    public void unreachableServerGivesFailure() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        OkHttpUtil.okHttpGet("http://127.0.0.1:" + closed + "/echo", callback);
        assertTrue(await() instanceof Exception);
    }
}
