package com.dordetia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowManager;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Utility {
    private static final String TAG = "Utility";

    public interface PingResultCallback {
        void onPingResult(Boolean canConnected);
    }

    /** The value as text, or null when the key is absent or null. */
    public static String getJsonString(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    /** The child object, or null when the key is absent or not an object. */
    public static JSONObject getJsonObject(JSONObject json, String key) {
        if (json == null) {
            return null;
        }
        return json.optJSONObject(key);
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Surface.ROTATION_* to degrees. */
    public static int rotationToAngle(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Lights the screen and shows the activity over the lock screen, or stops doing so. */
    public static void wakeAndUnlock(Activity activity, boolean wakeAndUnlock) {
        int flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        if (wakeAndUnlock) {
            activity.getWindow().addFlags(flags);
        } else {
            activity.getWindow().clearFlags(flags);
        }
    }

    /** Copies a raw resource to targetPath unless that file is already there. */
    public static void copyIfNotExist(Context context, int rawRes, String targetPath) throws IOException {
        File target = new File(targetPath);
        if (target.exists()) {
            return;
        }
        InputStream in = context.getResources().openRawResource(rawRes);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            if (out != null) {
                out.close();
            }
            in.close();
        }
    }

    /**
     * Writes the cameras and their preview sizes to JsoaGlobalVar.hardPath and softPath, when the
     * file is still empty, as {"cameraNum":"N","camera0":{"WxH":{"sps":"-1","pps":"-1"},...},...}.
     * "-1" means the size has not been tested yet.
     */
    public static void listResolution(Context context) {
        String json;
        try {
            int cameraNum = Camera.getNumberOfCameras();
            JSONObject root = new JSONObject();
            root.put("cameraNum", String.valueOf(cameraNum));
            for (int i = 0; i < cameraNum; i++) {
                Camera camera = Camera.open(i);
                List<Camera.Size> sizes;
                try {
                    sizes = camera.getParameters().getSupportedPreviewSizes();
                } finally {
                    camera.release();
                }
                JSONObject cameraItem = new JSONObject();
                if (sizes != null) {
                    for (Camera.Size size : sizes) {
                        JSONObject test = new JSONObject();
                        test.put("sps", "-1");
                        test.put("pps", "-1");
                        cameraItem.put(size.width + "x" + size.height, test);
                    }
                }
                root.put("camera" + i, cameraItem);
            }
            json = root.toString();
        } catch (Exception e) {
            DordetiaLog.e(TAG, "listResolution: cameras not read", e);
            return;
        }
        writeIfEmpty(JsoaGlobalVar.hardPath, json);
        writeIfEmpty(JsoaGlobalVar.softPath, json);
    }

    private static void writeIfEmpty(String path, String content) {
        if (path == null || "".equals(path)) {
            return;
        }
        File file = new File(path);
        if (file.length() > 0) {
            return;
        }
        try {
            FileWriter writer = new FileWriter(file);
            try {
                writer.write(content);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            DordetiaLog.e(TAG, "listResolution: " + path + " not written", e);
        }
    }

    /** The ';'-separated entries of both lists, in order, without empty or repeated ones. */
    public static ArrayList<String> merge(String first, String second) {
        ArrayList<String> list = new ArrayList<String>();
        for (String source : new String[]{first, second}) {
            if (source == null) {
                continue;
            }
            for (String item : source.split(";")) {
                if (!"".equals(item) && !list.contains(item)) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /** Pings host once on a worker thread and reports on the main thread whether it answered. */
    public static void pingServerIpRes(final String host, final PingResultCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reachable = false;
                try {
                    Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-w", "3", host});
                    reachable = process.waitFor() == 0;
                } catch (Exception e) {
                    DordetiaLog.e(TAG, "ping " + host + " failed", e);
                }
                final boolean result = reachable;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPingResult(result);
                    }
                });
            }
        }).start();
    }
}
