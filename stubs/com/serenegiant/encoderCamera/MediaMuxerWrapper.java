// Stand-in for the camera-recording library's muxer wrapper, in the form this app uses it:
// startRecording starts the encoder (which streams at once), while the MP4 file is only written
// from start() on, beginning at the next key frame; stopRecording stops the encoder and closes
// the file.
package com.serenegiant.encoderCamera;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaMuxerWrapper {

	private final String outputPath;
	private MediaEncoder encoder;
	private MediaMuxer muxer;
	private MediaFormat videoFormat;
	private int track = -1;
	private boolean wanted = false;
	private boolean writing = false;

	public MediaMuxerWrapper(String outputPath) throws IOException {
		this.outputPath = outputPath;
	}

	void addEncoder(MediaEncoder encoder) {
		this.encoder = encoder;
	}

	public void prepare() throws IOException {
		if (encoder != null) {
			encoder.prepare();
		}
	}

	public void startRecording() {
		if (encoder != null) {
			encoder.startRecording();
		}
	}

	public synchronized void stopRecording() {
		if (encoder != null) {
			encoder.stopRecording();
		}
		wanted = false;
		if (muxer != null) {
			try {
				if (writing) {
					muxer.stop();
				}
			} catch (IllegalStateException e) {
				// nothing was written
			}
			muxer.release();
			muxer = null;
		}
		writing = false;
	}

	/** begins writing the MP4; true once the file is open (writing follows at a key frame) */
	public synchronized boolean start() {
		if (muxer == null) {
			try {
				muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			} catch (IOException e) {
				return false;
			}
		}
		wanted = true;
		return true;
	}

	synchronized void setVideoFormat(MediaFormat format) {
		videoFormat = format;
	}

	synchronized void writeSample(ByteBuffer data, MediaCodec.BufferInfo info) {
		if (!wanted || muxer == null || videoFormat == null) {
			return;
		}
		if (!writing) {
			if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == 0) {
				return;
			}
			track = muxer.addTrack(videoFormat);
			muxer.start();
			writing = true;
		}
		muxer.writeSampleData(track, data, info);
	}
}
