/*
 * Stand-in for android.net.rtp.RtpStream (Android framework; the android.net.rtp package is
 * absent from the SDK 35 class jar). Holds a real UDP socket on the given local address so the
 * port put into the SDP is real; the peer is set with associate.
 */
package android.net.rtp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class RtpStream {
	public static final int MODE_NORMAL = 0;
	public static final int MODE_SEND_ONLY = 1;
	public static final int MODE_RECEIVE_ONLY = 2;

	private final DatagramSocket socket;
	private InetAddress remoteAddress;
	private int remotePort = -1;
	private int mode = MODE_NORMAL;

	RtpStream(InetAddress address) throws SocketException {
		// RTP takes an even port, RTCP the odd one above it.
		DatagramSocket s = new DatagramSocket(0, address);
		for (int i = 0; i < 50 && s.getLocalPort() % 2 != 0; i++) {
			s.close();
			s = new DatagramSocket(0, address);
		}
		socket = s;
	}

	public InetAddress getLocalAddress() {
		return socket.getLocalAddress();
	}

	public int getLocalPort() {
		return socket.getLocalPort();
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		if (mode < MODE_NORMAL || mode > MODE_RECEIVE_ONLY) {
			throw new IllegalArgumentException("Invalid mode");
		}
		this.mode = mode;
	}

	public void associate(InetAddress address, int port) {
		remoteAddress = address;
		remotePort = port;
	}

	public void release() {
		socket.close();
	}

	/**
	 * Sends one datagram to the associated peer; false when there is none or the stream is
	 * receive-only or released.
	 */
	boolean send(byte[] data) {
		if (remoteAddress == null || mode == MODE_RECEIVE_ONLY || socket.isClosed()) {
			return false;
		}
		try {
			socket.send(new DatagramPacket(data, data.length, remoteAddress, remotePort));
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}
}
