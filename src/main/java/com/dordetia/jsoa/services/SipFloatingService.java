/*
 * Shows a small always-on-top window holding a call's video surfaces and runs the media pipeline
 * behind them. A start action loads the shared SipVideoDataModel, adds the floating layout once,
 * then takes one of two paths chosen by isSoftEncode. One path is a VideoStreamer with a GL render
 * surface, started by startVideo. The other is a VideoSender and a VideoReceiver that start in
 * surfaceCreated once their SurfaceViews exist and stop in surfaceDestroyed. A stop action and
 * onDestroy tear everything down through stopVideo, and onDestroy also removes the window;
 * dataModel must be loaded before the view is built or either path runs, because both read it.
 */
package com.dordetia.jsoa.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

import com.dordetia.domian.BackResult;
import com.dordetia.jsoa.R2;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.mediastream.Version;
import com.dordetia.mediastream.VideoStreamer;
import com.dordetia.mediastream.video.AndroidVideoWindowImpl;
import com.dordetia.mediastream.video.capture.AndroidVideoApi9JniWrapper;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.Utility;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipVideoDataModel;

import mediacodec.com.libvideo.VideoReceiver;
import mediacodec.com.libvideo.VideoSender;

/**
 * <pre>
 * 悬浮数据传输窗口
 * </pre>
 * 
 */
public class SipFloatingService extends Service implements SurfaceHolder.Callback {

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private LinearLayout floatingLayout;
	private SurfaceView captureSurface;
 
	private GLSurfaceView renderSurface;
	private String callNum;
	private State currentState = State.IDLE;
	private State callState = State.IDLE;
	private VideoSender softVideoSender = null;
	private VideoReceiver recorderVideoSender = null; 
	private VideoStreamer videoSession;
	private SurfaceView recorderSurface;
	private SipVideoDataModel dataModel;
	private AndroidVideoWindowImpl videoWindow=null;
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		callNum = intent.getStringExtra("callNum");
		currentState = (State) intent.getSerializableExtra("currentState");
		callState = (State) intent.getSerializableExtra("callState");
		
  
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system recreates the service under START_STICKY, so
		// nothing is started in that case.
		if (intent != null) {
			String action = intent.getAction();
			DordetiaLog.d("SipFloatingService", "onStartCommand, action:" + action);
			if ("com.dordetia.jsoa.start_sipfloatindservice".equals(action)) {
				loadDataModel();
				// The floating window is added only once per service instance; later start actions
				// reuse its surfaces and only restart the media.
				if(null == windowManager||null==floatingLayout){
					createFloatingView();
				}
				
				// 软编码时由VideoStreamer处理，否则等待Surface创建后启动收发
				if( dataModel.isSoftEncode ){
					startVideo();
				}else{
					
					// Any sender and receiver from an earlier start are stopped before being
					// replaced, so the earlier pair is not left running beside the new one.
					if (softVideoSender != null) {
						softVideoSender.stop();
					}
					if (recorderVideoSender != null) {
						recorderVideoSender.stopReceiving();
					}
					softVideoSender = new VideoSender(); 
					recorderVideoSender = new VideoReceiver();

					
					
					// addCallback does not report a surface that already exists, so when a reused
					// window's surface is already valid, surfaceCreated is called directly to
					// start sending; otherwise the callback starts it once the surface is created.
					if(null!=captureSurface.getHolder()){
						captureSurface.getHolder().addCallback(this);
						if (captureSurface.getHolder().getSurface().isValid()) {
							surfaceCreated(captureSurface.getHolder());
						}
					}
					
					// Same for the receive side: the receiver starts on an existing surface now,
					// or later from the callback.
					if(null!=recorderSurface.getHolder()){
						recorderSurface.getHolder().addCallback(this);
						if (recorderSurface.getHolder().getSurface().isValid()) {
							surfaceCreated(recorderSurface.getHolder());
						}
					}
					
				}
				
			} else if ("com.dordetia.jsoa.stop_sipfloatindservice".equals(action)) {
				stopVideo();
			}
		}

		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void createFloatingView() {
		layoutParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
		DordetiaLog.i("SipFloatingService", "mWindowManager--->"+windowManager);
		// 设置window type
		if( Version.sdkAboveOrEqual(19) ){
			if( Version.sdkStrictlyAbove(24) ){
				layoutParams.type = LayoutParams.TYPE_PHONE;
			}else{
				layoutParams.type = LayoutParams.TYPE_TOAST;
			}
			 
		}else{
			layoutParams.type = LayoutParams.TYPE_PHONE;
		}
 
		layoutParams.format = 0xb;
		// 设置Window flag
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		// With top-left gravity, x and y are offsets from the screen's top-left corner, so 0,0
		// pins the window there.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 以屏幕左上角为原点，设置x、y初始值
		layoutParams.x = 0;
		layoutParams.y = 0;


		// 设置悬浮窗口长宽数据

		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
   
		
		LayoutInflater inflater = LayoutInflater.from(getApplication());
		// The soft-encode layout pairs a camera preview surface with a GLSurfaceView for
		// VideoStreamer rendering; the other layout holds two plain SurfaceViews, one for
		// VideoSender capture and one where VideoReceiver draws incoming video. renderSurface is
		// set only in the first case and recorderSurface only in the second.
		if( dataModel.isSoftEncode ){
		// 获取浮动窗口视图所在布局
			floatingLayout = (LinearLayout) inflater.inflate(R2.Layout.video_floating, null);
			captureSurface = (SurfaceView)floatingLayout.findViewById(R2.Id.video_capture_surface_float);
			renderSurface = (GLSurfaceView)floatingLayout.findViewById(R2.Id.video_surface_float);
			captureSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
 
		} else{
			floatingLayout = (LinearLayout) inflater.inflate(R2.Layout.video_recorder_floating, null);
			captureSurface = (SurfaceView)floatingLayout.findViewById(R2.Id.video_capture_surface_float);
			recorderSurface = (SurfaceView)floatingLayout.findViewById(R2.Id.video_surface_float);
			
		}
		
		// 添加悬浮布局
		windowManager.addView(floatingLayout, layoutParams);
		// UNSPECIFIED specs let the layout measure at its natural wrap-content size.
		floatingLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// 浮动窗口点击
		floatingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}
 
	private void loadDataModel() {
		dataModel = SipVideoDataModel.getInstance();
	}
	
	void startVideo() {
		
		// A still-running session from an earlier start is stopped, and its video window released,
		// before new ones replace both.
		if (videoSession != null && !videoSession.isStopped()) {
			videoSession.stop();
			videoWindow.release();
		}
		videoSession = new VideoStreamer();
		
		// Display rotation is converted to degrees by Utility.rotationToAngle and passed as the
		// capture rotation.
		final int videoRotation =  Utility.rotationToAngle(windowManager.getDefaultDisplay().getRotation());

		boolean enableDSCP = SipUtil.dscpEnabled(getApplicationContext());
        boolean enabledVideoDiscardMode = SipUtil.videoDiscardmodeEnabled(getApplicationContext());
		
		// Streams from the configured camera to BackResult.serverback at remotePort, receiving on
		// localPort, as H264 with a 90000 clock rate; bitRate goes in unscaled here, whereas
		// VideoSender.start gets bitRate*1024.
		videoSession.startStreaming( dataModel.cameraId , dataModel.weith, dataModel.hight, dataModel.frameRate,
				videoRotation, dataModel.localPort, BackResult.serverback, dataModel.remotePort, dataModel.bitRate,
				dataModel.payLoad, "video/H264/90000", enableDSCP, enabledVideoDiscardMode);

		// The window object watches the render and capture surfaces and reports through the
		// listener when each becomes ready.
		videoWindow = new AndroidVideoWindowImpl(renderSurface, captureSurface);
		videoWindow.setListener( new AndroidVideoWindowImpl.VideoWindowListener(){


			@Override
			public void onVideoPreviewSurfaceReady(
					AndroidVideoWindowImpl vw, 
					SurfaceView sv) {
				// The preview surface is handed to the streamer first, and only then is the
				// capture side told it may start the preview.
				videoSession.setPreviewWindow( captureSurface );
				AndroidVideoApi9JniWrapper.haveReadyStartPreview();
			}

			@Override
			public void onVideoPreviewSurfaceDestroyed(
					AndroidVideoWindowImpl vw) {
				
			}

			@Override
			public void onVideoRenderingSurfaceDestroyed(
					AndroidVideoWindowImpl vw) {
				
			}


			@Override
			public void onVideoRenderingSurfaceReady(
					AndroidVideoWindowImpl vw,
					SurfaceView sv) {
				videoSession.setVideoWindow(vw);
                SharedPreferences pref = CmaSipPhoneHelper.getInstance().getSharedPreferences();
                boolean isVirtual = pref.getBoolean("isVirtualCamera",false);
                // Device rotation is applied to the session only while isVirtualCamera is off,
                // which is its default.
                if (!isVirtual) {
                    videoSession.setDeviceRotation(
                            Utility.rotationToAngle(windowManager.getDefaultDisplay().getRotation()));
                }
			}
		} );

		videoWindow.init();

	}


	
	
	/**
	 * Stops the media of whichever path ran and unhooks this service from both holders, so a later
	 * surface event cannot restart sending or receiving, then ends the service; onDestroy calls it
	 * again, and the isStopped and null checks then skip the streamer.
	 */
	private void stopVideo() {
        	if (videoSession != null && !videoSession.isStopped()) {
        		videoSession.stop();
        		videoWindow.release();
        	}
        	
        	if (softVideoSender != null) {
         		softVideoSender.stop();
         	}
        	
        	if (recorderVideoSender != null) {
         		recorderVideoSender.stopReceiving();
         	}
          

        	if(null!=captureSurface&&null!=captureSurface.getHolder()){
        		captureSurface.getHolder().removeCallback(this);
        	}

        	if(null!=recorderSurface&&null!=recorderSurface.getHolder()){
        		recorderSurface.getHolder().removeCallback(this);
        	}
        	
        	// stopSelf leads the system to onDestroy, which removes the floating window.
        	stopForeground(true);
        	stopSelf();
	}
	

	@Override
	public void onDestroy() {
		stopVideo();
		
		// 移除悬浮窗口
		if(null!=windowManager&&null!=floatingLayout){
			windowManager.removeView(floatingLayout);
		}
		
		super.onDestroy();
	}

 

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Holder identity decides which side starts, since this one callback object is registered
		// on both holders.
		if( holder==captureSurface.getHolder() ){
			 
			if (softVideoSender != null) {
				DordetiaLog.d("SipFloatingService", "m_videoSender.start");
				softVideoSender.start(dataModel.cameraId,dataModel.rotation,dataModel.weith,dataModel.hight,dataModel.frameRate,dataModel.bitRate*1024,BackResult.serverback,""+dataModel.remotePort,dataModel.payLoad,"0.0.0.0",
						""+dataModel.localPort,""+dataModel.remotePort,captureSurface);
				softVideoSender.setDegrees(dataModel.rotation);
			}
		}

		if( holder==recorderSurface.getHolder() ){
			if (recorderVideoSender != null) {
				DordetiaLog.d("SipFloatingService", "m_videoSender.start");
				// Receives on all interfaces at localPort, the same local port number the sender
				// binds, and draws into recorderSurface.
				recorderVideoSender.startReceiving("0.0.0.0",""+dataModel.localPort,recorderSurface);
			}
			
		}
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		// Only the side whose surface went away is stopped; surfaceCreated restarts it if the
		// surface returns while the callback is still registered.
		if( holder==captureSurface.getHolder() ){
			softVideoSender.stop();
		}
		
		if( holder==recorderSurface.getHolder() ){
			recorderVideoSender.stopReceiving();
		}
		
	}

}
