/*
 * Forwards each broadcast to a HeadsetPlugHandler created on first use and reused afterwards. No
 * action filtering happens here, so the handler sees every intent this receiver gets.
 */
package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadsetPlugReceiver extends BroadcastReceiver {
	public HeadsetPlugHandler handler = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		if (handler == null)
			handler = new HeadsetPlugHandler(context);
		handler.handleHeadsetIntent(context, intent);
	}

}
