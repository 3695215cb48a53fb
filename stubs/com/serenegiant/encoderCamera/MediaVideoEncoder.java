// Stand-in for the camera-recording library's H.264 video encoder, in the form this app uses it:
// camera preview frames (NV21) go through MediaCodec; every encoded access unit is sent by RTP
// with the given rtpSender session (SPS/PPS put before each key frame) and handed to the muxer,
// which keeps it once the MP4 has been started.
package com.serenegiant.encoderCamera;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

import mediacodec.com.libvideo.rtpSender;

public class MediaVideoEncoder extends MediaEncoder {

	private static final String MIME = "video/avc";
	private static final int FRAME_RATE = 15;
	private static final long TIMEOUT_US = 10000;

	private final rtpSender sender;
	private final int sessionId;
	private final int width;
	private final int height;
	private MediaCodec codec;
	private Thread drainThread;
	private volatile boolean running = false;
	private byte[] configBytes;
	private long frameCount = 0;

	public MediaVideoEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener,
			rtpSender sender, int sessionId, int width, int height) {
		super(muxer, listener);
		this.sender = sender;
		this.sessionId = sessionId;
		this.width = width;
		this.height = height;
	}

	@Override
	void prepare() throws IOException {
		MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * FRAME_RATE / 4);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		codec = MediaCodec.createEncoderByType(MIME);
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();
		if (listener != null) {
			listener.onPrepared(this);
		}
	}

	@Override
	void startRecording() {
		if (codec == null || running) {
			return;
		}
		running = true;
		drainThread = new Thread(new Runnable() {
			public void run() {
				drain();
			}
		}, "MediaVideoEncoder");
		drainThread.start();
	}

	@Override
	void stopRecording() {
		if (!running && codec == null) {
			return;
		}
		running = false;
		if (drainThread != null) {
			try {
				drainThread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			drainThread = null;
		}
		synchronized (this) {
			if (codec != null) {
				try {
					codec.stop();
				} catch (IllegalStateException e) {
					// already stopped
				}
				codec.release();
				codec = null;
			}
		}
		if (listener != null) {
			listener.onStopped(this);
		}
	}

	/** one NV21 preview frame of width x height; dropped when the encoder has no free buffer */
	public synchronized void encodeFrame(byte[] nv21) {
		if (!running || codec == null || nv21 == null) {
			return;
		}
		int index = codec.dequeueInputBuffer(0);
		if (index < 0) {
			return;
		}
		ByteBuffer input = codec.getInputBuffer(index);
		int ySize = width * height;
		int size = Math.min(nv21.length, ySize * 3 / 2);
		input.clear();
		if (input.capacity() < size) {
			codec.queueInputBuffer(index, 0, 0, 0, 0);
			return;
		}
		// NV21 (VU) to NV12 (UV), the semi-planar layout the encoder takes
		input.put(nv21, 0, Math.min(ySize, size));
		for (int i = ySize; i + 1 < size; i += 2) {
			input.put(nv21[i + 1]);
			input.put(nv21[i]);
		}
		codec.queueInputBuffer(index, 0, input.position(), frameCount++ * 1000000L / FRAME_RATE, 0);
	}

	private void drain() {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		while (running) {
			ByteBuffer out;
			int index;
			synchronized (this) {
				if (codec == null) {
					break;
				}
				index = codec.dequeueOutputBuffer(info, 0);
				if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					muxer.setVideoFormat(codec.getOutputFormat());
					continue;
				}
				if (index < 0) {
					out = null;
				} else {
					out = codec.getOutputBuffer(index);
					byte[] data = new byte[info.size];
					out.position(info.offset);
					out.limit(info.offset + info.size);
					out.get(data);
					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
						configBytes = data;
					} else {
						send(data, (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
						out.position(info.offset);
						muxer.writeSample(out, info);
					}
					codec.releaseOutputBuffer(index, false);
				}
			}
			if (index < 0) {
				try {
					Thread.sleep(TIMEOUT_US / 1000);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	private void send(byte[] frame, boolean keyFrame) {
		if (sender == null) {
			return;
		}
		if (keyFrame && configBytes != null) {
			byte[] withConfig = new byte[configBytes.length + frame.length];
			System.arraycopy(configBytes, 0, withConfig, 0, configBytes.length);
			System.arraycopy(frame, 0, withConfig, configBytes.length, frame.length);
			frame = withConfig;
		}
		sender.sendh264(sessionId, frame, frame.length);
	}
}
