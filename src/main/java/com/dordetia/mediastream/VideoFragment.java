/*
 * Support-library Fragment that hosts the video-call views. setup has to run before onCreateView,
 * which reads the layout id, the view ids and the activity manager's data model. onCreateView
 * inflates the layout and picks a plain SurfaceView and GLSurfaceView for software encoding, or a
 * CameraGLView and a secondary SurfaceView otherwise. It then hands these views to a new
 * VideoFragmentManager. The lifecycle callbacks and the package-level camera, recording and
 * visibility methods forward to that manager, and each checks for a null manager, so calls made
 * before onCreateView do nothing or return null or false.
 */
package com.dordetia.mediastream;

import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.dordetia.utils.logUtils.DordetiaLog;
import com.serenegiant.videoCameraUI.CameraGLView;

public class VideoFragment extends Fragment {
	static String LOG_TAG = "MediastreamerVideoFragment";
	
	SurfaceView surfaceView;
	CameraGLView cameraView;
	int layoutId;
	int surfaceViewId;
	int glSurfaceViewId;
	
	VideoActivityManager activityManager = null;
	VideoFragmentManager manager = null;
	private GLSurfaceView glSurface = null;
	private SurfaceView surfaceSecondary = null;
	boolean previewOnTop = true;
	
	/**
	 * Only stores the values; they take effect at the next onCreateView.
	 */
	public void setup(VideoActivityManager activityManager, boolean previewOnTop, int layoutId, int surfaceViewId, int glSurfaceViewId) {
		this.activityManager = activityManager;
		this.previewOnTop = previewOnTop;
		this.layoutId = layoutId;
		this.surfaceViewId = surfaceViewId;
		this.glSurfaceViewId = glSurfaceViewId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// action : setup layout
		DordetiaLog.v(LOG_TAG, "onCreateView");

		View view = inflater.inflate(layoutId, container, false);
    	// The same two ids are read as different view types in each branch, so the layout must
    	// declare surfaceViewId as a SurfaceView or a CameraGLView to match isSoftEncode, or the
    	// cast fails with ClassCastException.
    	if (activityManager.mDataModel.isSoftEncode) { // not hardware
    		surfaceView = (SurfaceView)view.findViewById(surfaceViewId);
    		glSurface = (GLSurfaceView)view.findViewById(glSurfaceViewId);
    	} else {
    		cameraView = (CameraGLView)view.findViewById(surfaceViewId);
    		surfaceSecondary = (SurfaceView)view.findViewById(glSurfaceViewId);
    	}
    	
		// A fresh manager is made per view creation. The two fields of the branch not taken stay
		// null, and setupViews picks among the four by which ones are non-null.
		manager = new VideoFragmentManager();
		manager.setupViews(activityManager, previewOnTop, glSurface, surfaceSecondary, surfaceView, cameraView);
		
		return view;
	}
	
	@Override
	public void onResume() {
		DordetiaLog.v(LOG_TAG, "onResume");
		// manager.resume and pause only log; the stream is released by stop and destroy.
		if (manager != null) {
			manager.resume();
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		DordetiaLog.d(LOG_TAG, "onPause");
		if (manager != null) {
			manager.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onStop() {
		DordetiaLog.d(LOG_TAG, "onStop");
		
		// Streaming is released here, and onResume does not start it again, because resume only
		// logs.
		if (manager != null) {
			manager.stop();
		}
		
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// destroy runs the same release as stop, then also closes any recorder and ONVIF session.
		if (manager != null) {
			manager.destroy();
		}
		super.onDestroy();
	}
	
	void changeCamera(int id) {
		if (manager != null) {
			manager.switchCamera(id);
		}
	}
	
	void stopStreaming() {
		if (manager != null) {
			// Same release that onStop triggers, available without a lifecycle change.
			manager.releaseResources();
		}
	}
	
	Camera getCamera() {
		// Null when there is no manager or when the preview is not a CameraGLView (software mode).
		return (manager != null) ? manager.getHardCamera() : null;
	}
	
	boolean startRecordingMP4() {
		return (manager != null) ? manager.startRecordingMP4() : false;
	}
	
	void stopRecording() {
		if (manager != null) {
			manager.stopRecordingMP4();
		}
	}
	
	/**
	 * 隐藏Surface上显示的画面，使其不可用。
	 */
	void hideSurfaces() {
		// Only whichever of surfaceView and cameraView onCreateView assigned is non-null, so only
		// that one is hidden.
		if (surfaceView != null) {
			surfaceView.setVisibility(View.INVISIBLE);
		}
		
		if (cameraView != null) {
			cameraView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 显示Surface上显示的画面，使其可用。
	 */
	void showSurfaces() {
		if (surfaceView != null) {
			surfaceView.setVisibility(View.VISIBLE);
		}
		
		if (cameraView != null) {
			cameraView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 隐藏Surface上显示的画面，使其不可用。
	 */
	void hideGlSurfaces() { // 隐藏视频播放窗口
		// glSurface is set only in the software branch and surfaceSecondary only in the other, so
		// at most one of them changes.
		if (this.glSurface != null) {
			this.glSurface.setVisibility(View.INVISIBLE);
		}
		
		if (this.surfaceSecondary != null) {
			this.surfaceSecondary.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 显示Surface上显示的画面，使其可用。
	 */
	void showGlSurfaces() { // 显示视频播放窗口
		if (this.glSurface != null) {
			this.glSurface.setVisibility(View.VISIBLE);
		}
		
		if (this.surfaceSecondary != null) {
			this.surfaceSecondary.setVisibility(View.VISIBLE);
		}
	}
	
}
