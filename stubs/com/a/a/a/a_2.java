// Stand-in for the main-thread stall monitor library (its names are obfuscated in this build).
// a(context, config) makes the monitor; b() starts it: every main-looper message that takes longer
// than 1 s to handle is logged (tag "StallMonitor").
package com.a.a.a;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Printer;

public final class a_2 {
	private static final String TAG = "StallMonitor";
	private static final long THRESHOLD_MS = 1000;
	private static a_2 monitor;
	private long dispatchStart = -1;

	private a_2() {
	}

	public static synchronized a_2 a(Context context, Object config) {
		if (monitor == null) {
			monitor = new a_2();
		}
		return monitor;
	}

	public void b() {
		Looper.getMainLooper().setMessageLogging(new Printer() {
			@Override
			public void println(String line) {
				if (line.startsWith(">>>>>")) {
					dispatchStart = SystemClock.uptimeMillis();
				} else if (line.startsWith("<<<<<") && dispatchStart >= 0) {
					long took = SystemClock.uptimeMillis() - dispatchStart;
					dispatchStart = -1;
					if (took > THRESHOLD_MS) {
						Log.w(TAG, "main thread blocked " + took + " ms");
					}
				}
			}
		});
	}
}
