// Stand-in for the main-thread stall monitor library under the names activity.MyApplication uses
// (the jsoa MyApplication reaches the same library through com.a.a.a.a_2, which does the work here).
// install(context, config) makes the monitor; start() logs every main-looper message that takes
// longer than 1 s.
package com.perf.block.monitor;

import android.content.Context;

import com.dordetia.jsoa.activity.utils.AppBlockCanaryContext;

public final class BlockMonitor {
	private final com.a.a.a.a_2 monitor;

	private BlockMonitor(com.a.a.a.a_2 monitor) {
		this.monitor = monitor;
	}

	public static BlockMonitor install(Context context, AppBlockCanaryContext config) {
		return new BlockMonitor(com.a.a.a.a_2.a(context, config));
	}

	public void start() {
		monitor.b();
	}
}
