package com.dordetia.mediastream.video.capture;

import android.hardware.Camera;
import android.view.SurfaceView;

import com.dordetia.mediastream.CameraConfigurator;

import java.io.IOException;
import java.util.List;

/**
 * The camera of the soft video path. The streamer (native side) opens and closes it with
 * startRecording/stopRecording and hands over the preview surface; the screens read it with
 * getCamera and tell with haveReadyStartPreview that the preview surface is set. The preview
 * starts once both the camera and a ready surface are there.
 */
public class AndroidVideoApi9JniWrapper {

	private static Camera camera = null;
	private static SurfaceView previewSurface = null;
	private static boolean previewReady = false;
	private static boolean previewing = false;

	public static synchronized Camera getCamera() {
		return camera;
	}

	public static synchronized void haveReadyStartPreview() {
		previewReady = true;
		startPreviewIfReady();
	}

	/** opens the camera for capture at the nearest supported size; null if it cannot be had */
	public static synchronized Camera startRecording(int cameraId, int width, int height, int fps) {
		stopRecording();
		try {
			camera = Camera.open(cameraId);
			Camera.Parameters params = camera.getParameters();
			Camera.Size best = null;
			List<Camera.Size> sizes = params.getSupportedPreviewSizes();
			if (sizes != null) {
				for (Camera.Size s : sizes) {
					if (best == null || Math.abs(s.width * s.height - width * height)
							< Math.abs(best.width * best.height - width * height)) {
						best = s;
					}
				}
			}
			if (best != null) {
				params.setPreviewSize(best.width, best.height);
			}
			if (fps > 0) {
				params.setPreviewFrameRate(fps);
			}
			CameraConfigurator.configure(camera, params);
		} catch (RuntimeException e) {
			if (camera != null) {
				camera.release();
			}
			camera = null;
		}
		startPreviewIfReady();
		return camera;
	}

	public static synchronized void setPreviewDisplaySurface(SurfaceView surface) {
		if (surface == null && camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
		previewSurface = surface;
		previewReady = false;
	}

	public static synchronized void stopRecording() {
		if (camera != null) {
			if (previewing) {
				camera.stopPreview();
			}
			camera.release();
			camera = null;
		}
		previewing = false;
	}

	private static void startPreviewIfReady() {
		if (camera == null || previewSurface == null || !previewReady || previewing) {
			return;
		}
		try {
			camera.setPreviewDisplay(previewSurface.getHolder());
			camera.startPreview();
			previewing = true;
		} catch (IOException e) {
			previewing = false;
		} catch (RuntimeException e) {
			previewing = false;
		}
	}
}
