package com.dordetia.rtp.util;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * UDP socket bound to a local media port; RTP packets go out of it through RtpSender.
 */
public class LocalUdpSocket extends DatagramSocket {

	public LocalUdpSocket(int port) throws SocketException {
		super(port);
	}
}
