/*
 * Stand-in for android.net.rtp.AudioGroup (Android framework, absent from the SDK 35 class jar).
 * Keeps the joined streams and the group mode; sendDtmf sends the digit on every joined stream
 * that has a DTMF payload type, unless the group is on hold.
 */
package android.net.rtp;

import java.util.ArrayList;
import java.util.List;

public class AudioGroup {
	public static final int MODE_ON_HOLD = 0;
	public static final int MODE_MUTED = 1;
	public static final int MODE_NORMAL = 2;
	public static final int MODE_ECHO_SUPPRESSION = 3;

	private final List<AudioStream> streams = new ArrayList<AudioStream>();
	private int mode = MODE_ON_HOLD;

	public AudioGroup() {
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		if (mode < MODE_ON_HOLD || mode > MODE_ECHO_SUPPRESSION) {
			throw new IllegalArgumentException("Invalid mode");
		}
		this.mode = mode;
	}

	public void sendDtmf(final int event) {
		if (event < 0 || event > 15) {
			throw new IllegalArgumentException("Invalid event");
		}
		final List<AudioStream> targets;
		synchronized (this) {
			if (mode == MODE_ON_HOLD) {
				return;
			}
			targets = new ArrayList<AudioStream>(streams);
		}
		// Network I/O off the caller's (often the main) thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (AudioStream stream : targets) {
					stream.sendDtmf(event);
				}
			}
		}, "AudioGroupDtmf").start();
	}

	synchronized void add(AudioStream stream) {
		streams.add(stream);
	}

	synchronized void remove(AudioStream stream) {
		streams.remove(stream);
	}
}
