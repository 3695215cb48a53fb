// Stand-in for the camera-recording library's encoder base class. An encoder registers itself
// with its muxer when built; prepare, startRecording and stopRecording are driven by the muxer,
// and the listener hears when the encoder is ready and when it has stopped.
package com.serenegiant.encoderCamera;

public abstract class MediaEncoder {

	public interface MediaEncoderListener {
		void onPrepared(MediaEncoder encoder);
		void onStopped(MediaEncoder encoder);
	}

	protected final MediaMuxerWrapper muxer;
	protected final MediaEncoderListener listener;

	public MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
		this.muxer = muxer;
		this.listener = listener;
		muxer.addEncoder(this);
	}

	abstract void prepare() throws java.io.IOException;

	abstract void startRecording();

	abstract void stopRecording();
}
