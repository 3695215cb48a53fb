// Stand-in for the iFlytek speech SDK's SpeechSynthesizer (text to speech). There is no speech engine
// here: each text is logged (tag "SpeechSynthesizer") and "spoken" on its own thread for a time that
// follows its length and the "speed" parameter, then onCompleted(null) is called and isSpeaking() clears.
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	private static final String TAG = "SpeechSynthesizer";
	private final Map<String, String> params = new HashMap<String, String>();
	private volatile boolean speaking = false;
	private Thread speaker;

	private SpeechSynthesizer() {
	}

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		if (listener != null) {
			listener.onInit(0);
		}
		return synthesizer;
	}

	/** Key "params" with a null value clears every parameter. */
	public boolean setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			params.clear();
		} else {
			params.put(key, value);
		}
		return true;
	}

	public synchronized int startSpeaking(final String text, final SynthesizerListener listener) {
		stopSpeaking();
		Log.i(TAG, "speak: " + text);
		int speed = 50;
		try {
			speed = Math.max(1, Integer.parseInt(params.get("speed")));
		} catch (Exception e) {
			// default speed
		}
		final long millis = (long) text.length() * 2500 / speed;
		speaking = true;
		speaker = new Thread("SpeechSynthesizer") {
			@Override
			public void run() {
				if (listener != null) {
					listener.onSpeakBegin();
				}
				try {
					Thread.sleep(millis);
				} catch (InterruptedException e) {
					return; // stopped: no completion
				}
				synchronized (SpeechSynthesizer.this) {
					if (speaker != this) {
						return;
					}
					speaking = false;
					speaker = null;
				}
				if (listener != null) {
					listener.onCompleted(null);
				}
			}
		};
		speaker.start();
		return 0;
	}

	public synchronized void stopSpeaking() {
		if (speaker != null) {
			speaker.interrupt();
			speaker = null;
		}
		speaking = false;
	}

	public boolean isSpeaking() {
		return speaking;
	}

	public void destroy() {
		stopSpeaking();
	}
}
