package com.dordetia.utils.logUtils;

import android.content.Context;
import android.util.Log;

/**
 * Logs to android.util.Log. While savedLog is set (setting "log_dscp"), every line also goes to
 * the day's log file through LogWriter.
 */
public class DordetiaLog {
	/** Also save the log to a file. */
	public static boolean savedLog = false;

	/** Takes the saved "log_dscp" setting, so logging to file starts with the process. */
	public static void init(Context context) {
		savedLog = context.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE)
				.getBoolean("log_dscp", false);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, text(msg));
		save("V", tag, msg, null);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, text(msg));
		save("D", tag, msg, null);
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, text(msg), tr);
		save("D", tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, text(msg));
		save("I", tag, msg, null);
	}

	public static void i(String tag, String msg, Throwable tr) {
		Log.i(tag, text(msg), tr);
		save("I", tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, text(msg));
		save("W", tag, msg, null);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, text(msg));
		save("E", tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, text(msg), tr);
		save("E", tag, msg, tr);
	}

	// android.util.Log does not take a null message; callers pass e.getMessage()
	private static String text(String msg) {
		return msg == null ? "null" : msg;
	}

	private static void save(String level, String tag, String msg, Throwable tr) {
		if (savedLog) {
			String line = text(msg);
			if (tr != null) {
				line = line + "\n" + Log.getStackTraceString(tr);
			}
			LogWriter.getInstance().write(level, tag, line);
		}
	}
}
