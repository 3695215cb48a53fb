/*
 * Reboots the device through a root shell whenever any broadcast reaches this receiver, if the
 * device reports root; otherwise only the log line is written. The intent is not inspected.
 */
package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordetia.utils.RootUtils;
import com.dordetia.utils.logUtils.DordetiaLog;

public class RebootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
		DordetiaLog.d("RebootReceiver", " reboot android ");
		if (RootUtils.isDeviceRooted()) {
			RootUtils.runRootCommand("reboot\nexit\n");
		}
    }
}
