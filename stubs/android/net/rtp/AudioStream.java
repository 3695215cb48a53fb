/*
 * Stand-in for android.net.rtp.AudioStream (Android framework, absent from the SDK 35 class jar).
 * A real UDP socket with codec, DTMF payload type and group membership. There is no audio
 * engine: voice packets are neither played nor recorded; DTMF digits are sent as RFC 4733
 * telephone-event packets.
 */
package android.net.rtp;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.Random;

public class AudioStream extends RtpStream {
	private AudioCodec codec;
	private int dtmfType = -1;
	private AudioGroup group;
	private final int ssrc = new Random().nextInt();
	private int sequence = new Random().nextInt(0x10000);
	private int timestamp = new Random().nextInt();

	public AudioStream(InetAddress address) throws SocketException {
		super(address);
	}

	public void join(AudioGroup group) {
		synchronized (this) {
			if (this.group == group) {
				return;
			}
			if (this.group != null) {
				this.group.remove(this);
			}
			this.group = group;
			if (group != null) {
				group.add(this);
			}
		}
	}

	public void setCodec(AudioCodec codec) {
		this.codec = codec;
	}

	public void setDtmfType(int type) {
		if (type != -1 && (type < 96 || type > 127)) {
			throw new IllegalArgumentException("Invalid type");
		}
		dtmfType = type;
	}

	/**
	 * Sends the digit as three telephone-event packets (start, continue, end) of one event.
	 */
	synchronized void sendDtmf(int event) {
		if (dtmfType == -1) {
			return;
		}
		timestamp += 480;
		for (int i = 1; i <= 3; i++) {
			byte[] p = new byte[16];
			p[0] = (byte) 0x80;
			p[1] = (byte) ((i == 1 ? 0x80 : 0) | dtmfType);
			int seq = sequence++ & 0xFFFF;
			p[2] = (byte) (seq >> 8);
			p[3] = (byte) seq;
			for (int b = 0; b < 4; b++) {
				p[4 + b] = (byte) (timestamp >> (24 - 8 * b));
				p[8 + b] = (byte) (ssrc >> (24 - 8 * b));
			}
			int duration = 160 * i;
			p[12] = (byte) event;
			p[13] = (byte) ((i == 3 ? 0x80 : 0) | 10); // end bit, volume -10 dBm0
			p[14] = (byte) (duration >> 8);
			p[15] = (byte) duration;
			send(p);
		}
	}
}
