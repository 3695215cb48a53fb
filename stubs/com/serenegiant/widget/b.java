// Stand-in for the USB (UVC) camera library's camera-view interface, whose names are obfuscated
// in the library build this app used. Only the members UVCCameraTextureView2 overrides.
package com.serenegiant.widget;

import android.graphics.Bitmap;

public interface b {
	/** Lifecycle hook of the view. */
	void a();

	/** Captures the shown frame as a still image; null when none is available. */
	Bitmap b();
}
