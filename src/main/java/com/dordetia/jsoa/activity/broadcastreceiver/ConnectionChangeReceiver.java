/*
 * Receives connectivity broadcasts and hands each one to a NetworkChangeHandler. The handler is
 * built on the first broadcast with the context given to the constructor, not the one passed to
 * onReceive, and is then reused, so its state lasts as long as this receiver instance.
 */
package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 网络状态变化广播接收器
 * <p>
 * 广播事件：android.net.conn.CONNECTIVITY_CHANGE
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	public NetworkChangeHandler handler = null;
	private Context appContext = null;

	public ConnectionChangeReceiver(Context context) {
		this.appContext = context;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (handler == null)
			handler = new NetworkChangeHandler(appContext);
		handler.handleConnectivityChange(context, intent);
		DordetiaLog.v("ConnectionChangeReceiver", "onReceive() >>>>");
	}

}
