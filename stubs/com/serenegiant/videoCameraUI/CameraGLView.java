// Stand-in for the camera-recording library's camera preview view. Here it is a plain SurfaceView
// on which android.hardware.Camera draws its preview directly; each preview frame also goes to the
// video encoder while one is set. The listener hears of the view's surface being created, changed
// and destroyed; startPreview opens the camera and starts the preview on this surface.
package com.serenegiant.videoCameraUI;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.serenegiant.encoderCamera.MediaVideoEncoder;

import java.io.IOException;
import java.util.List;

public class CameraGLView extends SurfaceView implements SurfaceHolder.Callback {

	public interface SurfaceListener {
		void onSurfaceCreated(CameraGLView view);
		void onSurfaceChanged(CameraGLView view);
		void onSurfaceDestroyed(CameraGLView view);
	}

	private int cameraId = 0;
	private int videoWidth = 640;
	private int videoHeight = 480;
	private SurfaceListener surfaceListener;
	private Camera camera;
	private volatile MediaVideoEncoder videoEncoder;

	public CameraGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}

	public void setVideoSize(int width, int height) {
		videoWidth = width;
		videoHeight = height;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public void setSurfaceListener(SurfaceListener listener) {
		surfaceListener = listener;
	}

	public void setVideoEncoder(MediaVideoEncoder encoder) {
		videoEncoder = encoder;
	}

	public Camera getHardCamera() {
		return camera;
	}

	/** opens the camera at the supported preview size nearest to width x height and shows it */
	public synchronized void startPreview(int width, int height) {
		stopPreview();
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
				videoWidth = best.width;
				videoHeight = best.height;
			}
			camera.setParameters(params);
			camera.setPreviewCallback(new Camera.PreviewCallback() {
				public void onPreviewFrame(byte[] data, Camera cam) {
					MediaVideoEncoder encoder = videoEncoder;
					if (encoder != null) {
						encoder.encodeFrame(data);
					}
				}
			});
			camera.setPreviewDisplay(getHolder());
			camera.startPreview();
		} catch (IOException e) {
			stopPreview();
		} catch (RuntimeException e) {
			stopPreview();
		}
	}

	private synchronized void stopPreview() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (surfaceListener != null) {
			surfaceListener.onSurfaceCreated(this);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (surfaceListener != null) {
			surfaceListener.onSurfaceChanged(this);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (surfaceListener != null) {
			surfaceListener.onSurfaceDestroyed(this);
		}
		stopPreview();
	}
}
