// Stand-in for the iFlytek speech SDK's SpeechRecognizer (dictation). There is no recogniser here, so
// a dictation hears nothing: after onBeginOfSpeech it waits for the "vad_bos" silence time (or until
// stopListening), then reports onEndOfSpeech and error 10118 (no speech) and returns no result.
// cancel() ends it without callbacks.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
	private final Map<String, String> params = new HashMap<String, String>();
	private volatile boolean listening = false;
	private Thread session;

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			listener.onInit(0);
		}
		return recognizer;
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

	public synchronized int startListening(final RecognizerListener listener) {
		cancel();
		long bos = 5000;
		try {
			bos = Long.parseLong(params.get("vad_bos"));
		} catch (Exception e) {
			// default silence time
		}
		final long silence = bos;
		listening = true;
		session = new Thread("SpeechRecognizer") {
			@Override
			public void run() {
				listener.onBeginOfSpeech();
				try {
					Thread.sleep(silence);
				} catch (InterruptedException e) {
					// stopListening or cancel
				}
				synchronized (SpeechRecognizer.this) {
					if (session != this) {
						return; // cancelled
					}
					session = null;
					listening = false;
				}
				listener.onEndOfSpeech();
				listener.onError(new SpeechError(10118, "no speech heard"));
			}
		};
		session.start();
		return 0;
	}

	public synchronized void stopListening() {
		if (session != null) {
			session.interrupt();
		}
	}

	public synchronized void cancel() {
		stopListening();
		session = null;
		listening = false;
	}

	public boolean isListening() {
		return listening;
	}

	public void destroy() {
		cancel();
	}
}
