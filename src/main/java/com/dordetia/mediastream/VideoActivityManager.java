/*
 * Runs the logic of a video-call screen for a host FragmentActivity. It copies call settings from
 * the SipVideoDataModel singleton, sets orientation and lock-screen window flags, and after a 500
 * ms delay places a VideoFragment in a container to capture and play the video. It registers with
 * ActionManager and the global SIP listener for group-call (push-to-talk) events, and updates the
 * PTT, speaker and sound-source buttons on the UI thread as the talk state changes. Camera,
 * remote-picture and remote-video requests are answered with SIP text messages to the current
 * peer. onCreate must run before onStart, and onDestroy removes every registration that onCreate
 * makes.
 */
package com.dordetia.mediastream;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.domian.VideoConstant;
import com.dordetia.jsoa.R;
import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.GroupStateEvent;
import com.dordetia.jsoa.sip.event.GroupStatueEvent;
import com.dordetia.jsoa.sip.event.ResumeListeningEvent;
import com.dordetia.jsoa.sip.media.AudioCall;
import com.dordetia.mediastream.video.capture.AndroidVideoApi9JniWrapper;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.utils.BluetoothManagerControl;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.DialogBuilderFactory;
import com.dordetia.utils.SipUri;
import com.dordetia.utils.Utility;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipVideoDataModel;

public class VideoActivityManager implements View.OnClickListener, Action, GlobalSipPhoneListener.DataRefreshListener {
    /**
     * Created in onCreate, so no method that posts to it may run earlier. It carries the delayed
     * fragment swap, the delayed dismissal of tip dialogs and the 30-second remote-operation
     * timeout. onDestroy clears all pending work on it.
     */
    private Handler handler;
    private final String TAG = "VideoActivityManager";
    /**
     * Each name is the key for one ActionManager registration made in onCreate. onDestroy removes
     * each one with the same name, so the two places must keep these strings identical.
     */
    private static final String StateChangeActionName = "MediastreamerActivityStateChangeAction";
    private static final String GroupStateChangeActionName = "MediastreamerActivityGroupStateChangeAction";
    private static final String GroupStatueInfoActionName = "MediastreamerActivityGroupStatueInfoAction";
    private static final String ResumeListeningActionName = "MediastreamerActivityResumeListeningAction";
    /**
     * Alpha applied to the PTT button background after every talk-state change. 255 is fully
     * opaque. The field is static, so a change here affects every instance.
     */
    public static int PTT_background_alpha = 255;
    static String BUNDLE_CAMERA_ID_KEY = "CameraIdKey";
    static String BUNDLE_VIDEO_CODEC_KEY = "VideoCodecKey";
    static String BUNDLE_REMOTE_IP_KEY = "RemoteIpKey";
    static String BUNDLE_REMOTE_PORT_KEY = "RemotePortKey";
    static String BUNDLE_LOCAL_PORT_KEY = "LocalPortKey";
    static String BUNDLE_BITRATE_KEY = "BitrateKey";
    static String VP8_MIME_TYPE = "H264";
    static String MPEG4_MIME_TYPE = "H264";
    /**
     * Created in onCreate with this manager. endVideoCall sends through it, and onDestroy
     * unregisters its handler.
     */
    private ActivityMessageRouter mCompany;
    /**
     * Used to send the text messages to the peer and to apply for or release the group-call talk
     * right.
     */
    private SipPhone mSipPhone;
    // layout id property
    int layoutResId;
    /**
     * The three layout ids from setVideoFragment are passed to every VideoFragment that onStart or
     * switchView creates.
     */
    int captureResId;
    int playerResId;
    /**
     * Container view whose contents are replaced by each new VideoFragment. It is set in onCreate.
     */
    int fragmentContainerId;

    /**
     * Index of the active camera. Focus and flash changes, and the flash and focus values in
     * sendCameraInfos, are handled only when this is 0. onClick advances it modulo the device
     * camera count.
     */
    int cameraId = 0;
    /**
     * width, height and fps are overwritten from the data model in onCreate. sendCameraInfos
     * reports width and height as "W*H".
     */
    int width;
    int height;
    int fps;
    String videoCodec = VP8_MIME_TYPE;
    /**
     * The address and port defaults only last until onCreate, which replaces them with data-model
     * and BackResult values.
     */
    String remoteIp = "127.0.0.1";
    int remotePort = 4000;
    int localPort = 4000;
    int bitrate = 256;
    int ptnumber = 0;
    int rotation = 0;

    /**
     * When true, onDestroy relaunches the activity with its own intent plus the address, ports,
     * dir and player-position extras.
     */
    public boolean pleaseRestart;
    /**
     * True when the remote player view goes on top. VideoFragment.setup receives the negation of
     * this flag.
     */
    public boolean isPlayerTop;

    Object destroyMutex = new Object();

    /**
     * Null until the first delayed swap runs, 500 ms after onStart, and replaced on every swap.
     * For this reason the camera and surface helpers check it for null.
     */
    VideoFragment fragment = null;
    FragmentActivity activity = null;
    private ImageView video_mute_img;
    private ImageView video_group_img;
    private ImageView sound_switch_video;
    private View video_rotating_camera_img;
    private Button remote_take_picture_bt;

    /**
     * 1 means the loudspeaker is chosen and 0 means it is not. openSpeaker, closeSpeaker and
     * setMuteFlog set it, and later group-state changes read it to reapply the speaker route.
     */
    private int muteFlog = 0;

    /**
     * Built once, on first use, by getRemoteControlAlertDialog and then reused.
     */
    private AlertDialog mRemoteControlAlertDialog = null;
    private SharedPreferences sp;
    SipVideoDataModel mDataModel;
    /**
     * Icons for the speaker button: mutedResId is shown after openSpeaker and nomutedResId after
     * closeSpeaker.
     */
    int mutedResId = 0;
    int nomutedResId = 0;
    /**
     * PTT backgrounds. pressedResId is used while talking or applying for the talk right,
     * normalResId while listening, free or idle.
     */
    int normalResId;
    int pressedResId;
    /**
     * Icons on the sound-source button that show whether the group stream or the video stream
     * carries the audio.
     */
    int soundSwitchGroup;
    int soundSwitchVideo;

    /**
     * Reused by startTimeOutRunnable. stopTimeOutRunnable removes it from the handler and resets
     * it to null.
     */
    private TimeOutRunnable timeOutRunnable = null;

    /**
     * Stores the layout ids that each new VideoFragment receives. They must be set before the
     * delayed swap in onStart runs.
     */
    public void setVideoFragment(int layoutResId, int captureResId, int playerResId) {
        this.layoutResId = layoutResId;
        this.captureResId = captureResId;
        this.playerResId = playerResId;
    }

    public void onCreate(int fragmentContainerId) {
        this.fragmentContainerId = fragmentContainerId;
        handler = new Handler();

        // Tablets are locked to landscape and other devices to portrait. The current request is
        // checked first, so an orientation that already matches is not requested again.
        if (Utility.isTablet(activity)) {
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // These flags let the call screen turn the display on, show over the keyguard and dismiss
        // it, and keep the screen on for the whole call.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        DordetiaLog.i(TAG, "Mediastreamer starting !");
        mDataModel = SipVideoDataModel.getInstance();

        // Settings are copied once from the singleton. Later changes to the model do not reach
        // these fields, except cameraId, which onClick writes back.
        bitrate = mDataModel.bitRate;
        width = mDataModel.weith;
        height = mDataModel.hight;
        fps = mDataModel.frameRate;
        ptnumber = mDataModel.payLoad;
        DordetiaLog.i(TAG, "payload number:" + ptnumber);
        // The remote address comes from BackResult.serverback, not from the data model.
        remoteIp = BackResult.serverback;
        remotePort = mDataModel.remotePort;
        localPort = mDataModel.localPort;
        dir = mDataModel.softVideoDir;
        isPlayerTop = JsoaGlobalVar.isVideoMonitor;
        cameraId = mDataModel.cameraId;
        rotation = mDataModel.rotation;
        System.out.println("mmmmmmm: remoteIp =" + remoteIp + "remotePort " + remotePort + " localPort " + localPort + " dir:" + dir + " cameraId:" + cameraId);

        mCompany = new ActivityMessageRouter(this);

        // The buttons are set to match the group-call state before the event registrations below,
        // so the first event starts from a consistent view.
        init();
        // From here on, group-call events reach run(Object). Each registration is matched by a
        // removal in onDestroy.
        ActionManager.getInstance().addGroupStateChangeActionLast(this, GroupStateChangeActionName);
        ActionManager.getInstance().addGroupStatueInfoAction(this, GroupStatueInfoActionName);
        ActionManager.getInstance().addResumeListeningAction(this, ResumeListeningActionName);
        ActionManager.getInstance().addStateChangeAction(this, StateChangeActionName);

        CmaSipPhoneHelper.getInstance().getGlobalListener().addDataRefreshListener(this);

        // The speaker route is set here only when no Bluetooth headset is connected. muteFlog 1
        // (set by setMuteFlog before onCreate) forces the speaker. Otherwise the speaker is used
        // only when the model asks for it and no wired headset is present: isOpenSpeakerForVideo
        // true with isHeadset false calls openSpeaker, and any other mix calls closeSpeaker.
        if (!isBluetoothHeadsetAvailable()) {
            if (muteFlog == 1) {
                openSpeaker();
            } else {
                if (mDataModel.isOpenSpeakerForVideo && !JsoaGlobalVar.isHeadset) {
                    openSpeaker();
                } else {
                    closeSpeaker();
                }
            }
        }
    }

    /**
     * Only stores the activity and phone and fetches the shared preferences. The handler, data
     * model and router are not available until onCreate.
     */
    public VideoActivityManager(FragmentActivity activity, SipPhone mSipPhone) {
        this.activity = activity;
        this.mSipPhone = mSipPhone;

        sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
    }

    public void onSaveInstanceState(Bundle outState) {
        saveStateToBundle(outState);
    }

    void saveStateToBundle(Bundle outState) {
    }

    public void onStart() {
        DordetiaLog.i(TAG, "onStart");

        // Pending remote picture or video flags are kept only when soft encoding is on and
        // NETWORK_ERROR_CLOSE_VIDEO_NUMBER is empty. For example, isSoftEncode false clears both
        // flags whatever the constant holds.
        if ((mDataModel.remoteTakeVideo || mDataModel.remoteTakePicture) && (!mDataModel.isSoftEncode || !"".equals(JsoaConst.NETWORK_ERROR_CLOSE_VIDEO_NUMBER))) {
            mDataModel.remoteTakePicture = false;
            mDataModel.remoteTakeVideo = false;
        }

        // While a video call is active, an explicit intent asks for the floating-window service to
        // stop. If no explicit intent can be built (a null result), the request is skipped.
        if (CallManager.isVideoActive() && activity != null) {
            Intent service = CommonUtil.getExplicitIntent(activity.getApplicationContext(), new Intent("com.dordetia.jsoa.stop_sipfloatindservice"));
            if (service != null) {
                activity.getApplicationContext().startService(service);
            }
        }
        // The fragment is built 500 ms later on the handler. replace drops any previous fragment
        // in the container. commitAllowingStateLoss lets the commit go through even after state
        // was saved, and any exception is printed and swallowed.
        handler.postDelayed(new Runnable() {
            public void run() {
                DordetiaLog.i(TAG, "go'na change fragment");
                if (activity != null) {
                    fragment = new VideoFragment();
                    fragment.setup(VideoActivityManager.this, !isPlayerTop, layoutResId, captureResId, playerResId);

                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.replace(fragmentContainerId, fragment);
                    try {
                        ft.commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 500);
    }

    /**
     * Mirrors onStart and asks for the floating-window service to start. This happens only with no
     * remote picture pending, soft encoding on, the constant empty and a video call still active.
     */
    public void onStop() {
        DordetiaLog.i(TAG, "onStop");
        if (!mDataModel.remoteTakePicture && mDataModel.isSoftEncode && "".equals(JsoaConst.NETWORK_ERROR_CLOSE_VIDEO_NUMBER)) {
            if (CallManager.isVideoActive() && activity != null) {
                Intent service = CommonUtil.getExplicitIntent(activity.getApplicationContext(), new Intent("com.dordetia.jsoa.start_sipfloatindservice"));
                if (service != null) {
                    activity.getApplicationContext().startService(service);
                }
            }
        }
    }

    public void onResume() {
        DordetiaLog.i(TAG, "onResume");
        // With the "videoCallNoAudio" preference set, the video-call audio stream is resumed each
        // time the screen returns. After that, the group-call buttons are refreshed for the
        // current talk state.
        if (sp.getBoolean("videoCallNoAudio", false)) {
            SipSessionController.getInstance().getSecondaryMediaStream().resume();
        }
        groupActionOnResume();
    }

    public void onPause() {
        DordetiaLog.i(TAG, "onPause");
    }

    public void onDestroy() {
        DordetiaLog.i(TAG, "MediastreamerActivity destroyed");
        // Removing all handler callbacks first cancels any pending fragment swap, dialog dismissal
        // or timeout, so none of them runs against a destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (pleaseRestart) {
            Intent intent = activity.getIntent();
            intent.putExtra("ip", remoteIp);
            intent.putExtra("remoteport", remotePort);
            intent.putExtra("localport", localPort);
            intent.putExtra("dir", dir);
            intent.putExtra("isPlayerTop", isPlayerTop);
            activity.startActivity(intent);
        }
        // The same names used in onCreate must be passed here, or stale registrations would keep
        // calling run(Object).
        ActionManager.getInstance().removeGroupStateChangeAction(this, GroupStateChangeActionName);
        ActionManager.getInstance().removeGroupStatueInfoAction(this, GroupStatueInfoActionName);
        ActionManager.getInstance().removeResumeListeningAction(this, ResumeListeningActionName);
        ActionManager.getInstance().removeStateChangeAction(this, StateChangeActionName);

        CmaSipPhoneHelper.getInstance().getGlobalListener().removeDataRefreshListener(this);

        mCompany.unregisterHandler();
    }

    /**
     * Returning true for BACK reports the key as handled. Volume keys send volume to the
     * voice-call stream and return false. When "keycodeVolumeUp_onTalkApplying" is set, volume-up
     * instead sends an ordered PTT-down broadcast and is consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DordetiaLog.v(TAG, "keyCode:" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (sp.getBoolean("keycodeVolumeUp_onTalkApplying", false)) {
                    Intent mIntent = new Intent("com.zdzt.PTTKEY_DOWN", null);
                    activity.sendOrderedBroadcast(mIntent, null);
                    DordetiaLog.v(TAG, "send broadcast down");
                    return true;
                }
                activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                break;
        }
        return false;
    }

    /**
     * Counterpart of onKeyDown. Only volume-up with "keycodeVolumeUp_onTalkApplying" set sends the
     * PTT-up broadcast and returns true. Every other key returns false.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean flag = false;
        DordetiaLog.v(TAG, "keyCode:" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (sp.getBoolean("keycodeVolumeUp_onTalkApplying", false)) {
                    Intent mIntent = new Intent("com.zdzt.PTTKEY_UP", null);
                    activity.sendOrderedBroadcast(mIntent, null);
                    DordetiaLog.v(TAG, "send broadcast up");
                    flag = true;
                }
                break;
            default:
                break;
        }
        return flag;
    }

    public void setSwitchCameraButton(View im) {
        video_rotating_camera_img = im;
        // The stored "cameraNum" preference overrides the device count. With fewer than two
        // cameras the button is hidden, but its click listener is still attached, so changeCamera
        // can still trigger it.
        if (sp.getInt("cameraNum", Camera.getNumberOfCameras()) < 2) {
            video_rotating_camera_img.setVisibility(View.GONE);
        }
        video_rotating_camera_img.setOnClickListener(this);
    }

    /**
     * Maps a peer status code, which must not be null, to the remote-control button text. flag11
     * shows "taking picture". flag136 and flag144 show a success tip for 1500 ms, clear the
     * matching pending flag and cancel the timeout. flag140 runs the timeout handling. flag142
     * shows the take-video-finish text and cancels the timeout.
     */
    public void setRemoteTakePictureButtonStatus(String status) {
        DordetiaLog.d(TAG, "setRemoteTakePictureButtonStatus, status:" + status);
        String remoteControlText = activity.getResources().getString(R.string.remote_control);
        if (status.equals(VideoConstant.video_flag11)) {
            remoteControlText = activity.getResources().getString(R.string.remote_taking_picture);
        } else if (status.equals(VideoConstant.video_flag136)) {
            View remoteTakePictureSuccessfulDialogView = activity.getLayoutInflater().inflate(R.layout.layout_tips_dialog, null);
            final AlertDialog dialog = DialogBuilderFactory.createBuilder(activity, 0, remoteTakePictureSuccessfulDialogView).create();
            dialog.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }
            }, 1500);
            mDataModel.remoteTakePicture = false;
            stopTimeOutRunnable();
        } else if (status.equals(VideoConstant.video_flag140)) {
            remoteTakePictureTimeOut();
        } else if (status.equals(VideoConstant.video_flag142)) {
            remoteControlText = activity.getResources().getString(R.string.remote_take_video_finish);
            stopTimeOutRunnable();

        } else if (status.equals(VideoConstant.video_flag144)) {
            View remoteTakeVideoSuccessfulDialogView = activity.getLayoutInflater().inflate(R.layout.layout_tips_dialog, null);
            ((TextView)remoteTakeVideoSuccessfulDialogView.findViewById(R.id.tv_tips_dialog)).setText(activity.getResources().getString(R.string.remote_take_video_successful));
            final AlertDialog dialog = DialogBuilderFactory.createBuilder(activity, 0, remoteTakeVideoSuccessfulDialogView).create();
            dialog.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }
            }, 1500);
            mDataModel.remoteTakeVideo = false;
            stopTimeOutRunnable();
        }
        // The button text is rewritten for every status. Any unmatched code, including flag136,
        // flag140 and flag144, resets it to the plain remote-control label.
        if (remote_take_picture_bt != null) {
            remote_take_picture_bt.setText(remoteControlText);
        }
    }

    /**
     * Builds the dialog once and caches it. Before it is built, a null activity makes this return
     * null. Clicks on both options come back to onClick, which matches them by view id.
     */
    private AlertDialog getRemoteControlAlertDialog() {
        if (activity != null && mRemoteControlAlertDialog == null) {
            View remoteControlAlertView = activity.getLayoutInflater().inflate(R.layout.layout_remote_control_dialog, null);
            mRemoteControlAlertDialog = DialogBuilderFactory.createBuilder(activity, 0, remoteControlAlertView).create();
            // Sets the content view again with zero spacing on all four sides.
            mRemoteControlAlertDialog.setView(remoteControlAlertView, 0, 0, 0, 0);
            remoteControlAlertView.findViewById(R.id.tv_take_picture_dialog).setOnClickListener(this);
            remoteControlAlertView.findViewById(R.id.tv_take_video_dialog).setOnClickListener(this);
        }
        return mRemoteControlAlertDialog;
    }

    /**
     * Stops streaming in the current fragment, if one is attached.
     */
    public void setVideoStreamerNULL() {
        if (fragment != null) {
            fragment.stopStreaming();
        }
    }

    public void setRemoteTakePictureButton(Button bt) {
        remote_take_picture_bt = bt;
        remote_take_picture_bt.setOnClickListener(this);
    }

    /**
     * Only camera 0 may change focus. The camera comes from the JNI capture wrapper under soft
     * encoding, or from the fragment otherwise. Success sends the refreshed camera info to the
     * peer, and any other outcome, including no fragment yet, sends the failure message.
     */
    public void setFocusMode() {
        if (cameraId != 0) {
            sendCameraSettingFail();
        } else {
            boolean success = false;
            if (mDataModel.isSoftEncode) {
                success = setFocusMode(AndroidVideoApi9JniWrapper.getCamera());
            } else if (fragment != null) {
                success = setFocusMode(fragment.getCamera());
            }
            if (success) {
                sendCameraInfos("");
            } else {
                sendCameraSettingFail();
            }
        }
    }

    /**
     * Returns false when focus modes are unsupported or the camera is null. The mode toggles:
     * infinity becomes continuous-video, and any other mode becomes infinity. For example, a
     * camera in "auto" ends up in infinity with useContinuousVideo false.
     */
    private boolean setFocusMode(Camera camera) {
        boolean result = false;
        if (!CameraConfigurator.isFocusModeSupported() || camera == null) {
            return result;
        }
        Camera.Parameters cameraParameters = camera.getParameters();
        String originalFocusMode = cameraParameters.getFocusMode();
        boolean useContinuousVideo = false;
        // toggle between infinity and continuous-video focus
        if (originalFocusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)) {
            try {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                useContinuousVideo = true;
            } catch (Exception e) {
                return result;
            }
        } else {
            DordetiaLog.d(TAG, "set focus mode to infinity");
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
            useContinuousVideo = false;
        }
        // If the camera rejects the new parameters, the original focus mode is written back and
        // false is returned. In that case the preference is not touched.
        try {
            camera.setParameters(cameraParameters);
        } catch (Exception e) {
            DordetiaLog.d(TAG, "return to old focus mode:" + originalFocusMode);
            cameraParameters.setFocusMode(originalFocusMode);
            camera.setParameters(cameraParameters);
            return result;
        }
        // Persists whether continuous-video focus is now active, so the choice survives the
        // current camera session.
        sp.edit().putBoolean("videofocusmode", useContinuousVideo).commit();
        result = true;
        return result;
    }

    /**
     * Runs the switch button's click handler synchronously, then compares cameraId before and
     * after. An unchanged id means the switch was refused or no button was set, and the peer gets
     * the failure message.
     */
    public void changeCamera() {
        int backId = cameraId;
        if (video_rotating_camera_img != null) {
            video_rotating_camera_img.performClick();
        }
        if (backId == cameraId) {
            sendCameraSettingFail();
        } else {
            sendCameraInfos("");
        }
    }

    /**
     * Same flow as setFocusMode: camera 0 only, with the wrapper's camera under soft encoding or
     * the fragment's otherwise. The outcome is reported to the peer.
     */
    public void setFlashMode(final boolean isOpenFlash) {
        if (cameraId != 0) {
            sendCameraSettingFail();
        } else {
            boolean success = false;
            if (mDataModel.isSoftEncode) {
                success = setFlashMode(AndroidVideoApi9JniWrapper.getCamera(), isOpenFlash);
            } else if (fragment != null) {
                success = setFlashMode(fragment.getCamera(), isOpenFlash);
            }
            if (success) {
                sendCameraInfos("");
            } else {
                sendCameraSettingFail();
            }
        }
    }

    /**
     * true selects torch mode and false selects off. A null camera or a setParameters exception
     * yields false.
     */
    private boolean setFlashMode(final Camera camera, boolean isOpenFlash) {
        boolean result = false;
        if (camera != null) {
            Camera.Parameters cameraParameters = camera.getParameters();
            if (isOpenFlash) {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            try {
                camera.setParameters(cameraParameters);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Builds a device-info reply with the respDevInfos prefix. For a non-zero camera the flash and
     * focus values are null Strings, which StringBuilder writes as "null". For example, camera 0
     * at 640x480 with bitrate 256 gives resolution:"640*480",bitRate:256 followed by the live
     * flash and focus modes.
     */
    public void sendCameraInfos(String processResult) {
        StringBuilder content = new StringBuilder();
        content.append(VideoConstant.video_flag_respDevInfos).append("{cameraInfo:{id:").append(cameraId).append(",supporResolution:[\"").append(mDataModel.getCameraSupportResolution()).append("],resolution:\"").append(width).append("*").append(height).append("\",bitRate:").append(bitrate)
                .append(",flash:\"").append(cameraId == 0 ? getCameraFlashMode() : null).append("\",focus:\"").append(cameraId == 0 ? getCameraFocusMode() : null).append("\"}").append("}");
        sendNPMessage(content.toString());
    }

    public void sendCameraSettingFail() {
        sendNPMessage(VideoConstant.video_flag_respDevInfos + "{cameraSetting:fail}");
    }

    /**
     * The peer number is taken from CallManager.phoneNum. When it is null or empty, nothing is
     * sent. Messages go out with content type "cmt/np".
     */
    private void sendNPMessage(String content) {
        String sipNumber = SipUri.getSipNumBySipUri(CallManager.phoneNum);
        if (sipNumber != null && !"".equals(sipNumber)) {
            mSipPhone.sendSms(SipUri.getSipNumBySipUri(CallManager.phoneNum), "cmt/np", content);
        }
    }

    private String getCameraFlashMode() {
        // The camera parameters are fetched twice here. A null result at either step gives an
        // empty string.
        return (getCameraParameters() != null) ? getCameraParameters().getFlashMode() : "";
    }

    private String getCameraFocusMode() {
        return (getCameraParameters() != null) ? getCameraParameters().getFocusMode() : "";
    }

    /**
     * Any exception while reaching the camera, including a null camera, is swallowed and turned
     * into a null result.
     */
    private Camera.Parameters getCameraParameters() {
        try {
            if (mDataModel.isSoftEncode) {
                return AndroidVideoApi9JniWrapper.getCamera().getParameters();
            } else {
                if (fragment != null) {
                    return fragment.getCamera().getParameters();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Ending the call is handed to the message router.
     */
    public void endVideoCall() {
        DordetiaLog.i(TAG, "endVideoCall- 挂断视频");
        mCompany.sendInitMessages();
    }

    /**
     * The touch listener returns false, so the button still receives click events after each
     * touch.
     */
    public void setPTT(ImageView im, int normalResId, int pressedResId) {
        video_group_img = im;
        video_group_img.setOnClickListener(this);
        video_group_img.setOnTouchListener(new PttTouchListener());

        this.normalResId = normalResId;
        this.pressedResId = pressedResId;
    }

    public void setMute(ImageView im, int mutedResId, int nomutedResId) {
        video_mute_img = im;
        video_mute_img.setOnClickListener(this);
        this.mutedResId = mutedResId;
        this.nomutedResId = nomutedResId;
    }

    public void setSwitchSound(ImageView im, int soundSwitchGroup, int soundSwitchVideo) {
        sound_switch_video = im;
        sound_switch_video.setOnClickListener(this);
        this.soundSwitchGroup = soundSwitchGroup;
        this.soundSwitchVideo = soundSwitchVideo;
    }

    /**
     * If group calls are not preferred, every touch event only shows a busy toast. Otherwise
     * ACTION_DOWN applies for the talk right, and ACTION_UP or ACTION_CANCEL releases it. Other
     * actions are ignored.
     */
    public class PttTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!JsoaGlobalVar.groupCallPrefer) {
                Toast.makeText(activity.getApplicationContext(), R.string.group_call_busy, Toast.LENGTH_SHORT).show();
            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pushDown();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        pushUp();
                        break;
                }
            }
            return false;
        }
    }

    public void init() {
        isViewVisibleGone();
    }

    /**
     * Sets the buttons from the group stream's state, holding its lock as other readers of that
     * stream do. Here isActive means on hold. If the stream is started, group calls are preferred
     * and it is not on hold, the mute button is hidden, the group icon is shown and the
     * speakerphone is forced on. If it is started and preferred but on hold, the video layout is
     * used. If group calls are not preferred, the video-preferred layout is used. If it is not
     * started but preferred, the idle layout is used.
     */
    public void isViewVisibleGone() {
        AudioCall call = SipSessionController.getInstance().getTertiaryMediaStream();
        synchronized (call) {
            if (call.isStarted()) {
                DordetiaLog.i(TAG, "mode :  " + (call.isActive() ? "hold" : "normal"));
                if (JsoaGlobalVar.groupCallPrefer) {
                    if (!call.isActive()) {
                        DordetiaLog.i(TAG, "groupCallActive_groupCallPrefer_groupAudioNormal");
                        groupCallActive_groupCallPrefer_groupAudioNormal();
                        call.setSpeakerphone(true);
                    } else {
                        DordetiaLog.i(TAG, "groupCallActive_groupCallPrefer_groupAudioHold");
                        groupCallActive_groupCallPrefer_groupAudioHold();
                    }
                } else {
                    groupCallActive_videoCallPrefer_groupAudioNormal();
                }
            } else {
                if (JsoaGlobalVar.groupCallPrefer) {
                    groupCallIdle();
                } else {
                    groupCallActive_videoCallPrefer_groupAudioNormal();
                }
            }
        }
    }

    /**
     * Group audio is on hold, so the video stream has the sound: the speaker button is usable and
     * the video icon is shown.
     */
    private void groupCallActive_groupCallPrefer_groupAudioHold() {
        if (video_mute_img != null) {
            video_mute_img.setEnabled(true);
            video_mute_img.setVisibility(View.VISIBLE);
        }
        if (sound_switch_video != null) {
            sound_switch_video.setImageResource(soundSwitchVideo);
        }
    }

    /**
     * Group audio has the sound: the speaker button is hidden and disabled, and the group icon is
     * shown.
     */
    private void groupCallActive_groupCallPrefer_groupAudioNormal() {
        if (video_mute_img != null) {
            video_mute_img.setEnabled(false);
            video_mute_img.setVisibility(View.INVISIBLE);
        }
        if (sound_switch_video != null) {
            sound_switch_video.setImageResource(soundSwitchGroup);
        }
    }

    private void groupCallActive_videoCallPrefer_groupAudioHold() {
        if (video_mute_img != null) {
            video_mute_img.setEnabled(true);
            video_mute_img.setVisibility(View.VISIBLE);
        }
        if (sound_switch_video != null) {
            sound_switch_video.setImageResource(soundSwitchGroup);
        }

    }

    /**
     * Video-call preference: the PTT button is shown, the speaker button is hidden and disabled,
     * and the video icon is shown.
     */
    private void groupCallActive_videoCallPrefer_groupAudioNormal() {
        if (video_group_img != null) {
            video_group_img.setVisibility(View.VISIBLE);
        }
        if (video_mute_img != null) {
            video_mute_img.setEnabled(false);
            video_mute_img.setVisibility(View.INVISIBLE);
        }
        if (sound_switch_video != null) {
            sound_switch_video.setImageResource(soundSwitchVideo);
        }
    }

    /**
     * No current group: only the speaker button is restored.
     */
    private void groupCallNoGroup() {
        if (video_mute_img != null) {
            video_mute_img.setEnabled(true);
            video_mute_img.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Group call preferred but idle: the speaker button is usable and the video icon is shown.
     */
    private void groupCallIdle() {
        if (video_mute_img != null) {
            video_mute_img.setEnabled(true);
            video_mute_img.setVisibility(View.VISIBLE);
        }
        if (sound_switch_video != null) {
            sound_switch_video.setImageResource(soundSwitchVideo);
        }
    }

    /**
     * Dispatches by view identity first, then by view id for the two remote-control dialog
     * entries.
     */
    @Override
    public void onClick(View v) {
        // The audio source can switch only while a group stream exists. If the video stream is on
        // hold, the group stream is resumed, the video speakerphone is enabled, the speaker button
        // is shown and the speaker route is reapplied from muteFlog. If instead the group stream
        // is on hold, the video stream is resumed and the group speakerphone is turned on.
        if (v == sound_switch_video) {
            AudioCall groupAudio = SipSessionController.getInstance().getTertiaryMediaStream(); // 获取当前呼叫对象
            synchronized (groupAudio) {
                if (!groupAudio.isStarted()) {
                    Toast.makeText(activity.getApplicationContext(), "组呼不存在无法切换声音源", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    final AudioCall videoAudio = SipSessionController.getInstance().getSecondaryMediaStream();
                    DordetiaLog.i(TAG, "视频mode :  " + (videoAudio.isActive() ? "hold" : "normal"));
                    DordetiaLog.i(TAG, "组呼mode :  " + (groupAudio.isActive() ? "hold" : "normal"));

                    if (videoAudio.isActive()) {
                        DordetiaLog.i(TAG, "视频为hold，切换之后组呼hold，视频正常");

                        groupAudio.resume();

                        videoAudio.enableSpeakerphone();

                        if (video_mute_img != null) {
                            video_mute_img.setEnabled(true);
                            video_mute_img.setVisibility(View.VISIBLE);
                        }
                        if (sound_switch_video != null) {
                            sound_switch_video.setImageResource(soundSwitchVideo);
                        }
                        if (muteFlog == 1) {
                            setSpeakerMode(true);
                        } else {
                            setSpeakerMode(false);
                        }
                        return;
                    }
                    if (groupAudio.isActive()) {
                        DordetiaLog.i(TAG, "组呼为hold，切换之后视频hold，组呼正常");
                        videoAudio.resume();
                        groupAudio.enableSpeakerphone();
                        groupAudio.setSpeakerphone(true);

                        if (video_mute_img != null) {
                            video_mute_img.setEnabled(false);
                            video_mute_img.setVisibility(View.INVISIBLE);
                        }
                        if (sound_switch_video != null) {
                            sound_switch_video.setImageResource(soundSwitchGroup);
                        }
                        return;
                    }
                }
            }
        }
        // Switching is refused in secret-recording mode, on a virtual camera with id 2 or higher,
        // when video is disabled, during dispatch, or while no preview is open. The next id wraps:
        // with two cameras, id 1 becomes 0. The new id is written to the model and stored as a
        // string preference.
        if (v == video_rotating_camera_img) {// 切换摄像头
            if (sp.getBoolean("secret_video_mode", false)) {
                Toast.makeText(activity.getApplicationContext(), "密录状态不支持切换摄像头", Toast.LENGTH_LONG).show();
            } else if (sp.getBoolean("isVirtualCamera", false) && cameraId >= 2) {
                Toast.makeText(activity.getApplicationContext(), "虚拟摄像头不支持切换摄像头", Toast.LENGTH_LONG).show();
            } else if (isVideoDisable() || JsoaGlobalVar.isVideoDispatch || !SipVideoDataModel.getInstance().isOpenCameraPreview) {
                return;
            } else {
                cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
                mDataModel.cameraId = cameraId;
                sp.edit().putString("cameraChoose", "" + cameraId).commit();// 存入当前摄像头
                // When the switch wraps back to camera 0 while "isConnected" is set, the activity
                // is finished right after the camera change.
                if (cameraId == 0) {
                    if (sp.getBoolean("isConnected", false)) {
                        DordetiaLog.i(TAG, "切换摄像头");
                        fragment.changeCamera(cameraId);
                        activity.finish();
                    } else {
                        DordetiaLog.i(TAG, "切换摄像头");
                        fragment.changeCamera(cameraId);
                    }
                } else {
                    DordetiaLog.i(TAG, "切换摄像头");
                    fragment.changeCamera(cameraId);
                }
            }
        } else if (v == video_mute_img) {// 打开外放
            DordetiaLog.i(TAG, "是否打开扬声器");
            // Toggles the loudspeaker based on the current muteFlog value.
            if (muteFlog == 0) {
                openSpeaker();
            } else {
                closeSpeaker();
            }
        } else if (v == remote_take_picture_bt) {// 远程控制
            DordetiaLog.i(TAG, "远程控制");
            // Ignored while a remote picture is pending. During a remote video, if the button
            // already shows the take-video-finish text, the tap sends the finish request instead
            // of opening the dialog. Otherwise the dialog opens unless it is already showing.
            if (!mDataModel.remoteTakePicture) {
                if (mDataModel.remoteTakeVideo) {
                    String remoteTakeVideoFinish = "";
                    if (activity != null) {
                        remoteTakeVideoFinish = activity.getResources().getString(R.string.remote_take_video_finish);
                    }
                    String remoteControlText = remote_take_picture_bt.getText().toString();
                    if (remoteTakeVideoFinish.equals(remoteControlText) && !"".equals(remoteControlText)) {
                        remoteTakeVideoFinish();
                        return;
                    }
                }
                Dialog remoteControlAlertDialog = getRemoteControlAlertDialog();
                if (remoteControlAlertDialog != null && !remoteControlAlertDialog.isShowing()) {
                    remoteControlAlertDialog.show();
                }
            }
        } else if (v.getId() == R.id.tv_take_picture_dialog) {
            DordetiaLog.i(TAG, "远程抓拍");
            // The dialog is dismissed before the request is sent. remoteTakePicture itself ignores
            // a repeat while one is pending.
            Dialog remoteControlAlertDialog = getRemoteControlAlertDialog();
            if (remoteControlAlertDialog != null && remoteControlAlertDialog.isShowing()) {
                remoteControlAlertDialog.cancel();
            }
            remoteTakePicture();
        } else if (v.getId() == R.id.tv_take_video_dialog) {
            DordetiaLog.i(TAG, "远程录像");
            Dialog remoteControlAlertDialog = getRemoteControlAlertDialog();
            if (remoteControlAlertDialog != null && remoteControlAlertDialog.isShowing()) {
                remoteControlAlertDialog.cancel();
            }
            remoteTakeVideo();
        }
    }

    /**
     * Arms a 30000 ms (30 s) timeout. The runnable instance is reused, and stopTimeOutRunnable
     * cancels it once the peer reports a result.
     */
    private void startTimeOutRunnable() {
        if (timeOutRunnable == null) {
            timeOutRunnable = new TimeOutRunnable();
        }
        handler.postDelayed(timeOutRunnable, 30000);
    }

    private void stopTimeOutRunnable() {
        if (timeOutRunnable != null) {
            handler.removeCallbacks(timeOutRunnable);
            timeOutRunnable = null;
        }
    }

    /**
     * A pending picture takes priority. When both flags are set, one call clears only the picture
     * flag. Each cleared operation shows its timeout toast and resets the button to the
     * remote-control label.
     */
    private void remoteTakePictureTimeOut() {
        if (mDataModel.remoteTakePicture) {
            Toast.makeText(activity.getApplicationContext(), R.string.remote_take_picture_timeout, Toast.LENGTH_SHORT).show();
            if (remote_take_picture_bt != null) {
                remote_take_picture_bt.setText(activity.getResources().getString(R.string.remote_control));
            }
            mDataModel.remoteTakePicture = false;
        } else if (mDataModel.remoteTakeVideo) {
            Toast.makeText(activity.getApplicationContext(), R.string.remote_take_video_timeout, Toast.LENGTH_SHORT).show();
            if (remote_take_picture_bt != null) {
                remote_take_picture_bt.setText(activity.getResources().getString(R.string.remote_control));
            }
            mDataModel.remoteTakeVideo = false;
        }
    }

    private class TimeOutRunnable implements Runnable {
        @Override
        public void run() {
            remoteTakePictureTimeOut();
        }
    }

    /**
     * Returns false when there is no activity to ask about the Bluetooth connection.
     */
    public boolean isBluetoothHeadsetAvailable() {
        return activity != null ? BluetoothManagerControl.isConnected(activity.getApplicationContext()) : false; //蓝牙可用
    }

    /**
     * Records the speaker choice and its icon before routing audio. If setSpeakerMode returns
     * early, muteFlog still holds the choice for the next group-state change.
     */
    public void openSpeaker() {
        muteFlog = 1;
        if (video_mute_img != null) {
            video_mute_img.setImageResource(mutedResId);
        }
        setSpeakerMode(true);
    }

    public void closeSpeaker() {
        muteFlog = 0;
        if (video_mute_img != null) {
            video_mute_img.setImageResource(nomutedResId);
        }
        setSpeakerMode(false);
    }

    /**
     * Changes only the video-call audio stream, and only when it is started, not on hold and not a
     * monitor session. In every other case the request is dropped silently.
     */
    private void setSpeakerMode(boolean state) {
        AudioCall call = SipSessionController.getInstance().getSecondaryMediaStream();
        synchronized (call) {
            if (call.isStarted()) {
                if (call.isActive()) {
                    DordetiaLog.i(TAG, "audioCallForVideo Hold,but audio call hold,just return");
                    return;
                }
                if (JsoaGlobalVar.isVideoMonitor) {
                    DordetiaLog.i(TAG, "video is Monitor,just return");
                    return;
                }
                call.setSpeakerphone(state); // 语音通话输出源转换
            }
        }
    }

    private void pushDown() {
        if (mSipPhone != null) {
            mSipPhone.groupCallApply(); // 申请话权
        }
    }

    private void pushUp() {
        if (mSipPhone != null) {
            mSipPhone.groupCallRelease(); // 释放话权
        }
    }

    /**
     * Copied from the model's softVideoDir in onCreate and passed on as the "dir" extra when the
     * activity restarts.
     */
    int dir;

    /**
     * Repeats the delayed fragment replacement from onStart with a new player position. The
     * fragment receives the negated flag, so true puts the player on top.
     */
    void switchView(boolean isPlayerFront) {
        isPlayerTop = isPlayerFront;

        handler.postDelayed(new Runnable() {
            public void run() {
                if (activity != null) {
                    fragment = new VideoFragment();
                    fragment.setup(VideoActivityManager.this, !isPlayerTop, layoutResId, captureResId, playerResId);

                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.replace(fragmentContainerId, fragment);
                    try {
                        ft.commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 500);
    }

    /**
     * Receives ActionManager events. Each handler posts its view changes with runOnUiThread. Group
     * state IDLE, TALK_APPLYING and HAVE_RIGHT map to onIdle, onTalkApplying and onFree, and other
     * states are ignored. Status "0" means the right was released, and "1" compares the current
     * talker with this user. The ResumeListening event shows listening only for another talker.
     */
    @Override
    public void run(Object param) {
        if (param instanceof GroupStateEvent) {// 组呼状态改变
            GroupStateEvent event = (GroupStateEvent) param;
            State groupState = event.getState();
            if (groupState == State.IDLE) {
                DordetiaLog.d(TAG, "call onIdle");
                onIdle();
            } else if (groupState == State.TALK_APPLYING) {
                DordetiaLog.d(TAG, "call onTalkApplying");
                onTalkApplying();
            } else if (groupState == State.HAVE_RIGHT) {
                DordetiaLog.d(TAG, "call onFree");
                onFree();
            }

        } else if (param instanceof GroupStatueEvent) {// 组呼message推送
            GroupStatueEvent event = (GroupStatueEvent) param;
            if ("0".equals(event.getStatue())) {
                DordetiaLog.d(TAG, event.getNum() + "释放话权");
                onFree();
            } else if ("1".equals(event.getStatue())) {
                // getTalkNum must not return null here, because equals is called on it directly.
                String ptt_ing_number = CallManager.getTalkNum();
                String my_number = CallManager.getUserName();
                DordetiaLog.d(TAG, ptt_ing_number + "获取话权");
                if (!ptt_ing_number.equals(my_number)) {
                    onListen(ptt_ing_number);
                } else {
                    ontalk();
                }
            }
        } else if (param instanceof ResumeListeningEvent) {// 返听
            ResumeListeningEvent event = (ResumeListeningEvent) param;
            State groupState = event.getGroupState();
            String ptt_ing_number = CallManager.getTalkNum();
            String my_number = CallManager.getUserName();
            DordetiaLog.i(TAG, "ResumeListeningEvent groupState:" + groupState);
            if (groupState == State.NO_RIGHT) {// 返听
                if (!ptt_ing_number.equals(my_number)) {
                    onListen(ptt_ing_number);
                }
            } else if (groupState == State.HAVE_RIGHT) {// 空闲
                onFree();
            }
        }
    }

    /**
     * A started group stream whose isActive is true counts as on hold. The talk-state handlers
     * below then leave the buttons unchanged.
     */
    private boolean isGroupAudioHold() {
        AudioCall groupAudio = SipSessionController.getInstance().getTertiaryMediaStream(); // 获取当前呼叫对象
        synchronized (groupAudio) {
            if (groupAudio.isStarted() && groupAudio.isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the pressed PTT background while this user holds the talk right.
     */
    private void ontalk() {
        if (isGroupAudioHold()) {
            DordetiaLog.i(TAG, "ontalk,but audio call hold,just return");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DordetiaLog.i(TAG, "ontalk");
                isViewVisibleGone();
                if (video_group_img != null) {
                    video_group_img.setBackgroundResource(pressedResId);
                    video_group_img.getBackground().setAlpha(PTT_background_alpha);
                }
            }
        });
    }

    /**
     * Another member is talking: the buttons are refreshed and the PTT returns to its normal
     * background. The num argument is not shown on screen.
     */
    private void onListen(String num) {
        if (isGroupAudioHold()) {
            DordetiaLog.i(TAG, "onListen,but audio call hold,just return");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isViewVisibleGone();
                if (video_group_img != null) {
                    video_group_img.setBackgroundResource(normalResId);
                    video_group_img.getBackground().setAlpha(PTT_background_alpha);
                }
            }
        });
    }

    /**
     * Unlike the other handlers, this is not skipped when group audio is on hold. Besides
     * resetting the PTT, it restores the idle layout when group calls are preferred and reapplies
     * the speaker route from muteFlog, unless a Bluetooth headset is connected.
     */
    private void onIdle() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (video_group_img != null) {
                    video_group_img.setBackgroundResource(normalResId);
                    video_group_img.getBackground().setAlpha(PTT_background_alpha);
                }

                if (JsoaGlobalVar.groupCallPrefer) {
                    groupCallIdle();
                }

                if (!isBluetoothHeadsetAvailable()) {
                    if (muteFlog == 1) {
                        setSpeakerMode(true);
                    } else {
                        setSpeakerMode(false);
                    }
                }
            }
        });
    }

    /**
     * The talk right is free: the buttons are refreshed and the PTT returns to its normal
     * background.
     */
    private void onFree() {
        if (isGroupAudioHold()) {
            DordetiaLog.i(TAG, "onfree,but audio call hold,just return");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DordetiaLog.i(TAG, "onFree");
                isViewVisibleGone();
                if (video_group_img != null) {
                    video_group_img.setBackgroundResource(normalResId);
                    video_group_img.getBackground().setAlpha(PTT_background_alpha);
                }
            }
        });
    }

    /**
     * While the talk request is pending, the PTT shows its pressed background.
     */
    private void onTalkApplying() {
        if (isGroupAudioHold()) {
            DordetiaLog.i(TAG, "onTalkApplying,but audio call hold,just return");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DordetiaLog.i(TAG, "onTalkApplying");
                isViewVisibleGone();
                if (video_group_img != null) {
                    video_group_img.setBackgroundResource(pressedResId);
                    video_group_img.getBackground().setAlpha(PTT_background_alpha);
                }
            }
        });
    }

    /**
     * Rebuilds the group-call buttons from CallManager when the screen resumes, since events may
     * have been missed while it was away. A null or empty current group only restores the speaker
     * button. NO_RIGHT with a null talker changes nothing.
     */
    private void groupActionOnResume() {

        // 本班组状态
        if (JsoaGlobalVar.currentGroup == null || "".equals(JsoaGlobalVar.currentGroup)) {
            groupCallNoGroup();
        } else {
            State state = CallManager.getGroupState();
            String ptt_ing_number = CallManager.getTalkNum();
            String my_number = CallManager.getUserName();

            if (state == State.NO_RIGHT && ptt_ing_number != null) {
                if (ptt_ing_number.equals(my_number)) {
                    ontalk();
                } else {
                    onListen(ptt_ing_number);
                }
            } else if (state == State.HAVE_RIGHT) {
                onFree();
            } else if (state == State.IDLE) {
                onIdle();
            } else if (state == State.TALK_APPLYING) {
                onTalkApplying();
            }
        }

    }

    /**
     * Reopens the current camera id in the fragment, locking on this manager.
     */
    public synchronized void reChangeCamera() {
        if (fragment != null) {
            fragment.changeCamera(cameraId);
        }
    }

    /**
     * Sends the finish request and arms the timeout without clearing remoteTakeVideo. The flag is
     * cleared only by the flag144 status or by the timeout.
     */
    public void remoteTakeVideoFinish() {
        sendNPMessage(VideoConstant.video_flag143 + "{1}");
        startTimeOutRunnable();
    }

    public void remoteTakePicture() {
        // The pending flag blocks duplicate requests until the peer replies or the 30-second
        // timeout clears it.
        if (!mDataModel.remoteTakePicture) {
            sendNPMessage(VideoConstant.video_flag10 + "{1}");
            startTimeOutRunnable();
            mDataModel.remoteTakePicture = true;
        }
    }

    public void remoteTakeVideo() {
        // Same guard as remoteTakePicture, using the video flag.
        if (!mDataModel.remoteTakeVideo) {
            sendNPMessage(VideoConstant.video_flag141 + "{1}");
            startTimeOutRunnable();
            mDataModel.remoteTakeVideo = true;
        }
    }

    // 开始录制视频文件
    public void startRecordingMP4() {
        // The peer is told about the recording start only if the fragment reports that recording
        // actually began.
        if (fragment != null && fragment.startRecordingMP4()) {
            sendNPMessage(VideoConstant.video_flag142 + "{1}");
        }
    }

    // 停止录制视频
    public void stopRecordingMP4() {
        // Stopping always reports flag144 to the peer once a fragment exists, whatever the
        // recording state.
        if (fragment != null) {
            fragment.stopRecording();
            sendNPMessage(VideoConstant.video_flag144 + "{1}");
        }
    }

    /**
     * The four surface helpers below do nothing until a fragment exists.
     */
    public void hidePreviewSurface() {
        if (fragment != null) {
            fragment.hideSurfaces();
        }
    }

    public void showPreviewSurface() {
        if (fragment != null) {
            fragment.showSurfaces();
        }
    }

    public void hidePlayerViewSurface() {
        if (fragment != null) {
            fragment.hideGlSurfaces();
        }
    }

    public void showPlayerViewSurface() {
        if (fragment != null) {
            fragment.showGlSurfaces();
        }
    }

    public boolean isSoftEncode() {
        return mDataModel.isSoftEncode;
    }

    /**
     * Writes to the shared model, so the new value affects every reader of the singleton.
     */
    public void setSoftEncode(boolean isSoftEncode) {
        mDataModel.isSoftEncode = isSoftEncode;
    }

    /**
     * Must be called before onCreate for a value of 1 to force the speaker there.
     */
    public void setMuteFlog(int muteFlog) {
        this.muteFlog = muteFlog;
    }

    /**
     * Video counts as disabled only when the display-setting feature is on and the display option
     * is off. An exception while reading the preferences is printed and treated as enabled.
     */
    public boolean isVideoDisable() {
        boolean isVideoDisable = false;
        try {
            if (sp.getBoolean("isMultimediaDisplaySetting", false) && !sp.getBoolean("multimedia_display_setting", false)) {
                isVideoDisable = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isVideoDisable;
    }

    /**
     * An action of -1 reopens the current camera. Every other action is only logged.
     */
    @Override
    public void onDataRefresn(int action) {
        DordetiaLog.d(TAG, "onDataRefresn, type:" + action);
        if (action == -1) {
            reChangeCamera();
        }
    }
}
