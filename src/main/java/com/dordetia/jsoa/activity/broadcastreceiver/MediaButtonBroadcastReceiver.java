package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 媒体按钮广播接收器
 */
public class MediaButtonBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, final Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			DordetiaLog.i("MediaButtonReceiver",
					Intent.ACTION_MEDIA_BUTTON + " received!");
			KeyEvent keyEvent = (KeyEvent) intent
					.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (keyEvent != null)
				DordetiaLog.i("MediaButtonReceiver",
						"keycode:" + keyEvent.getKeyCode());
			// the key answers, ends or sets the volume as the app's own media button receiver does
			new com.dordetia.receiver.MediaButtonBroadcastReceiver().onReceive(context, intent);

			// we can cancel it
			if (isOrderedBroadcast())
				abortBroadcast();
		}
	}
}
