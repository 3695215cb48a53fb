package com.dordetia.jsoa.framework;

import android.os.HandlerThread;

/**
 * Thread with its own Looper, on which MessengerServiceBase handles messages when the service is
 * started with "useLooperThread".
 */
public class LooperThread extends HandlerThread {
	public LooperThread() {
		super("LooperThread");
	}
}
