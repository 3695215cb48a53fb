// Stand-in for the USB (UVC) camera library's video-encoder interface (obfuscated name), which a
// camera view notifies of each new preview frame. Only the member UVCCameraTextureView2 calls.
package com.serenegiant.a;

public interface b {
	/** Tells the encoder a frame is about to be available; false when it is not encoding. */
	boolean e();
}
