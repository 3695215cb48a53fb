package com.dordetia.jsoa.sip.core;

import android.content.Context;
import android.os.PowerManager;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.HashSet;

/**
 * One partial wake lock shared by every holder. It stays held while at least one holder is
 * registered.
 */
public class SipSessionGuard {
	private static volatile SipSessionGuard instance = null;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;

	private HashSet<Object> holders = new HashSet<Object>();

	/**
	 * Constructor
	 */
	private SipSessionGuard(Context context) {
		powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	}

	/**
	 * Single instance.
	 */
	public static SipSessionGuard getInstance(Context context) {
		// Double-checked locking depends on instance being volatile. Only the Context from the
		// first call is used.
		if (instance == null) {
			synchronized (SipSessionGuard.class) {
				if (instance == null) {
					instance = new SipSessionGuard(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 清除所有持有者，释放当前唤醒锁。
	 * 
	 */
	public synchronized void reset() {
		// Clear the garbage holders
		holders.clear();

		// Release the previously active wake lock
		release(null);

		// After reset the lock is not held, and every holder must acquire again.
		DordetiaLog.v("SipWakeLock", "~~~ hard reset wakelock");
	}

	/**
	 * Acquires a partial wake lock such that the CPU is not stopped even when
	 * the display is set to dark.
	 * 
	 * @param holder
	 *            Object which requested the call.
	 */
	public synchronized void acquire(Object holder) {
		// Holders are kept in a set, so acquiring twice with the same object counts once and one
		// release removes it.
		holders.add(holder);
		if (wakeLock == null) {
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SipWakeLock");
		}
		// Android wake locks are reference-counted by default. Checking isHeld keeps the count at
		// one, so a single release frees the lock.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
		DordetiaLog.v("SipWakeLock", "acquire wakelock: " + "holder count=" + holders.size());
	}

	/**
	 * Releases the wake lock to resume normal power management.
	 * 
	 * @param holder
	 *            Object which requested the call.
	 */
	public synchronized void release(Object holder) {
		holders.remove(holder);
		// Releasing an unknown holder is harmless. The lock is freed only once the set is empty.
		if (wakeLock != null && holders.isEmpty() && wakeLock.isHeld()) {
			wakeLock.release();
		}
		DordetiaLog.v("SipWakeLock", "release wakelock: " + "holder count=" + holders.size());
	}
}
