/*
 * Sets JsoaGlobalVar.ifHomeKey to true when the system closes its dialogs for the homekey,
 * recentapps, lock or assist reasons, or when the screen turns off. It never sets the flag back to
 * false.
 */
package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.utils.logUtils.DordetiaLog;

public class HomeKeyEventHandler {

	public void handleSystemDialogIntent(Context context, Intent intent) {
		String action = intent.getAction();
		// TextUtils.equals accepts null, so an intent without an action or reason matches no
		// branch and leaves the flag unchanged.
		if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra("reason");
			if (TextUtils.equals(reason, "homekey")) {
				DordetiaLog.d("HomeKeyEventReceiverCompany",
						"click homekey");
				JsoaGlobalVar.ifHomeKey = true;
			} else if (TextUtils.equals(reason, "recentapps")) {
				JsoaGlobalVar.ifHomeKey = true;
			} else if (TextUtils.equals(reason, "lock")) {
				JsoaGlobalVar.ifHomeKey = true;
			} else if (TextUtils.equals(reason, "assist")) {
				JsoaGlobalVar.ifHomeKey = true;
			}
		} else if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
			JsoaGlobalVar.ifHomeKey = true;
		}



	}

}
