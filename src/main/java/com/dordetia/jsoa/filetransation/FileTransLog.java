package com.dordetia.jsoa.filetransation;

import android.util.Log;

/**
 * 文件传输模块的日志
 */
public class FileTransLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
