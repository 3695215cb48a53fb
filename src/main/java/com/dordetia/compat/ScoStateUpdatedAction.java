package com.dordetia.compat;

import android.annotation.TargetApi;

@TargetApi(14)
public class ScoStateUpdatedAction {
	
	public static String getScoStateUpdatedAction() {
		// Same text as the AudioManager constant for API 14, inlined as a string literal.
		final String AudioManager_ACTION_SCO_AUDIO_STATE_UPDATED = "android.media.ACTION_SCO_AUDIO_STATE_UPDATED";
		return AudioManager_ACTION_SCO_AUDIO_STATE_UPDATED;
	}
}
