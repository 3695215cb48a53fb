// Stands in for the device's native I2C brainwave reader. The driver registers the terminal with
// the brainwave server (the line "phone@server:port\r\n" over TCP to server:port) and then streams
// the headset's readings there. A plain machine has no headset, so this stand-in makes the
// connection, sends the registration line and holds the link open until uninitI2CBrainwave.
package com.dordetia.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class I2CBrainwaveUtil {
	private static Socket socket = null;

	/**
	 * 0 when registered with the server, -1 when it cannot be reached. readInterval is the
	 * headset's read period, which only a device uses.
	 */
	public static synchronized int initI2CBrainwave(String address, String server, int port, int readInterval) {
		uninitI2CBrainwave();
		Socket link = new Socket();
		try {
			link.connect(new InetSocketAddress(server, port), 5000);
			OutputStream out = link.getOutputStream();
			out.write(address.getBytes("UTF-8"));
			out.flush();
			socket = link;
			return 0;
		} catch (IOException e) {
			try {
				link.close();
			} catch (IOException ignored) {
			}
			return -1;
		}
	}

	public static synchronized void uninitI2CBrainwave() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			socket = null;
		}
	}
}
