/*
 * Passes each broadcast to a HomeKeyEventHandler made on first use; the handler, not this
 * receiver, decides which actions and reasons set the flag.
 */
package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HomeKeyEventReceiver extends BroadcastReceiver {
	public HomeKeyEventHandler handler = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (handler == null)
			handler = new HomeKeyEventHandler();
		handler.handleSystemDialogIntent(context, intent);

	}
}
