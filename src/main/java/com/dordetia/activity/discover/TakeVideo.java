/*
 * Records a short MP4 clip from camera 0 into the path passed as the "filePath" extra. Once the
 * surface exists, surfaceCreated opens the camera and starts a preview, and startPreview unlocks
 * the camera for MediaRecorder. The stop button toggles between startRecording and stopRecording.
 * A one-second Handler tick updates the on-screen clock and stops recording after 30 ticks.
 * stopRecording releases the recorder and camera and finishes with RESULT_OK.
 */
package com.dordetia.activity.discover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordetia.activity.BaseActivity;
import com.dordetia.activity.R;
import com.dordetia.mediastream.Version;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.IOException;

public class TakeVideo extends BaseActivity implements SurfaceHolder.Callback {

	/**
	 * "TakeVideo" 打印界面日志
	 */
	private final String tag = "TakeVideo";
	/**
	 * SurfaceView 控件
	 */
	private SurfaceView surfaceView;
	/**
	 * 计时器
	 */
	private TextView timeText;
	/**
	 * 停止按钮
	 */
	private ImageView stopButton;
	/**
	 * MediaRecorder 用于录制视频
	 */
	private MediaRecorder recorder = null;
	/**
	 * 存储视频文件
	 */
	private String filePath = "";
	/**
	 * 更新计时
	 */
	private Handler handler;
	/**
	 * 记录时间
	 */
	private int elapsedSeconds;
	/**
	 * 是否开始录制
	 */
	private boolean recording;
	/**
	 * 摄像头
	 */
	private Camera camera = null;
	/**
	 * Surface Holder
	 */
	private SurfaceHolder surfaceHolder;

	/**
	 * 构造函数
	 */
	public TakeVideo() {

		// Created in the constructor, the Handler is bound to the thread building the activity,
		// the main thread, so timer ticks run where timeText can be updated.
		handler = new Handler();
		elapsedSeconds = 0;
		recording = false;
	}
	
	//--------------------------------------------------
	/**
	 * 每秒更新计时
	 */
	private Runnable timerTask = new Runnable() {

		@Override
		public void run() {
			// Reposts itself every 1000 ms only while recording is true. updateTimer can call
			// stopRecording, which removes pending ticks and clears recording.
			updateTimer();
			if (recording) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		// Keeps the display on for the whole capture so the screen does not sleep mid-recording.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		
		setContentView(R.layout.take_video);
		
		initViews();
	}
	
	private void initViews() {

		this.stopButton = (ImageView) findViewById(R.id.stop_video);
		this.stopButton.setOnClickListener(new StopClickListener());
		this.timeText = (TextView) findViewById(R.id.video_time);
	
		this.surfaceView = (SurfaceView) findViewById(R.id.surfaceview);	
		this.surfaceHolder = surfaceView.getHolder();  
		this.surfaceHolder.addCallback(this);
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	
		Intent intent = getIntent();
		
		if (null != intent) {
			
			filePath = intent.getStringExtra("filePath");
		}
		
		recorder = new MediaRecorder();
	}
	
	private void startPreview() { 
		
	   if (camera != null) {
		   
		   Camera.Parameters parameter = camera.getParameters();
		   parameter.setFocusMode("continuous-video");
		   camera.setParameters(parameter);
		   
		   camera.setDisplayOrientation(90);
		   
	       try {	    	   
	    	   camera.setPreviewDisplay(surfaceHolder);
	       } catch (IOException e) {
	    	   
	    	   camera.release();
	    	   camera = null;
	    	   
	    	   e.printStackTrace();
	       }
	         
	       camera.startPreview();
	       // Unlocking hands the camera to MediaRecorder, which startRecording's setCamera needs.
	       // stopRecording later takes it back with reconnect and lock.
	       camera.unlock(); 
	   }
	}
	
	private void startRecording() {

		Camera camera = this.camera;

		try {
			
			// If the camera failed to open, nothing is recorded and recording stays false.
			if (camera == null) {	
				
			    return; 
			} 
			
		    // MediaRecorder enforces this order: camera and sources, then output format, then
		    // encoders and video settings, then the output file, prepare and start. Calling a
		    // setter out of order throws IllegalStateException, which the catch below only prints.
		    recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
							
			// RuggedPad builds record 1280x720 with no explicit frame rate; other devices record
			// 640x480 at 20 fps. Both use a bit rate of 1024*1024 = 1,048,576 bits per second.
			if (Version.buildModelContainsVersion("RuggedPad")) {
				
				recorder.setVideoSize(1280, 720);
			} else {
			    recorder.setVideoSize(640, 480);	
			    
			    recorder.setVideoFrameRate(20);
			}
			
			recorder.setVideoEncodingBitRate(1024*1024);
			
			Surface surface = this.surfaceHolder.getSurface();
			recorder.setPreviewDisplay(surface);
			recorder.setOrientationHint(90);   // 设置视频旋转90度
			recorder.setOutputFile(filePath);
			
			recorder.prepare();

			recorder.start(); // Recording is now started
			
			this.timeText.setText("00:00");
			this.stopButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_in_call_touch_hold));
			handler.postDelayed(timerTask, 1000);
			// recording turns true only after start succeeds. If any step throws, it stays false
			// and the next tap on the button tries to start again.
			recording = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopRecording() {
		
		handler.removeCallbacks(timerTask);
		
		if (recorder != null) {
			// The recorder must be stopped and released before the camera is reconnected, because
			// it holds the unlocked camera until then.
			recorder.stop();
			recorder.release();
			recorder = null;
		}
		
		if (camera != null) {
			
			try {
				
				// reconnect retakes the camera from the media process before the preview is
				// stopped and the camera is locked and released.
				camera.reconnect();
			    camera.stopPreview();
			    camera.lock();
			    camera.release();
			    
			    camera = null;
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		
		recording = false;			
		// Returns RESULT_OK with no data Intent; the clip is at the filePath the caller supplied.
		setResult(Activity.RESULT_OK);
		finish();
	}

	class StopClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (v == stopButton && recording) {

				stopRecording();
			} else if (v == stopButton && !recording) {

				startRecording();
			}
		}
	}
	
	//--------------------------------------------------
    // SurfaceHolder.Callback
    //--------------------------------------------------
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	
		DordetiaLog.d(tag, "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		DordetiaLog.d(tag, "surfaceCreated");
		
		try {
	    	
	    	// Opens camera id 0. If that fails, camera stays null, startPreview skips it, and
	    	// startRecording returns without recording.
	    	camera = Camera.open(0);
	    } catch (Exception e) {
	    	
	    	e.printStackTrace();
	    }
	 
	    startPreview();
	}
	
	private void updateTimer() {
		// Trace: tick 1 shows 00:01, tick 9 shows 00:09, tick 10 shows 00:10 and tick 29 shows
		// 00:29. Tick 30 calls stopRecording, so a clip runs for about 30 seconds at most.
		elapsedSeconds++;
		if (elapsedSeconds < 10) {
			timeText.setText("00:0" + elapsedSeconds);
		} else if (elapsedSeconds >= 10 && elapsedSeconds < 30) {
			timeText.setText("00:" + elapsedSeconds);
		} else {
			stopRecording();
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		DordetiaLog.d(tag, "surfaceDestroyed");
		
		// Drops the view and recorder references and gives the camera back, so it is not held once
		// the surface is gone.
		surfaceView = null;	        
        surfaceHolder = null;	 
   
        recorder = null;
        
        if (camera != null) {
			try {
				
				camera.reconnect();
			    camera.stopPreview();
			    camera.lock();
			    camera.release();
			    
			    camera = null;
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
	}

}
