package com.dordetia.mediastream.video;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The pair of surfaces a video session draws on: the rendering surface (remote video) and the
 * preview surface (local camera). Tells its listener when each becomes ready or goes away.
 * A GLSurfaceView rendering surface gets a renderer of its own and is reported ready from
 * onSurfaceChanged; a plain SurfaceView through its holder.
 */
public class AndroidVideoWindowImpl {

	public interface VideoWindowListener {
		void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);
		void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);
		void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);
		void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw);
	}

	private SurfaceView renderingSurface;
	private SurfaceView previewSurface;
	private VideoWindowListener listener;

	private final SurfaceHolder.Callback renderingCallback = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (!(renderingSurface instanceof GLSurfaceView)) {
				renderingReady();
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			if (listener != null) {
				listener.onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl.this);
			}
		}
	};

	private final SurfaceHolder.Callback previewCallback = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (listener != null) {
				listener.onVideoPreviewSurfaceReady(AndroidVideoWindowImpl.this, previewSurface);
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			if (listener != null) {
				listener.onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl.this);
			}
		}
	};

	public AndroidVideoWindowImpl(SurfaceView renderingSurface, SurfaceView previewSurface) {
		this.renderingSurface = renderingSurface;
		this.previewSurface = previewSurface;
	}

	public void setListener(VideoWindowListener listener) {
		this.listener = listener;
	}

	/**
	 * Hooks up the surfaces. A GLSurfaceView needs its renderer before it is attached to a window,
	 * so init runs while the views are being set up.
	 */
	public void init() {
		if (renderingSurface instanceof GLSurfaceView) {
			GLSurfaceView glView = (GLSurfaceView) renderingSurface;
			glView.setEGLContextClientVersion(2);
			glView.setRenderer(new GLSurfaceView.Renderer() {
				public void onSurfaceCreated(GL10 gl, EGLConfig config) {
					GLES20.glClearColor(0f, 0f, 0f, 1f);
				}

				public void onSurfaceChanged(GL10 gl, int width, int height) {
					GLES20.glViewport(0, 0, width, height);
					renderingReady();
				}

				public void onDrawFrame(GL10 gl) {
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
				}
			});
			glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
		if (renderingSurface != null) {
			renderingSurface.getHolder().addCallback(renderingCallback);
		}
		if (previewSurface != null) {
			previewSurface.getHolder().addCallback(previewCallback);
		}
	}

	/** the view the peer's video is drawn into */
	public SurfaceView getRenderingSurface() {
		return renderingSurface;
	}

	public void release() {
		if (renderingSurface != null) {
			renderingSurface.getHolder().removeCallback(renderingCallback);
		}
		if (previewSurface != null) {
			previewSurface.getHolder().removeCallback(previewCallback);
		}
		listener = null;
	}

	private void renderingReady() {
		if (listener != null) {
			listener.onVideoRenderingSurfaceReady(this, renderingSurface);
		}
	}
}
