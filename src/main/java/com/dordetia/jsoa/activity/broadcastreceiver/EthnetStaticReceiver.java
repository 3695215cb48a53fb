/*
 * Forwards each broadcast to an EthnetStaticHandler created on first use and reused afterwards;
 * the handler itself checks the action.
 */
package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EthnetStaticReceiver extends BroadcastReceiver {
	public EthnetStaticHandler handler = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (handler == null)
			handler = new EthnetStaticHandler(context);
		handler.handleStaticIpIntent(context, intent);
	}

}
