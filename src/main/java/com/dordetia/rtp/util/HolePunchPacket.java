package com.dordetia.rtp.util;

/**
 * RTP packet over a caller's buffer: the first 12 bytes are the RTP header, written in place by
 * the setters; the payload follows.
 */
public class HolePunchPacket {
	private final byte[] packet;
	private final int length;

	public HolePunchPacket(byte[] buf, int len) {
		packet = buf;
		length = len;
		// version 2, no padding, no extension, no CSRC
		packet[0] = (byte) 0x80;
	}

	byte[] getPacket() {
		return packet;
	}

	int getLength() {
		return length;
	}

	public void setMarker(boolean marker) {
		if (marker) {
			packet[1] = (byte) (packet[1] | 0x80);
		} else {
			packet[1] = (byte) (packet[1] & 0x7F);
		}
	}

	public void setPayloadType(int payloadType) {
		packet[1] = (byte) ((packet[1] & 0x80) | (payloadType & 0x7F));
	}

	public void setSequenceNumber(int sequenceNumber) {
		packet[2] = (byte) (sequenceNumber >> 8);
		packet[3] = (byte) sequenceNumber;
	}

	public void setTimestamp(long timestamp) {
		packet[4] = (byte) (timestamp >> 24);
		packet[5] = (byte) (timestamp >> 16);
		packet[6] = (byte) (timestamp >> 8);
		packet[7] = (byte) timestamp;
	}

	void setSsrc(long ssrc) {
		packet[8] = (byte) (ssrc >> 24);
		packet[9] = (byte) (ssrc >> 16);
		packet[10] = (byte) (ssrc >> 8);
		packet[11] = (byte) ssrc;
	}
}
