/*
 * Stand-in for the JNI side of the native mediastreamer library (linphone-armeabi-v7a), which
 * this machine does not have. A table of video sessions keyed by handle: parseArgs reads the
 * mediastream options, setupMediaStreams binds the --local RTP port (so the port put into the
 * SDP is really taken), aims it at --remote and opens the --camera through
 * AndroidVideoApi9JniWrapper, as the native side does; clear closes both. No encoder or decoder
 * runs, so no video is sent or shown.
 */
package com.dordetia.mediastream;

import android.view.SurfaceView;

import com.dordetia.mediastream.video.capture.AndroidVideoApi9JniWrapper;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

public class Mediastreamer {
	private static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	private static int nextHandle = 1;
	private static int initFlags = -1;

	static class Session {
		int localPort;
		String remoteHost;
		int remotePort;
		boolean dscp;
		int cameraId;
		int rotation;
		int width;
		int height;
		int fps;
		Object window;
		Object previewWindow;
		DatagramSocket socket;
	}

	/** flags: 1 = old sound card, 16 = openh264 */
	public static synchronized void mediastreamerInit(int flags) {
		initFlags = flags;
	}

	public static synchronized void mediastreamerUninit() {
		for (Session session : sessions.values()) {
			close(session);
		}
		sessions.clear();
		initFlags = -1;
	}

	/** a new session with default options; the handle is never 0 */
	public static synchronized int initDefaultArgs() {
		int handle = nextHandle++;
		sessions.put(handle, new Session());
		return handle;
	}

	/**
	 * argv[0] is the program name. Options as the mediastream tool takes them; those that only
	 * tune the codec or the jitter buffer are skipped with their value.
	 */
	public static synchronized void parseArgs(int argc, String[] argv, int handle) {
		Session s = sessions.get(handle);
		if (s == null) {
			return;
		}
		for (int i = 1; i < argc; i++) {
			String arg = argv[i];
			if ("--dscp".equals(arg)) {
				s.dscp = true;
				continue;
			}
			if ("--no-rtcp".equals(arg) || "--discard-mode".equals(arg) || "--rc".equals(arg) || i + 1 >= argc) {
				continue;
			}
			String value = argv[++i];
			if ("--local".equals(arg)) {
				s.localPort = Integer.parseInt(value);
			} else if ("--remote".equals(arg)) {
				int colon = value.lastIndexOf(':');
				s.remoteHost = value.substring(0, colon);
				s.remotePort = Integer.parseInt(value.substring(colon + 1));
			} else if ("--camera".equals(arg)) {
				s.cameraId = Integer.parseInt(value.replaceAll("\\D", ""));
			} else if ("--device-rotation".equals(arg)) {
				s.rotation = Integer.parseInt(value);
			} else if ("--width".equals(arg)) {
				s.width = Integer.parseInt(value);
			} else if ("--height".equals(arg)) {
				s.height = Integer.parseInt(value);
			} else if ("--fps".equals(arg)) {
				s.fps = Integer.parseInt(value);
			}
		}
	}

	/** binds the --local port and aims it at --remote; needs mediastreamerInit first */
	public static synchronized void setupMediaStreams(int handle) {
		Session s = sessions.get(handle);
		if (s == null || s.socket != null || initFlags < 0) {
			return;
		}
		try {
			s.socket = new DatagramSocket(s.localPort);
			if (s.dscp) {
				s.socket.setTrafficClass(46 << 2);
			}
			if (s.remoteHost != null) {
				s.socket.connect(new InetSocketAddress(s.remoteHost, s.remotePort));
			}
		} catch (SocketException e) {
			close(s);
			return;
		}
		AndroidVideoApi9JniWrapper.startRecording(s.cameraId, s.width, s.height, s.fps);
	}

	public static synchronized void setVideoWindowId(Object window, int handle) {
		Session s = sessions.get(handle);
		if (s != null) {
			s.window = window;
		}
	}

	public static synchronized void setVideoPreviewWindowId(Object surfaceView, int handle) {
		Session s = sessions.get(handle);
		if (s != null) {
			s.previewWindow = surfaceView;
			if (s.socket != null && (surfaceView == null || surfaceView instanceof SurfaceView)) {
				AndroidVideoApi9JniWrapper.setPreviewDisplaySurface((SurfaceView) surfaceView);
			}
		}
	}

	public static synchronized void setDeviceRotation(int rotation, int handle) {
		Session s = sessions.get(handle);
		if (s != null) {
			s.rotation = rotation;
		}
	}

	public static synchronized void changeCamera(int cameraId, int handle) {
		Session s = sessions.get(handle);
		if (s != null) {
			s.cameraId = cameraId;
			if (s.socket != null) {
				AndroidVideoApi9JniWrapper.startRecording(cameraId, s.width, s.height, s.fps);
			}
		}
	}

	public static synchronized void clear(int handle) {
		Session s = sessions.remove(handle);
		if (s != null) {
			close(s);
		}
	}

	private static void close(Session s) {
		if (s.socket != null) {
			s.socket.close();
			s.socket = null;
			AndroidVideoApi9JniWrapper.stopRecording();
		}
	}
}
