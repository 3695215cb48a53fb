/*
 * Passes each broadcast to a SipConfigHandler created on first use and then reused, so that
 * handler's account fields persist across broadcasts to this receiver instance.
 */
package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SipConfigChangeReceiver extends BroadcastReceiver {

    public SipConfigHandler handler = null;

    @Override
    public void onReceive(Context context, Intent intent) {
	if (handler == null)
	    handler = new SipConfigHandler(context);
	handler.handleConfigIntent(context, intent);
    }

}
