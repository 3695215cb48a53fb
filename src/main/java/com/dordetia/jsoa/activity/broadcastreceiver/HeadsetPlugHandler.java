/*
 * Updates the global headset flag and the audio route from the integer state extra of a headset
 * broadcast. A state of 0 clears the flag and calls PhoneAudioManager.applyRouteNow; 1 sets it and
 * calls resetCallRoute.
 */
package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.Context;
import android.content.Intent;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.utils.PhoneAudioManager;
import com.dordetia.utils.logUtils.DordetiaLog;

public class HeadsetPlugHandler {

	public HeadsetPlugHandler(Context context) {
	}

	public void handleHeadsetIntent(Context context, Intent intent) {
		DordetiaLog.d("HeadsetPlugReceiverCompany", "onReceiver");
		// Without a state extra, or with a value other than 0 or 1, nothing changes; the intent's
		// action is not checked.
		if (intent.hasExtra("state")) {
			if (intent.getIntExtra("state", 0) == 0) {
				JsoaGlobalVar.isHeadset = false;
				PhoneAudioManager.applyRouteNow();
			} else if (intent.getIntExtra("state", 0) == 1) {
				JsoaGlobalVar.isHeadset = true;
				PhoneAudioManager.resetCallRoute();
			}
		}
	}
}
