/*
 * Runs the full-screen video-call screen: it finds the call controls, hands the camera,
 * push-to-talk, sound-switch and remote-photo views to a VideoActivityManager, and forwards every
 * lifecycle and key event to that manager. Speaker, mute and preview toggles are kept in the
 * SipVideoDataModel singleton and in JsoaGlobalVar, so the icons shown here are rebuilt from that
 * shared state and not from fields of this activity. The call timer reads its start time from the
 * same singleton. Hanging up ends the call through CmaSipPhoneHelper and closes the screen.
 */
package com.dordetia.activity.video;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dordetia.activity.R;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.mediastream.VideoActivityManager;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.util.AppUtil;
import com.dordetia.util.NetworkErrorHandler;
import com.dordetia.utils.StringUtil;
import com.dordetia.videoclient.SipVideoDataModel;

public class VideoActivity extends FragmentActivity implements
		OnClickListener, OnChronometerTickListener {
	/**
	 * Null until initManager runs in onCreate; every lifecycle and key callback below dereferences
	 * it.
	 */
	private VideoActivityManager activityManager = null;
	LinearLayout videoFragmentContainer =null;
	RelativeLayout dialVideoButtonLayout = null;
	/** 挂断按钮 */
	private ImageView hangUpButton;
	/** 摄像头切换 */
	private ImageView switchCameraButton;
	/** 状态栏计时器 */
	private Chronometer dialTimer;

	private ImageView soundOffButton;
	private ImageView videoNormalButton;
	/** 扬声器开关 */
	private ImageView loudspeakerButton;
	/** PTT按钮 */
	private ImageView pttButton;
	/** 声音切换按钮 */
	private ImageView soundSwitchButton;
	/** 远程拍照按钮 */
	private Button remoteTakePictureButton;
	/** 两态（默认，按下）图片 */
	private Drawable loudspeakerNormalIcon;
	/**
	 * Each feature has a normal icon and a down icon, and the down icon marks the feature as
	 * switched on.
	 */
	private Drawable loudspeakerDownIcon;
	private Drawable soundOffNormalIcon;
	private Drawable soundOffDownIcon;
	private Drawable videoNormalIcon;
	private Drawable videoDownIcon;
	/** 控制按钮是否已隐藏 */
	private boolean controlsHidden = false;
	/**
	 * The order matters: initViews must fill the button fields before initManager passes them to
	 * the manager, and updateButtonStates calls manager methods, so it must come last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android only accepts window features requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.activity_take_video);

		initViews();
		initManager();
		updateButtonStates();
	}

	@Override
	protected void onResume() {
		// Each lifecycle callback notifies the manager before the framework's own handling runs.
		activityManager.onResume();
		super.onResume();
	}

	@Override
	protected void onStart() {
		activityManager.onStart();
		super.onStart();
	}

	@Override
	protected void onPause() {
		activityManager.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		activityManager.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		activityManager.onDestroy();
		// The close-video handler is skipped when the manager has flagged a restart. Otherwise it
		// runs when a network-error close number is set, or when secret video mode is on and
		// cameraChoose is not "2".
		if (!activityManager.pleaseRestart) {
			if (!"".equals(JsoaConst.NETWORK_ERROR_CLOSE_VIDEO_NUMBER)
					|| (CmaSipPhoneHelper.getInstance().getSharedPreferences()
							.getBoolean("secret_video_mode", false) && !CmaSipPhoneHelper
							.getInstance().getSharedPreferences()
							.getString("cameraChoose", "0").equals("2"))) {
				NetworkErrorHandler.handleCloseVideo();
			}
		}

		super.onDestroy();
	}

	private void initViews() {
		videoFragmentContainer = (LinearLayout)findViewById(R.id.video_fragmentContainer);
		// A tap on the video area toggles the control overlay in onClick.
		videoFragmentContainer.setOnClickListener(this);
		dialVideoButtonLayout = (RelativeLayout) findViewById(R.id.rl_dial_video_button);
		// 挂断按钮
		hangUpButton = (ImageView) findViewById(R.id.iv_hang_up);
		hangUpButton.setOnClickListener(this);

		dialTimer = (Chronometer) findViewById(R.id.dial_time);
		// 通话时长
		dialTimer.setOnChronometerTickListener(this);
		// 摄像头切换
		switchCameraButton = (ImageView) findViewById(R.id.iv_change_camera);
		switchCameraButton.setVisibility(View.VISIBLE);
		// While local preview is off, a press on the camera-switch button only shows a toast.
		// Returning true on ACTION_DOWN consumes the gesture, so the view's normal press handling
		// never starts. Returning false leaves the touch to the view as usual.
		switchCameraButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!SipVideoDataModel.getInstance().isOpenCameraPreview) {
						Toast.makeText(VideoActivity.this, "本地预览已禁用，请先打开。",
								Toast.LENGTH_SHORT).show();
						consumed = true;
					}
				}
				return consumed;
			}
		});

		// 静音按钮
		soundOffButton = (ImageView) findViewById(R.id.iv_sound_off);
		soundOffButton.setOnClickListener(this);

		// 预览视频按钮
		videoNormalButton = (ImageView) findViewById(R.id.iv_video_normal);
		videoNormalButton.setOnClickListener(this);

		// 扬声器按钮
		loudspeakerButton = (ImageView) findViewById(R.id.iv_dial_loudspeaker);
		loudspeakerButton.setOnClickListener(this);

		// ptt按钮
		pttButton = (ImageView) findViewById(R.id.iv_video_ptt);

		// 声音切换按钮
		soundSwitchButton = (ImageView) findViewById(R.id.iv_sound_switch_video);
		// The PTT, sound-switch and remote-photo views get no listener here; they are only handed
		// to the manager.
		remoteTakePictureButton = (Button) findViewById(R.id.bt_remote_take_picture);
		loudspeakerNormalIcon = getResources().getDrawable(
				R.drawable.new_loudspeaker_normal);
		loudspeakerDownIcon = getResources().getDrawable(
				R.drawable.new_loudspeaker_down);

		soundOffNormalIcon = getResources().getDrawable(
				R.drawable.sound_off_normal);
		soundOffDownIcon = getResources().getDrawable(
				R.drawable.new_sound_off_down);

		videoNormalIcon = getResources().getDrawable(R.drawable.video_normal);
		videoDownIcon = getResources().getDrawable(R.drawable.new_video_down);
	}

	@SuppressLint("NewApi")
	private void initManager() {
		activityManager = new VideoActivityManager(
				this,
				 CmaSipPhoneHelper.getInstance()
						.getSipPhoneImpl());
		activityManager.setSwitchCameraButton(switchCameraButton);
		activityManager.setRemoteTakePictureButton(remoteTakePictureButton);
		// 设置pttBtn
		activityManager.setPTT(pttButton, R.drawable.map_talk_default,
				R.drawable.map_talk_down);
		
		// 设置SwitchSound
		activityManager.setSwitchSound(soundSwitchButton,
				R.drawable.video__witching_group,
				R.drawable.group__witching_video);
		// 选择是否使用软件编码器
		if (SipVideoDataModel.getInstance().isSoftEncode) {
			// The flag isSoftEncode picks between the soft and hard fragment layouts, and both use
			// the same capture and display surface ids.
			activityManager.setVideoFragment(R.layout.video_soft_fragment,
					R.id.video_capture_surface, R.id.video_surface);
		} else {
			activityManager.setVideoFragment(R.layout.video_hard_fragment,
					R.id.video_capture_surface, R.id.video_surface);
		}
		// Called only after every setter above, so the manager already holds its views when it
		// builds the fragment in the container.
		activityManager.onCreate(R.id.video_fragmentContainer);
		if (dialTimer != null) {
			dialTimer.setVisibility(View.VISIBLE);
			// Starting the chronometer makes onChronometerTick fire about once a second.
			dialTimer.start();
		}
	}

	/**
	 * Brings the icons and the audio routing in line with the shared state when the screen opens.
	 */
	private void updateButtonStates() {
		if (JsoaGlobalVar.isOpenSpeakerForAudio) {
			// A speaker or mute setting from an audio call carries over into the video flags, but
			// it can only switch them on and never off.
			SipVideoDataModel.getInstance().isOpenSpeakerForVideo = true;
		}
		if (SipVideoDataModel.getInstance().isOpenSpeakerForVideo) {

			loudspeakerButton.setImageDrawable(loudspeakerDownIcon);
			// The speaker is switched on or off only when neither a Bluetooth nor a wired headset
			// is present. The icon is updated in either case.
			if (!activityManager.isBluetoothHeadsetAvailable()&&!JsoaGlobalVar.isHeadset) {
				activityManager.openSpeaker();
			}
		} else {
			loudspeakerButton.setImageDrawable(loudspeakerNormalIcon);
			if (!activityManager.isBluetoothHeadsetAvailable()&&!JsoaGlobalVar.isHeadset) {
				activityManager.closeSpeaker();
			}
		}

		if (JsoaGlobalVar.isOpenMuteForAudio) {
			SipVideoDataModel.getInstance().isOpenMuteForVideo = true;
		}
		// Unlike the speaker, mute is applied whatever the headset state.
		if (SipVideoDataModel.getInstance().isOpenMuteForVideo) {
			soundOffButton.setImageDrawable(soundOffDownIcon);
			AppUtil.setMute(true);
		} else {
			soundOffButton.setImageDrawable(soundOffNormalIcon);
			AppUtil.setMute(false);
		}

		// 视频调度中或未打开本地预览时显示默认图标
		if (JsoaGlobalVar.isVideoDispatch
				|| !SipVideoDataModel.getInstance().isOpenCameraPreview) {
			videoNormalButton.setImageDrawable(videoNormalIcon);
		} else {
			videoNormalButton.setImageDrawable(videoDownIcon);
		}
	}

	/**
	 * Each toggle below reads the current shared flag, applies the opposite state and then inverts
	 * the flag, so the flag always ends up matching the icon.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_fragmentContainer:{
			if(controlsHidden){
				// INVISIBLE keeps the hidden controls' layout space, so the video area does not
				// resize when they are toggled.
				if(dialVideoButtonLayout!= null)dialVideoButtonLayout.setVisibility(View.VISIBLE);
				if(switchCameraButton!= null)switchCameraButton.setVisibility(View.VISIBLE);
			}else{
				if(dialVideoButtonLayout!= null)dialVideoButtonLayout.setVisibility(View.INVISIBLE);
				if(switchCameraButton!= null)switchCameraButton.setVisibility(View.INVISIBLE);
			}
			// Flipped after the views change, so the next tap reverses this one.
			controlsHidden = (!controlsHidden);
		}
			break;
		case R.id.iv_sound_off:
			if (SipVideoDataModel.getInstance().isOpenMuteForVideo) {
				AppUtil.setMute(false);
				soundOffButton.setImageDrawable(soundOffNormalIcon);
			} else {
				AppUtil.setMute(true);
				soundOffButton.setImageDrawable(soundOffDownIcon);
			}
			// The flag is inverted only after the mute call, because the branch above depends on
			// its old value.
			SipVideoDataModel.getInstance().isOpenMuteForVideo = !SipVideoDataModel.getInstance().isOpenMuteForVideo;
			break;

		case R.id.iv_video_normal:
			// 视频调度的时候，按钮不能点击
			if (!JsoaGlobalVar.isVideoDispatch) {
				// The whole preview toggle is ignored while a video dispatch is running.
				// JsoaGlobalVar.isVideoRecording follows the preview state.
				if (SipVideoDataModel.getInstance().isOpenCameraPreview) {
					JsoaGlobalVar.isVideoRecording = false;
					videoNormalButton.setImageDrawable(videoNormalIcon);
					activityManager.hidePreviewSurface();
				} else {
					// 用户点击打开预览视频
					JsoaGlobalVar.isVideoRecording = true;
					// The camera is re-selected before the preview surface is shown again.
					activityManager.reChangeCamera();
					videoNormalButton.setImageDrawable(videoDownIcon);
					activityManager.showPreviewSurface();
				}

				SipVideoDataModel.getInstance().isOpenCameraPreview = !SipVideoDataModel
						.getInstance().isOpenCameraPreview;
			}
			break;

		case R.id.iv_dial_loudspeaker:
			// With a Bluetooth headset present the tap does nothing, and neither the icon nor the
			// flag changes. A wired headset does not block it here, unlike in updateButtonStates.
			if (!activityManager.isBluetoothHeadsetAvailable()) {
				if (SipVideoDataModel.getInstance().isOpenSpeakerForVideo) {
					activityManager.closeSpeaker();
					loudspeakerButton.setImageDrawable(loudspeakerNormalIcon);
				} else {
					activityManager.openSpeaker();
					loudspeakerButton.setImageDrawable(loudspeakerDownIcon);
				}
				SipVideoDataModel.getInstance().isOpenSpeakerForVideo = !SipVideoDataModel
						.getInstance().isOpenSpeakerForVideo;
			}
			break;

		case R.id.iv_hang_up:
			CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endVideoCall();
			// finish() leads on to onDestroy, where the close-video handling above may run.
			finish();
			break;

		default:
			break;
		}

	}



	/**
	 * The chronometer's own base is ignored, and the elapsed time comes from the shared
	 * startVideoTime. For example, 125,400 ms since the start gives 125 seconds after integer
	 * division, which goes to FormatMiss.
	 */
	@Override
	public void onChronometerTick(Chronometer chronometer) {
		dialTimer.setVisibility(View.VISIBLE);
		long time = SystemClock.elapsedRealtime()
				- SipVideoDataModel.getInstance().startVideoTime;
		dialTimer.setText(StringUtil.FormatMiss((int) (time / 1000)));
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Whatever the manager returns decides whether the key event counts as handled.
		return activityManager.onKeyDown(keyCode, event);
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return activityManager.onKeyUp(keyCode, event);
    }

	
}
