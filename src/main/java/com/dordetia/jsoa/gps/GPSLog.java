/*
 * Logging wrapper: debug output reaches DordetiaLog only while the static open flag is true, and
 * it is false by default; error output is always forwarded.
 */
package com.dordetia.jsoa.gps;

import com.dordetia.utils.logUtils.DordetiaLog;

public class GPSLog {
	// 调试日志开关
	public static boolean open = false;

	public static void d(String tag, String content){
		if (open){
			DordetiaLog.d(tag, content);
		}	
	}
	public static void e(String tag, String content){
		DordetiaLog.e(tag, content);
	}
	public static void e(String tag, String content, Throwable e){
		DordetiaLog.e(tag, content, e);
	}
}
