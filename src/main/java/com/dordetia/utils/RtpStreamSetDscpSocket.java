package com.dordetia.utils;

import java.lang.reflect.Field;
import java.net.DatagramSocket;

/**
 * Sets DSCP on an RTP stream that keeps its UDP port in a java DatagramSocket field.
 */
class RtpStreamSetDscpSocket {
	static boolean supported = findSocketField() != null;

	private static Field findSocketField() {
		try {
			for (Class<?> c = Class.forName("android.net.rtp.RtpStream"); c != null; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (DatagramSocket.class.isAssignableFrom(field.getType())) {
						field.setAccessible(true);
						return field;
					}
				}
			}
		} catch (Throwable e) {
		}
		return null;
	}

	static void setDscp(Object stream, int dscp) throws Exception {
		DatagramSocket socket = (DatagramSocket) findSocketField().get(stream);
		// DSCP is the top six bits of the TOS byte
		socket.setTrafficClass(dscp << 2);
	}
}
