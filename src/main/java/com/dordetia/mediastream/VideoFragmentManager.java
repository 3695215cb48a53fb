/*
 * Wires the call's preview and remote-video surfaces to one of three media paths and tears them
 * down again. setupViews lays out the two views (small box versus full screen, z-order, tap to
 * swap). It then starts an ONVIF session when an onvifUri preference is set, otherwise the native
 * mediastreamer path for software encoding, otherwise the hardware path. In the hardware path, the
 * CameraGLView surface callback opens an RTP sender session and starts an encoder recording to
 * MP4. This class's SurfaceHolder callbacks start and stop the VideoReceiver on the receiver
 * surface. releaseResources undoes whichever path ran and is reached from stop, destroy and
 * VideoFragment.stopStreaming.
 */
package com.dordetia.mediastream;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.mediastream.video.AndroidVideoWindowImpl;
import com.dordetia.mediastream.video.capture.AndroidVideoApi9JniWrapper;
import com.dordetia.onvif.OnvifManage;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.SipUri;
import com.dordetia.utils.StringUtil;
import com.dordetia.utils.Utility;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipVideoDataModel;
import com.serenegiant.encoderCamera.MediaEncoder;
import com.serenegiant.encoderCamera.MediaMuxerWrapper;
import com.serenegiant.encoderCamera.MediaVideoEncoder;
import com.serenegiant.videoCameraUI.CameraGLView;

import java.io.File;

import mediacodec.com.libvideo.VideoReceiver;
import mediacodec.com.libvideo.rtpSender;

public class VideoFragmentManager implements SurfaceHolder.Callback {

	static String LOG_TAG = "MediastreamerVideoFragmentManager";
	
	VideoStreamer streamer;
	AndroidVideoWindowImpl videoWindow;
	VideoActivityManager activityManager = null;
	
	/**
	 * videoReceiver and sender are created only on the hardware path and stay null otherwise,
	 * which releaseResources checks.
	 */
	private VideoReceiver videoReceiver = null;
	private rtpSender sender = null;
	
	SurfaceView previewView;
	private SurfaceView receiverView;
	MediaRecorder mediaRecorder;

	private SharedPreferences preferences;
	
	boolean previewOnTop = true;
	OnvifManage onvifManager=null;
	private MediaMuxerWrapper muxer; // 硬编码编码调用
	
	/**
	 * Holds the value returned by sender.create in onSurfaceCreated; the encoder and
	 * sender.destory both use it.
	 */
	private int sessionId;
	/**
	 * Static, so it is bound to the Looper of the thread that first loads this class and is shared
	 * by all instances.
	 */
	private static Handler mainHandler = new Handler();
	/**
	 * initial view layout
	 */
	public void setupViews(VideoActivityManager activityManager, boolean onTop, 
			GLSurfaceView glSurface, SurfaceView receiverSurface, SurfaceView previewSurface,
			CameraGLView cameraView) {
		preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		this.activityManager = activityManager;
		this.previewOnTop = onTop;
		DordetiaLog.d(LOG_TAG, "onCreateView");
        // Preview box size; the rule pins it to the right edge of the RelativeLayout parent.
        RelativeLayout.LayoutParams previewParam = createPreviewLayoutParams();
		previewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		boolean shrinkPreview = false;
		RelativeLayout.LayoutParams recvParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// Software mode passes previewSurface and glSurface, and hardware mode passes cameraView
		// and receiverSurface, so each null check falls back to the one that was set.
		previewView = previewSurface;
		if (previewView == null) {
			previewView = cameraView;
		}
		receiverView = glSurface;
		if (receiverView == null) {
			receiverView = receiverSurface;
		} else {
			// Push-buffer type is set only when a GLSurfaceView exists, which is the software
			// path.
			previewView.getHolder().setType(
					SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		if (activityManager.isVideoDisable() || JsoaGlobalVar.isVideoMonitor) {
			// Only the remote view is hidden in these modes; the preview and sending continue.
			receiverView.setVisibility(View.INVISIBLE);
		}

		if (activityManager.isVideoDisable() || JsoaGlobalVar.isVideoDispatch
				|| !SipVideoDataModel.getInstance().isOpenCameraPreview) {
			if (activityManager.mDataModel.isSoftEncode) { // 软编码
				
				previewView.setVisibility(View.INVISIBLE);
			} else {
				previewParam.width = 1;
				previewParam.height = 1;
				shrinkPreview = true;
			}
		}
		// On top, the preview is the small box over a full-screen receiver and gets the higher
		// z-order; otherwise the roles swap, except that a shrunk preview keeps its 1x1 size.
		// Tapping the small view toggles isPlayerTop.
		if (onTop) {
			previewView.setLayoutParams(previewParam);
			receiverView.setLayoutParams(recvParam);
			previewView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VideoFragmentManager.this.activityManager
							.switchView(!VideoFragmentManager.this.activityManager.isPlayerTop);
				}
			});
			receiverView.setZOrderOnTop(false);
			previewView.setZOrderOnTop(true);
			previewView.setZOrderMediaOverlay(true);

		} else {
			// Example: with onTop false and no shrink, the preview fills the parent and the
			// receiver takes the small box; with shrink, the preview keeps its 1x1 params and the
			// receiver stays full screen.
			previewView.setLayoutParams(shrinkPreview ? previewParam : recvParam);
			receiverView.setLayoutParams(shrinkPreview ? recvParam : previewParam);
			receiverView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VideoFragmentManager.this.activityManager
							.switchView(!VideoFragmentManager.this.activityManager.isPlayerTop);
				}
			});
			receiverView.setZOrderOnTop(true);
			previewView.setZOrderOnTop(false);
			receiverView.setZOrderMediaOverlay(true);

		}

		if (activityManager.activity != null) {
			Intent intent = new Intent("com.dordetia.jsoa.stop_sipfloatindservice");
			// 生成显示intent
			Intent eintent = CommonUtil.getExplicitIntent(activityManager.activity
					.getApplicationContext(), intent);
			if (eintent != null) {
				activityManager.activity.getApplicationContext().startService(
						eintent);
			}
		}
		// Any non-empty onvifUri takes precedence over both encoding modes.
		if (!preferences.getString("onvifUri", "").equals("")) {
			startOnvif();
		} else if (activityManager.mDataModel.isSoftEncode) { // 软编码
			startSoftEncode();
		} else { // 硬编码
			videoReceiver = new VideoReceiver();
			sender = new rtpSender();
			// The cast relies on the hardware-branch CameraGLView. Streaming waits for
			// surfaceListener.onSurfaceCreated, which runs once the GL surface exists.
			if (previewView != null && previewView.getHolder() != null) {
				CameraGLView mCPreviewView = (CameraGLView) previewView;
				mCPreviewView.setCameraId(activityManager.cameraId);
				// 设置预览分辨率
				mCPreviewView.setVideoSize(activityManager.width,
						activityManager.height);
				mCPreviewView.setSurfaceListener(surfaceListener);
			}
			if (receiverView != null && receiverView.getHolder() != null) {
				// Once registered, surfaceCreated on this holder starts the VideoReceiver.
				receiverView.getHolder().addCallback(this);
			}
		}
	}
	
	public void resume() {
		DordetiaLog.d(LOG_TAG, "onResume");
	}
	
	public void pause() {
		DordetiaLog.d(LOG_TAG, "onPause");
	}
	
	public void stop() {
		DordetiaLog.d(LOG_TAG, "onStop");
		releaseResources();
	}
	
	public void destroy() {
		// Each step checks for null or a stopped state, so running after stop has already released
		// resources repeats little; onvifClose runs only if startOnvif created a manager.
		releaseResources();
		if (mediaRecorder != null) {
			mediaRecorder.stop();
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (onvifManager!=null) {
			onvifManager.onvifClose();
	
		}
	}
	
	void releaseResources() {
		// The isStopped guard makes a second call skip both stop and window release; videoWindow
		// is created right after the streamer in startSoftEncode.
		if (streamer != null && streamer.isStopped() == false) {
			streamer.stop();
			videoWindow.release();
		}
		
		if (sender != null){
		  sender.destory(this.sessionId);
		}
		if (videoReceiver != null){
		  videoReceiver.stopReceiving();
	    }
		// Removing the callback keeps later surface events from restarting the receiver.
		if (receiverView != null && receiverView.getHolder() != null) {
			// 移除Callback
			receiverView.getHolder().removeCallback(this);
		}
		// Also ends any active MP4 recording and starts the upload service for it.
		stopRecording();
	}
	
	Camera getHardCamera() {
		CameraGLView cameraView = null;
		// A failed cast is caught and leaves cameraView null, so the software path returns null
		// instead of throwing; a null previewView also returns null.
		try {
			cameraView = (CameraGLView)previewView;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (cameraView != null) ? cameraView.getHardCamera() : null;
	}
	
	void startSoftEncode() {
		
		streamer = new VideoStreamer();
		
		// On one device model, rotation comes from the cameraOrientation preference (default "0");
		// a non-numeric value throws NumberFormatException.
		if (Version.buildModelContainsVersion("Hisense Z1")) {
			activityManager.rotation = Integer.parseInt(preferences.getString("cameraOrientation", "0"));
		}
		
		boolean dscpEnabled = SipUtil.dscpEnabled(activityManager.activity);
		boolean videoDiscardmodeEnabled = SipUtil.videoDiscardmodeEnabled(activityManager.activity);
		
		// The two flags come from the SIP settings; the MIME string is fixed to H.264 with a 90000
		// Hz RTP clock.
		streamer.startStreaming(activityManager.cameraId, 
				activityManager.width, 
				activityManager.height, 
				activityManager.fps, 
				activityManager.rotation, 
				activityManager.localPort,
				activityManager.remoteIp,
				activityManager.remotePort,
				activityManager.bitrate,
				activityManager.ptnumber,
				"video/H264/90000",
				dscpEnabled,
				videoDiscardmodeEnabled);
		
		// Render and preview targets reach the streamer only through these callbacks, once each
		// SurfaceView is ready after init.
		videoWindow = new AndroidVideoWindowImpl(receiverView, previewView);
		videoWindow.setListener(new AndroidVideoWindowImpl.VideoWindowListener() {
			
			@Override
			public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw,
					SurfaceView surface)  {
				streamer.setVideoWindow(vw);
				// Device rotation is mapped from the display's rotation constant to an angle, and
				// is skipped when isVirtualCamera is set.
				if(!CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("isVirtualCamera", false)){	
					streamer.setDeviceRotation(Utility.rotationToAngle(activityManager.activity.getWindowManager().getDefaultDisplay().getRotation()));
				}
			}
			
			@Override
			public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
				
			}
			
			@Override
			public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
				streamer.setPreviewWindow(previewView);
				AndroidVideoApi9JniWrapper.haveReadyStartPreview();
			}
			
			@Override
			public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
				
			}
		});
		videoWindow.init();
	}
	
	void switchCamera(int id) {
		// On the software path the camera changes inside the native streamer. On the hardware
		// path, switchView is called with the current isPlayerTop value.
		if (activityManager.mDataModel.isSoftEncode) { // 软编码
			if (streamer != null) {
				// The preview is detached before changeCamera and attached again after it, then
				// haveReadyStartPreview runs as it does on first preview readiness.
				streamer.setPreviewWindow((SurfaceView)null);
				streamer.changeCamera(id);
				streamer.setPreviewWindow(previewView);
				AndroidVideoApi9JniWrapper.haveReadyStartPreview();
			}
		} else {
			activityManager.switchView(activityManager.isPlayerTop);
		}
	}
	
	RelativeLayout.LayoutParams createPreviewLayoutParams() {
        // One fifth of the screen at 4:3. Example: a tablet 1280 px wide gets 256x192; a phone
        // 1920 px high gets 288x384.
        RelativeLayout.LayoutParams params;
        Display display = activityManager.activity.getWindowManager().getDefaultDisplay();
		if (Utility.isTablet(activityManager.activity)) {
            double w = display.getWidth() / 5.0;
            params = new RelativeLayout.LayoutParams((int)w, (int)(w * 3 / 4));
        } else {
            double h = display.getHeight() / 5.0;
            params = new RelativeLayout.LayoutParams((int)(h * 3 / 4), (int)h);
        }
        return params;
    }
	
	// 启动onvif
	private void startOnvif() {
		onvifManager = new OnvifManage();
		// The local preview is hidden while ONVIF carries the video.
		previewView.setVisibility(View.INVISIBLE);
		onvifManager.onvifStart(activityManager.remoteIp,
				activityManager.remotePort, activityManager.ptnumber, activityManager.localPort);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// This class registers only on the receiver holder, so this branch just logs.
		if (previewView != null && holder == previewView.getHolder()) {
			DordetiaLog.d(LOG_TAG, "m_videoSender.start");
		}
		if (receiverView != null && holder == receiverView.getHolder()) {
			DordetiaLog.d(LOG_TAG, "m_videoRecver.start");
			// Listens on all interfaces at the local port offered in the SDP, the one sent from.
			videoReceiver.startReceiving("0.0.0.0", "" + activityManager.localPort, receiverView);
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Receiving stops with the surface; surfaceCreated starts it again if the surface returns.
		if (receiverView != null && holder == receiverView.getHolder()) {
			videoReceiver.stopReceiving();
		}
	}
	
	/**
	 * start recording to an mp4 file and sending
	 */
	private synchronized void startRecording() {
		DordetiaLog.d(LOG_TAG, "startRecording:");
		
		try {
			// 创建路径
			File path = new File(JsoaConst.DOWNLOAD_MOVIES_PATH);
			if (!path.exists()) {
				path.mkdirs();
			}

			String phoneNum = SipUri.getSipNumBySipUri(CallManager.phoneNum);
			String videoFilePath = JsoaConst.DOWNLOAD_MOVIES_PATH
					+ File.separatorChar + StringUtil.makeFileHeadName()
					+ "_remote_" + phoneNum + ".mp4";
			muxer = new MediaMuxerWrapper(videoFilePath);
			// for video capturing
			new MediaVideoEncoder(muxer,
					encoderListener, sender, this.sessionId,
					((CameraGLView) previewView).getVideoWidth(),
					((CameraGLView) previewView).getVideoHeight());

			if (muxer != null) {
				muxer.prepare();
				muxer.startRecording();
			}
		} catch (final Throwable e) {
			DordetiaLog.e(LOG_TAG, "startCapture:", e);
		}
	}
	
	boolean startRecordingMP4() {
		DordetiaLog.d(LOG_TAG, "startRecordingMP4:mMuxer=" + muxer);
		// Returns false when no muxer exists, which is the case on the software path or after
		// stopRecording.
		return (muxer != null) ? muxer.start() : false;
	}
	
	void stopRecordingMP4() {
		DordetiaLog.d(LOG_TAG, "stopRecordingMP4:mMuxer=" + muxer);
		// The muxer is left untouched here; only switchView is called with the current
		// isPlayerTop.
		if (activityManager != null) {
			activityManager.switchView(activityManager.isPlayerTop);
		}
	}
	
	/**
	 * stop recording and start the upload service
	 */
	private void stopRecording() {
		DordetiaLog.d(LOG_TAG, "stopRecording:mMuxer=" + muxer);
		if (muxer != null) {
			muxer.stopRecording();
			// Clearing muxer makes later calls, such as releaseResources after onSurfaceDestroyed,
			// skip the stop and the upload.
			muxer = null;
			CommonUtil.startVideoUpLoadServer(CmaSipPhoneHelper.getInstance().getContext());
		}
	}
	
	/**
	 * callback methods from encoder
	 */
	private final MediaEncoder.MediaEncoderListener encoderListener = new MediaEncoder.MediaEncoderListener() {
		@Override
		public void onPrepared(final MediaEncoder encoder) {
			DordetiaLog.d(LOG_TAG, "onPrepared:encoder=" + encoder);
			// Only a MediaVideoEncoder is attached to the preview; other encoder types are just
			// logged.
			if (encoder instanceof MediaVideoEncoder) {
				((CameraGLView)previewView).setVideoEncoder((MediaVideoEncoder)encoder);
			}
		}

		@Override
		public void onStopped(final MediaEncoder encoder) {
			DordetiaLog.d(LOG_TAG, "onStopped:encoder=" + encoder);
			if (encoder instanceof MediaVideoEncoder) {
				((CameraGLView)previewView).setVideoEncoder(null);
			}
		}
	};
	
	private final CameraGLView.SurfaceListener surfaceListener = new CameraGLView.SurfaceListener() {
		
		@Override
		public void onSurfaceCreated(final CameraGLView view) {
			view.startPreview(activityManager.width, activityManager.height);
			// The session must exist before startRecording, which passes sessionId to the encoder.
			sessionId = sender.create("0.0.0.0", "" + activityManager.localPort,
					"" + activityManager.remotePort, activityManager.remoteIp, 
					"" + activityManager.remotePort, activityManager.ptnumber);
			startRecording();
			// For disabled or dispatched video, the view is hidden 5000 ms after its surface
			// appears, posted on the shared static handler.
			if (activityManager.isVideoDisable() || JsoaGlobalVar.isVideoDispatch) {
				DordetiaLog.d(LOG_TAG, "surfaceChanged, isVideoDispatch");
				mainHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (view != null) {
							view.setVisibility(View.INVISIBLE);
						}
					}
				}, 5000);
			}
		}

		@Override
		public void onSurfaceChanged(final CameraGLView view) {
		}

		@Override
		public void onSurfaceDestroyed(final CameraGLView view) {
			// Losing the camera surface ends the recording and the RTP session.
			stopRecording();
			sender.destory(sessionId);
		}
	};
}
