/*
 * Stand-in for the JNI side of the native mediastreamer library (linphone-armeabi-v7a), which
 * this machine does not have. A table of video sessions keyed by handle: parseArgs reads the
 * mediastream options; setupMediaStreams opens the --camera through AndroidVideoApi9JniWrapper,
 * as the native side does, and encodes its preview frames to H.264 sent as RTP from the --local
 * port to --remote (VideoEncoder); what arrives on the --local port is decoded into the video
 * window's view (VideoReceiver) once the window is set. clear stops both.
 */
package com.dordetia.mediastream;

import android.hardware.Camera;
import android.view.SurfaceView;

import com.dordetia.mediastream.video.AndroidVideoWindowImpl;
import com.dordetia.mediastream.video.capture.AndroidVideoApi9JniWrapper;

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
		int payloadType;
		int bitRate = 256000;
		Object previewWindow;
		boolean running;
		mediacodec.com.libvideo.VideoEncoder encoder;
		mediacodec.com.libvideo.VideoReceiver receiver;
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
			} else if ("--bitrate".equals(arg)) {
				s.bitRate = Integer.parseInt(value);
			} else if ("--payloadnumber".equals(arg)) {
				s.payloadType = Integer.parseInt(value);
			} else if ("--fps".equals(arg)) {
				s.fps = Integer.parseInt(value);
			}
		}
	}

	/** opens the camera and starts sending to --remote; needs mediastreamerInit first */
	public static synchronized void setupMediaStreams(int handle) {
		Session s = sessions.get(handle);
		if (s == null || s.running || initFlags < 0) {
			return;
		}
		s.running = true;
		startSending(s);
		startReceiving(s);
	}

	private static void startSending(final Session s) {
		Camera camera = AndroidVideoApi9JniWrapper.startRecording(s.cameraId, s.width, s.height, s.fps);
		if (camera == null || s.remoteHost == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		final mediacodec.com.libvideo.VideoEncoder encoder = new mediacodec.com.libvideo.VideoEncoder();
		encoder.setRtpParams("0.0.0.0", "" + s.localPort, "" + s.remotePort, s.remoteHost, "" + s.remotePort,
				s.payloadType);
		encoder.setPixelFormat(camera.getParameters().getPreviewFormat());
		encoder.startEncoder(size.width, size.height, s.fps > 0 ? s.fps : 15, s.bitRate);
		camera.setPreviewCallback(new Camera.PreviewCallback() {
			public void onPreviewFrame(byte[] data, Camera c) {
				encoder.queueFrame(data, data.length);
			}
		});
		s.encoder = encoder;
	}

	/** the peer's video is decoded into the window's view; the port is the one sent from */
	private static void startReceiving(Session s) {
		if (!s.running || s.receiver != null || !(s.window instanceof AndroidVideoWindowImpl)) {
			return;
		}
		SurfaceView view = ((AndroidVideoWindowImpl) s.window).getRenderingSurface();
		if (view != null) {
			s.receiver = new mediacodec.com.libvideo.VideoReceiver();
			s.receiver.startReceiving("0.0.0.0", "" + s.localPort, view);
		}
	}

	public static synchronized void setVideoWindowId(Object window, int handle) {
		Session s = sessions.get(handle);
		if (s != null) {
			s.window = window;
			startReceiving(s);
		}
	}

	public static synchronized void setVideoPreviewWindowId(Object surfaceView, int handle) {
		Session s = sessions.get(handle);
		if (s != null) {
			s.previewWindow = surfaceView;
			if (s.running && (surfaceView == null || surfaceView instanceof SurfaceView)) {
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
			if (s.running) {
				stopSending(s);
				startSending(s);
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
		if (s.running) {
			s.running = false;
			stopSending(s);
			if (s.receiver != null) {
				s.receiver.stopReceiving();
				s.receiver = null;
			}
		}
	}

	private static void stopSending(Session s) {
		Camera camera = AndroidVideoApi9JniWrapper.getCamera();
		if (camera != null) {
			camera.setPreviewCallback(null);
		}
		AndroidVideoApi9JniWrapper.stopRecording();
		if (s.encoder != null) {
			s.encoder.stopEncoder();
			s.encoder = null;
		}
	}
}
