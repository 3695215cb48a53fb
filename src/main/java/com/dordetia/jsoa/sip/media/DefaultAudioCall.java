package com.dordetia.jsoa.sip.media;

import android.content.Context;

/**
 * The default media engine (prefs "isInitSoftEncode" on, "android_sys_lib" off). The device
 * build runs it on the native mediastreamer; here it runs the call's audio on android.net.rtp
 * like AndroidAudioCall, so the SDP port is a real bound RTP port.
 */
public class DefaultAudioCall extends AndroidAudioCall {

	public DefaultAudioCall(Context context) {
		super(context);
	}
}
