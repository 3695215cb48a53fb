package com.dordetia.rtp.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

/**
 * Sends RTP packets from a local UDP socket to one remote address and port. Every packet is
 * stamped with this sender's SSRC.
 */
public class RtpSender {
	private final LocalUdpSocket socket;
	private final InetAddress remoteAddress;
	private final int remotePort;
	private final long ssrc;

	public RtpSender(LocalUdpSocket socket, InetAddress remoteAddress, int remotePort, long ssrc) {
		this.socket = socket;
		this.remoteAddress = remoteAddress;
		this.remotePort = remotePort;
		this.ssrc = ssrc;
	}

	public void send(HolePunchPacket packet) throws IOException {
		packet.setSsrc(ssrc);
		socket.send(new DatagramPacket(packet.getPacket(), packet.getLength(), remoteAddress, remotePort));
	}
}
