/*
 * Sends info and error messages to DordetiaLog under the "MediaStore" tag whenever the private
 * static enabled flag, which starts as true, is set.
 */
package com.dordetia.image.select;

import com.dordetia.utils.logUtils.DordetiaLog;

public class MediaLog {
    private static boolean enabled = true;

    public static void logInfo(String msg) {
        if (MediaLog.enabled) {
            DordetiaLog.i("MediaStore", msg);
        }
    }

    public static void logError(String msg) {
        if (MediaLog.enabled) {
            DordetiaLog.e("MediaStore", msg);
        }
    }
}
