package com.dordetia.compat;

import android.annotation.TargetApi;
import android.media.AudioManager;

@TargetApi(8)
public class LegacyScoStateAction {
	
	public static String getLegacyScoStateAction() {
		return AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED;
	}
}
