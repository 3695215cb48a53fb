package com.dordetia.compat;

import android.annotation.TargetApi;
import android.media.AudioManager;

@TargetApi(14)
public class ScoStateUpdatedAction {
	
	public static String getScoStateUpdatedAction() {
		return AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED;
	}
}
