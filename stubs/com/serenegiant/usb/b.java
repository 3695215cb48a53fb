// Stand-in for the USB (UVC) camera library's USB monitor, whose names are obfuscated in this build:
// b = the monitor, a_2 = its device listener, b_2 = the control block of one device. While registered
// it tells the listener when a USB device is detached; c() unregisters, a() destroys.
package com.serenegiant.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class b {
	/** Device listener: a(device, block) is called when the device is detached. */
	public interface a_2 {
		void a(UsbDevice device, b_2 controlBlock);
	}

	/** Control block of one USB device. */
	public static class b_2 {
		final UsbDevice device;

		b_2(UsbDevice device) {
			this.device = device;
		}
	}

	private final Context context;
	private a_2 listener;
	private BroadcastReceiver receiver;

	public b(Context context, a_2 listener) {
		this.context = context;
		this.listener = listener;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				a_2 l = b.this.listener;
				if (device != null && l != null) {
					l.a(device, new b_2(device));
				}
			}
		};
		context.registerReceiver(receiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
	}

	/** Unregisters: no more device events. */
	public synchronized void c() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/** Destroys the monitor. */
	public synchronized void a() {
		c();
		listener = null;
	}
}
