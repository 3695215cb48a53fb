// Stands in for the native (JNI) call that sets DSCP on the socket descriptor of an
// android.net.rtp.RtpStream. Done here through android.system.Os on the stream's "mSocket" descriptor.
package com.dordetia.utils;

import android.system.Os;
import android.system.OsConstants;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

class RtpStreamSetDscpNative {
	static boolean supported = findSocketField() != null;

	private static Field findSocketField() {
		try {
			Field field = Class.forName("android.net.rtp.RtpStream").getDeclaredField("mSocket");
			if (field.getType() != int.class) {
				return null;
			}
			field.setAccessible(true);
			FileDescriptor.class.getDeclaredMethod("setInt$", int.class);
			return field;
		} catch (Throwable e) {
			return null;
		}
	}

	static void setDscp(Object stream, int dscp) throws Exception {
		int socket = findSocketField().getInt(stream);
		FileDescriptor fd = new FileDescriptor();
		Method setInt = FileDescriptor.class.getDeclaredMethod("setInt$", int.class);
		setInt.setAccessible(true);
		setInt.invoke(fd, socket);
		Os.setsockoptInt(fd, OsConstants.IPPROTO_IP, OsConstants.IP_TOS, dscp << 2);
	}
}
