/*
 * Drives the camera screen of a SipVideoActivity and exchanges numbered Message codes with
 * SipVideoService, sharing state through the SipVideoDataModel singleton. The constructor
 * registers messageHandler with the service and builds the views, and detachMessageHandler
 * unregisters it. On resume, openCameraIfReady checks the camera data, startPreview opens the
 * camera once the surface is ready, and sendStartMessages passes the camera, preview view and
 * session details to the service. canStart and surfaceReady link these steps to the surface
 * callbacks, so a start deferred for lack of a surface runs again from surfaceChanged. Messages
 * from the service open or close dialogs, play tones and finish the activity.
 */
package com.dordetia.videoclient;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.dordetia.domian.BackResult;
import com.dordetia.jsoa.R;
import com.dordetia.jsoa.sip.media.MyWaitingtoneManager;
import com.dordetia.jsoa.sip.media.SoundPlayManager;
import com.dordetia.mediastream.Version;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.File;
import java.io.FileWriter;

/**
 * initView and startPreview add this as the preview surface callback and releaseCamera removes it,
 * so surface events arrive only while it is registered.
 */
public class VideoClientController implements SurfaceHolder.Callback {

	/**
	 * Assigned in isCameraDataAvailable and written by writeToFile; if a code 11 message arrives
	 * first it is still null and the write fails silently.
	 */
	private File dataFile;
	public ImageView settingButton;
	private ImageView takePictureButton;
	private ImageView historyButton;
	private ImageView recordButton;
	private ImageView closeButton;
	public SurfaceView cameraPreview;
	public Camera camera;
	public Camera.Parameters cameraParameters;
	private Animation rotateAnimation;
	/**
	 * True means the start messages may still be sent; releaseCamera and the entry to startPreview
	 * set it true, while sendStartMessages and a deferred or failed startPreview set it false.
	 */
	private boolean canStart;
	private String phoneNumber;
	private boolean offlineMode;
	private MyWaitingtoneManager waitingToneManager;
	/**
	 * Keeps the waiting tone from being started twice or stopped when it is not running.
	 */
	private boolean waitingToneStarted;
	private SoundPlayManager soundPlayManager;
	/**
	 * Set in case 16 whenever soundPlayManager exists; the connecting dialog's cancel button
	 * chooses its action by it, and uninitialize stops the sound while it is true.
	 */
	private boolean soundPlaying;
	private Button changeButton;
	
	SipVideoDataModel dataModel = null;
	SipVideoActivity activity = null;
	
	
	/**
	 * True from surfaceChanged until surfaceDestroyed or uninitialize; startPreview opens the
	 * camera only while it is true.
	 */
	private boolean surfaceReady;
	private AlertDialog connectingDialog;
	

	/**
	 * context must be a SipVideoActivity or the cast throws ClassCastException. messageHandler is
	 * a field initializer, so it exists before it is registered here, and SipVideoService.instance
	 * must already be set.
	 */
	public VideoClientController(Context context) {
		this.activity = (SipVideoActivity)context;
		this.dataModel = SipVideoDataModel.getInstance();
		this.dataModel.getMediaRecorderParameter();
		SipVideoService.instance.addClientHandler(messageHandler);
		this.canStart = true;
		this.phoneNumber = this.activity.getIntent().getStringExtra("phoneNum");
		this.offlineMode = this.activity.getIntent().getBooleanExtra("isoffline", false);
		this.waitingToneManager = MyWaitingtoneManager.getInstance(this.activity.getApplicationContext());
		this.soundPlayManager = SoundPlayManager.getInstance(this.activity.getApplicationContext());
		this.soundPlaying = false;
		initView();
	}
	
	
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds this
	 * controller, so handleMessage3 and the delayed runnable in onResume run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new ActivityMessageHandler();
	class ActivityMessageHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			handleMessage3(msg);
		}
	}
	
	/**
	 * Bound to the same looper; it runs the 5-second delayed close in case 16.
	 */
	private Handler uiHandler = new Handler();
	
	public void detachMessageHandler() {
		SipVideoService.instance.removeClientHandler(messageHandler);
	}

	/**
	 * Dispatches on the service's what codes; a code not listed here is ignored.
	 */
	public void handleMessage3(Message msg) {
		switch (msg.what) { 
		// msg.obj must be a String with a ':' before an '@', or showUploadFailDialog throws.
		case 6:
			showUploadFailDialog(msg);
			break;
		// Releasing first makes startPreview open a fresh camera; since releaseCamera sets
		// canStart true, the start messages go out unless startPreview deferred or failed and
		// cleared it.
		case 4:
			releaseCamera();
			startPreview();
			if (this.canStart)
				sendStartMessages();
			break;
		// Finishes the activity and then posts code 22 back to the service.
		case 3:
			DordetiaLog.d("SipVideoActivityCompany", "restart video activity");
			this.dataModel.settingQuitFlag = true;
			DordetiaLog.d("SipVideoActivityCompany", "mDataModel.settingQuitFlag value is:"+this.dataModel.settingQuitFlag);
			this.dataModel.currentState = SipVideoDataModel.CAMERA_PREVIEW_STATE;
			releaseCamera();
			this.activity.finish();
			Message message = Message.obtain(null, 22);
			SipVideoService.instance.sendMessageToSelf(message);
			break;
		case 11:
			writeToFile(((String)msg.obj));
			break;
		// Stops the waiting tone, plays the out-of-service tone for 503 or the busy tone for 486,
		// and 5000 ms later uninitializes and posts code 6; any other arg1 only sets soundPlaying.
		case 16:
			if ((this.waitingToneManager != null) && (this.waitingToneStarted)) {
				this.waitingToneManager.stop();
				this.waitingToneStarted = false;
			}
			if (this.soundPlayManager != null) {
				this.soundPlaying = true;
				if (msg.arg1 == 503) {
					this.soundPlayManager.startOos();
					this.uiHandler.postDelayed(new Runnable() {
						public void run() {
		                    VideoClientController.this.uninitialize();
		                    sendCloseActivityMessage();
						}
					}, 5000L);
				} else if (msg.arg1 == 486) {
					this.soundPlayManager.startBusy();
					this.uiHandler.postDelayed(new Runnable() {
						public void run() {
							VideoClientController.this.uninitialize();
							sendCloseActivityMessage();
						}
					}, 5000L);
				}
			}
			break;
		// Clears the take-picture and activity flags, resets the state to preview, releases the
		// camera and finishes.
		case 12:
			DordetiaLog.d("SipVideoActivityCompany", "关闭视频");
			this.dataModel.localTakePicture = false;
			this.dataModel.settingQuitFlag = true;
			this.dataModel.isVideoActivityFlag = false;
			DordetiaLog.d("SipVideoActivityCompany", "mDataModel.settingQuitFlag value is:"+this.dataModel.settingQuitFlag);
			DordetiaLog.d("SipVideoActivityCompany", "mDataModel.currentState value is:"+this.dataModel.currentState);
			this.dataModel.currentState = SipVideoDataModel.CAMERA_PREVIEW_STATE;
			releaseCamera();
			this.activity.finish();
			break;
		case 15:
			showConnectingDialog();
			break;
		// Closes the connecting dialog and its tone before releasing the camera and finishing.
		case 14:
			dismissConnectingDialog();
			releaseCamera();
			this.activity.finish();
			break;
		// msg.obj must be a non-null Boolean, or unboxing throws NullPointerException.
		case 7:
			disableTakePictureButton(((Boolean)msg.obj).booleanValue());
			break;
		case 8:
			enableTakePictureButton();
		}
	}

	
    /**
     * Writes the path as the entire file content, then clears isVideoActivityFlag and finishes; if
     * opening or writing throws, the exception is ignored and the activity stays open.
     */
    private void writeToFile(String path)
    {
      DordetiaLog.d("SipVideoActivityCompany", "start write to file: " + path);
      FileWriter fw;
      try {
        fw = new FileWriter(this.dataFile);
        fw.write(path);
        fw.flush();
        fw.close();
        this.dataModel.isVideoActivityFlag = false;
        this.activity.finish();
      } catch (Exception e) {
      }
    }
    
	/**
	 * Only logs the current state.
	 */
	private void enableTakePictureButton()
	{
		DordetiaLog.d("SipVideoActivityCompany", "enableTakePictureButton" + this.dataModel.currentState);
	}
	
	
	private void disableTakePictureButton(boolean uploadFlag)
	{
		DordetiaLog.d("SipVideoActivityCompany", "disableTakePictureButton" + this.dataModel.currentState);
	}

	
	public void initView() {	
		this.dataModel.isVideoActivityFlag = true;
		// requestWindowFeature has to come before setContentView, or Android throws
		// AndroidRuntimeException.
		this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.activity.setContentView(R.layout.dordetia_video_recorder);
		this.rotateAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.text_right_roate);
		this.rotateAnimation.setFillAfter(true);
		DordetiaLog.v("SipVideoActivityCompany", "mDataModel.currentState value is"+ this.dataModel.currentState);
		this.dataModel.currentState = SipVideoDataModel.CAMERA_PREVIEW_STATE;
		this.settingButton = ((ImageView)this.activity.findViewById(R.id.video_setting));
		this.takePictureButton = ((ImageView)this.activity.findViewById(R.id.takepicture));
		DordetiaLog.d("SipVideoActivityCompany", "settingButtong is value:"+ this.settingButton);
		ButtonClickListener listener = new ButtonClickListener();
		this.settingButton.setOnClickListener(listener);
		this.takePictureButton.setOnClickListener(listener);
		this.historyButton = ((ImageView)this.activity.findViewById(R.id.image_history));
		this.historyButton.setOnClickListener(listener);
		this.recordButton = ((ImageView)this.activity.findViewById(R.id.video_record));
		this.recordButton.setOnClickListener(listener);
		this.changeButton = ((Button)this.activity.findViewById(R.id.videoRecorderChangeBtn));
		this.changeButton.setOnClickListener(listener);
		this.closeButton = ((ImageView)this.activity.findViewById(R.id.video_close));
		this.closeButton.setOnClickListener(listener);
		this.cameraPreview = ((SurfaceView)this.activity.findViewById(R.id.camera_preview));
		// The push-buffers type is needed for camera preview on old Android versions and is
		// ignored from API 11 on.
		this.cameraPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.cameraPreview.getHolder().addCallback(this);
		
		boolean uploadImageBuTton = this.activity.getIntent().getBooleanExtra("uploadImage", false);
		boolean videoRecoder = this.activity.getIntent().getBooleanExtra("videoRecord", false);
		// When both extras are set, uploadImage wins and videoRecord is ignored.
		if (uploadImageBuTton) {
			this.recordButton.setVisibility(View.GONE);
			this.changeButton.setVisibility(View.GONE);
			this.historyButton.setVisibility(View.GONE);
			this.closeButton.setVisibility(View.GONE);
			this.settingButton.setVisibility(View.GONE);
		} else if(videoRecoder){
			this.takePictureButton.setVisibility(View.GONE);
			this.changeButton.setVisibility(View.GONE);
			this.historyButton.setVisibility(View.GONE);
			this.closeButton.setVisibility(View.GONE);
			this.settingButton.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Each call builds a new dialog and overwrites connectingDialog, so dismissConnectingDialog
	 * can close only the latest one.
	 */
	private void showConnectingDialog() {
		if (!this.waitingToneStarted) {
			this.waitingToneStarted = true;
			this.waitingToneManager.start();
		}
		this.connectingDialog = new AlertDialog.Builder(this.activity)
		.setMessage(this.activity.getString(R.string.video_coneting))
		.setCancelable(false)
		.setPositiveButton(this.activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			// While a busy or out-of-service tone plays, cancel hangs up and closes; otherwise it
			// only posts the hang-up code 8.
			public void onClick(DialogInterface dialog, int which) {
				if (VideoClientController.this.soundPlaying) {
					VideoClientController.this.hangUpAndClose();
				} else {
					VideoClientController.this.sendHangUpMessage();
				}
			}
		}).show();
	}

	private void dismissConnectingDialog() {
		if ((this.waitingToneManager != null) && (this.waitingToneStarted)) {
			this.waitingToneManager.stop();
			this.waitingToneStarted = false;
		}
		if ((this.connectingDialog != null) && (this.connectingDialog.isShowing())) {
			this.connectingDialog.dismiss();
		}
	}
	
	
	/**
	 * Marks the surface gone so the next startPreview defers instead of opening the camera.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		DordetiaLog.d("SipVideoActivityCompany", "into surfaceDestroyed method");
		this.surfaceReady = false;
		this.dataModel.surfaceViewDestoryed = true;
		DordetiaLog.d("SipVideoActivityCompany", "mDataModel.surfaceViewFlag value is:"+this.dataModel.surfaceViewDestoryed);
	}

	
	public void surfaceCreated(SurfaceHolder holder) {
		DordetiaLog.d("SipVideoActivityCompany", "into surfaceCreated method"+" holder is "+holder);
	}
	

	/**
	 * Can fire more than once, for example on a size change; each call with canStart false
	 * restarts the preview and resends the start messages.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
		DordetiaLog.d("SipVideoActivityCompany", "into surfaceChanged method");
		this.surfaceReady = true;
		// canStart is false when startPreview deferred or failed, or start messages were already sent.
		if (!this.canStart ) {
			// 预览此前因 surface 未就绪而未能启动，现在重新启动
			releaseCamera();
			startPreview();
			sendStartMessages();
		}
	}
	
	
	/**
	 * With a camera already open it posts code 7 only if the surface is ready, and does nothing
	 * otherwise; with no camera it opens one only when isCameraDataAvailable returns true.
	 */
	public void openCameraIfReady() { // 在 onResume 中调用
	    if (this.camera != null)
	    {
	      if (this.surfaceReady)
	      {
	    	DordetiaLog.d("SipVideoActivityCompany", "into camera != null method");
	        Message message = Message.obtain(null, 7);
	        SipVideoService.instance.sendMessageToSelf(message);
	        this.dataModel.settingQuitFlag = false;
	        DordetiaLog.d("SipVideoActivityCompany", "mDataModel.settingQuitFlag value is:"+this.dataModel.settingQuitFlag);
	      }
	    }
	    else
	    {
	      DordetiaLog.d("SipVideoActivityCompany", "videoclient 第一次创建");
	      boolean cameraExistFlag = isCameraDataAvailable();
	      DordetiaLog.d("SipVideoActivityCompany", "cameraExistFlag:" + cameraExistFlag);

	      
	      if (cameraExistFlag) {
			startPreview();
			if (this.canStart)
				sendStartMessages();
	      }
	    }
	}
	
	/**
	 * Posts code 3 with the camera, 4 with the preview view, 5 with a two-string array, and 21
	 * with the phone number if one is set. Example: meetNumber "123" gives {"123",""} online and
	 * {"123","555"} offline with number "555". phoneNumber is nulled after code 21, so a later
	 * call skips code 21 and, offline, sends null as the second element.
	 */
	public void sendStartMessages() {
		this.canStart = false;
		Message message = Message.obtain(null, 3);
		message.obj = this.camera;
		SipVideoService.instance.sendMessageToSelf(message);
		
		message = Message.obtain(null, 4);
		message.obj = this.cameraPreview;
		SipVideoService.instance.sendMessageToSelf(message);
		
		message = Message.obtain(null, 5);
		String sessionId = this.activity.getIntent().getStringExtra("meetNumber");
		String[] param = { "", "" };
		param[0] = sessionId;
		if (this.offlineMode) {
			param[1] = this.phoneNumber;
		}
		message.obj = param;
		SipVideoService.instance.sendMessageToSelf(message);
		if ((this.phoneNumber != null) && (!"".equals(this.phoneNumber))) {
			message = Message.obtain(null, 21);
			message.obj = this.phoneNumber;
			SipVideoService.instance.sendMessageToSelf(message);
			this.phoneNumber = null;
		}
	}
	
	/**
	 * 准备摄像头数据文件，并判断是否可以打开摄像头
	 * @return 可以打开摄像头时返回 true
	 */
	public boolean isCameraDataAvailable()
	{
	      // Returns true only outside the test path and only when SipAnalysisResolution reports
	      // that its data JSON exists; on the test path it always returns false.
	      boolean cameraExistFlag = false;//摄像头是否存在的标识，存在则允许打开摄像头
		  DordetiaLog.d("SipVideoActivityCompany", "into judgeCameraFileIsExist method");
	      File f = new File(activity.getFilesDir().getAbsolutePath());
	      if (!f.exists()) {
	        f.mkdirs();
	      }
	      // dataFile is assigned on both paths, so writeToFile can use it after this method has
	      // run once.
	      this.dataFile = new File(activity.getFilesDir().getAbsolutePath() + "/camera_hard.txt");
	      DordetiaLog.d("SipVideoActivityCompany", "data path:" + activity.getFilesDir().getAbsolutePath());
	      SipAnalysisResolution sipSPSChooseManager = SipAnalysisResolution.getInstance();
	      
	      boolean dataJsonExists = sipSPSChooseManager.isExitDataJson();
	      
	      // With weith 640 and hight 480 and cameraId 0, the lookup keys are "640x480" and
	      // "camera0".
	      String resolution = dataModel.weith+"x"+dataModel.hight;
	      String sps = sipSPSChooseManager.getSPS("camera" + this.dataModel.cameraId, resolution, false);
	      String pps = sipSPSChooseManager.getPPS("camera" + this.dataModel.cameraId, resolution, false);
	      
	      // The test path needs the "istest" extra and a missing SPS or PPS, reported as "-1". It
	      // relies on initView having set the buttons.
	      if ((activity.getIntent().getBooleanExtra("istest", false)) && (
	        ("-1".equals(sps)) || ("-1".equals(pps))))
	      {
	        this.settingButton.setEnabled(false);
	        this.takePictureButton.setEnabled(false);
	        this.historyButton.setEnabled(false);
	        this.recordButton.setEnabled(false);
	        dataModel.currentState = SipVideoDataModel.TEST_RESOLUTION_STATE;
	        try
	        {
	          // Creates an empty dataFile if it does not exist; any failure is only printed.
	          dataFile.createNewFile();
	        }
	        catch (Exception ex)
	        {
	          ex.printStackTrace();
	        }
	        Message message = Message.obtain(null, 4);
	        message.obj = this.cameraPreview;
	        SipVideoService.instance.sendMessageToSelf(message);
	        // The test request carries the camera id from the intent in arg1, default 0, and the
	        // requested resolution string in obj.
	        message = Message.obtain(null, 16);
	        String requestedResolution = this.activity.getIntent().getStringExtra("resolution");
	        message.arg1 = this.activity.getIntent().getIntExtra("cameraId", 0);
	        message.obj = requestedResolution;
	        SipVideoService.instance.sendMessageToSelf(message);
	      }
	      else
	      {
	        cameraExistFlag = dataJsonExists;
	      }
	      return cameraExistFlag;
	}
	
	
	/**
	 * Returns 0 when the camera is open and configured and -1 when Camera.open throws. Exceptions
	 * from getParameters or setParameters are not caught here and reach startPreview's catch.
	 */
	private int openCamera(int cameraId)
	{
		int ret = -1;
		try {
			this.camera = Camera.open(cameraId);
		} catch (Exception e) {
			DordetiaLog.d("SipVideoActivityCompany", "Camera.open fail");
			return ret;
		}
		this.dataModel.currentState = SipVideoDataModel.CAMERA_PREVIEW_STATE;
		if (this.camera != null) {
			DordetiaLog.d("SipVideoActivityCompany", "Camera.open() id value:"+ cameraId);
			this.cameraParameters = camera.getParameters();
			if (cameraId == 0) {
				this.cameraParameters.setPreviewSize(dataModel.weith, dataModel.hight);
			} else {
				this.cameraParameters.setPreviewSize(dataModel.weith, dataModel.hight);
			}
			DordetiaLog.v("SipVideoActivityCompany","parameters.setPreviewSizeweith=" + dataModel.weith + ",hight"+ dataModel.hight);
			//设置旋转角度
			int rotationAngle = CmaSipPhoneHelper.getInstance().getSharedPreferences()
					.getInt("takePictureRotation", 90);
			// The angle, read from shared preferences with a default of 90, sets both the saved
			// picture rotation and the preview display orientation.
			this.cameraParameters.set("rotation", rotationAngle);
			this.cameraParameters.setRotation(rotationAngle);
	
			// The frame rate is applied only when Version.buildModelContainsVersion does not match
			// "DATANG".
			if (!Version.buildModelContainsVersion("DATANG")) {
				this.cameraParameters.setPreviewFrameRate(this.dataModel.frameRate);
			}
			this.cameraParameters.setAntibanding("auto");//抗干扰          
			camera.setParameters(this.cameraParameters);
			this.camera.setDisplayOrientation(rotationAngle);
			ret = 0;
		}
		return ret;
	}
	
	
	/**
	 * 开始摄像头预览
	 */
	public synchronized void startPreview()
	{
		// Re-adds the callback that releaseCamera removed, so surfaceChanged can later resume a
		// deferred start.
		this.cameraPreview.getHolder().addCallback(this);
		this.dataModel.surfaceViewDestoryed = false;
		this.canStart = true;
		try {
			//在打开摄像头之前需要获取其相应参数
			this.dataModel.getMediaRecorderParameter();
			if (!this.surfaceReady) {
				DordetiaLog.d("SipVideoActivityCompany", "surface not created yet");
				this.canStart = false;
			} else if(openCamera(this.dataModel.cameraId) == 0){
				this.camera.setPreviewDisplay(this.cameraPreview.getHolder());
				this.camera.startPreview();
				// unlock releases this process's hold on the camera so another user such as
				// MediaRecorder can take it; releaseCamera calls reconnect to get it back.
				this.camera.unlock();
			} else {
				// When the camera will not open, the screen switches to dataModel.videoCls with
				// the server address, ports and directory, and canStart stays false.
				DordetiaLog.d("SipVideoActivityCompany", "camera open fail 关闭抓拍页面");
				
				this.dataModel.settingQuitFlag = true;
				this.dataModel.isVideoActivityFlag = false;
				this.dataModel.currentState = SipVideoDataModel.CAMERA_PREVIEW_STATE;
				this.releaseCamera();
				this.canStart = false;
				
				Intent intent = new Intent(this.activity, dataModel.videoCls);
				intent.setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("ip", BackResult.serverback);
				intent.putExtra("remoteport", dataModel.remotePort);
				intent.putExtra("localport", dataModel.localPort);
				intent.putExtra("dir", dataModel.softVideoDir);
				this.activity.startActivity(intent);
				this.activity.finish();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.canStart = false;
		}
	}
	
	/**
	 * Synchronized with startPreview so a release cannot interleave with an open.
	 */
	public synchronized void releaseCamera() {
		 this.canStart = true;
		 this.cameraPreview.getHolder().removeCallback(this);
		 if (this.camera != null) {
			 DordetiaLog.d("SipVideoActivityCompany", "camera camera.stopPreview before");
			 try { 
			 // reconnect reclaims the lock given up by unlock before stopPreview and release; if
			 // any of these throws, the rest are skipped and camera keeps its reference.
			 this.camera.reconnect();
			 this.camera.stopPreview();
			 this.camera.release();
			 this.camera = null;
			 } catch (Exception e) {
			 e.printStackTrace();
			 }
		 DordetiaLog.d("SipVideoActivityCompany", "camera camera.release() success");
		 }
	}
	
	
	/**
	 * Does not release the camera itself: when one exists it posts code 25 and drops the
	 * reference, and it posts code 58 in every case. It also records videoFinishTime.
	 */
	public void uninitialize() {
		DordetiaLog.d("SipVideoActivityCompany", "into unInitialize method");
		this.dataModel.pause = false;
		this.dataModel.isVideoActivityFlag = false;
		this.surfaceReady = false;

		if ((this.soundPlayManager != null) && (this.soundPlaying)) {
			this.soundPlayManager.stop();
			this.soundPlaying = false;
		}
		this.dataModel.videoFinishTime = System.currentTimeMillis();

		if (this.camera != null) {
			Message msg = Message.obtain(null, 25);
			SipVideoService.instance.sendMessageToSelf(msg);
			this.camera = null;
		}
		dismissConnectingDialog();

		Message msg = Message.obtain(null, 58);
		SipVideoService.instance.sendMessageToSelf(msg);
	}
	
	
	/**
	 * Posts hang-up code 8 and then close code 6 in FRONT_UPLOAD_VIDEO and in any state other than
	 * TEST_RESOLUTION_STATE; the result is always true.
	 */
	public boolean hangUpAndClose() {
		System.out.println("mDataModel.currentState :" + this.dataModel.currentState);
		if (dataModel.currentState == SipVideoDataModel.FRONT_UPLOAD_VIDEO) {
			sendHangUpMessage();
			sendCloseActivityMessage();
		} else if(dataModel.currentState != SipVideoDataModel.TEST_RESOLUTION_STATE){
			sendHangUpMessage();
			sendCloseActivityMessage();
		}
		return true;
	}
	
	private void sendHangUpMessage() {
		DordetiaLog.d("SipVideoActivityCompany", "into hangUpMessage method");
		Message msg = Message.obtain(null, 8);
		SipVideoService.instance.sendMessageToSelf(msg);
	}
	
	private void sendCloseActivityMessage() {
		DordetiaLog.d("SipVideoActivityCompany", "into closeActivityMessage method");
		Message msg = Message.obtain(null, 6);
		SipVideoService.instance.sendMessageToSelf(msg);
	}
	
	private void showUploadFailDialog(Message msg) {
		String number = (String)msg.obj;
		// Takes the text between the first ':' and the first '@': "a:1001@b" gives "1001". Without
		// '@' the end index is -1 and substring throws; without ':' the start index is 0.
		String remoteNumber = number.substring(number.indexOf(":") + 1, number.indexOf("@"));
		String failMsg = remoteNumber+ this.activity.getString(R.string.picture_uploadmanual_fail);
		
		DordetiaLog.d("SipVideoActivityCompany", "handleClientMessage" + failMsg);
		AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
		alertDialog.setMessage(failMsg);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.activity.getString(R.string.ok), 
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}	
	
	
	private final class ButtonClickListener  implements View.OnClickListener
	{
		public void onClick(View v) {
		}
	}
	
	/**
	 * In VIDEO_UPLOAD_STOPPING it returns before touching the camera. Otherwise the change button
	 * stays disabled for 5000 ms, and the state saved in oldCameraState is replaced by
	 * VIDEO_PAUSE_SERVICE_RESTARTING until openCamera sets the preview state.
	 */
	public void onResume() {
		DordetiaLog.d("SipVideoActivityCompany", "onResume" + this.dataModel.currentState);

		if (this.dataModel.currentState == SipVideoDataModel.VIDEO_UPLOAD_STOPPING) {
			DordetiaLog.d("SipVideoActivityCompany", "onResume return due to video upload stopping");
			return;
		}
		this.changeButton.setEnabled(false);
		this.messageHandler.postDelayed(new Runnable() {
			public void run() {
				DordetiaLog.d("SipVideoActivityCompany", "enable changebutton");
				VideoClientController.this.changeButton.setEnabled(true);
			}
		}, 5000L);

		this.dataModel.oldCameraState = this.dataModel.currentState;
		this.dataModel.currentState = SipVideoDataModel.VIDEO_PAUSE_SERVICE_RESTARTING;
		
		openCameraIfReady();
	}

	
	/**
	 * Sets pause, moves CAMERA_PREVIEW_STATE to BACK_CAMERA_PREVIEW_STATE and any other state to
	 * BACK_UPLOAD_VIDEO; the camera is left as it is.
	 */
	public void onPause() {
		DordetiaLog.d("SipVideoActivityCompany", "onPause" + this.dataModel.currentState);

		this.dataModel.pause = true;
		if (dataModel.currentState == SipVideoDataModel.VIEDO_RECORD_STATE) {
		}
		if (dataModel.currentState == SipVideoDataModel.CAMERA_PREVIEW_STATE) {
			dataModel.currentState = SipVideoDataModel.BACK_CAMERA_PREVIEW_STATE;
		} else {
			dataModel.currentState = SipVideoDataModel.BACK_UPLOAD_VIDEO;
		}
	}
}
