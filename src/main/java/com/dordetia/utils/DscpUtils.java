/*
 * Applies a DSCP value to a socket with the socket-based setter first and the native setter
 * second; when neither reports support it does nothing, and any exception is printed, not thrown.
 */
package com.dordetia.utils;

public class DscpUtils {

	public static void setSocketDscp(Object socket, int dscp) {
		try {
			if (RtpStreamSetDscpSocket.supported) {
				RtpStreamSetDscpSocket.setDscp(socket, dscp);
			} else if (RtpStreamSetDscpNative.supported) {
				RtpStreamSetDscpNative.setDscp(socket, dscp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
