package com.dordetia.compat;

import android.annotation.TargetApi;

@TargetApi(8)
public class LegacyScoStateAction {
	
	public static String getLegacyScoStateAction() {
		// Same text as the AudioManager constant for API 8, inlined as a string literal.
		final String AudioManager_ACTION_SCO_AUDIO_STATE_CHANGED = "android.media.SCO_AUDIO_STATE_CHANGED";
		return AudioManager_ACTION_SCO_AUDIO_STATE_CHANGED;
	}
}
