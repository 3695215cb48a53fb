/*
 * Bridges messages from SipVideoService to the video activity. The constructor registers an inner
 * Handler with the service, and each message that Handler receives is routed by its `what` code to
 * a VideoActivityManager call. The Handler is built with no explicit Looper, so routing runs on
 * the thread that created the router. unregisterHandler removes that same Handler instance from
 * the service.
 */
package com.dordetia.mediastream;

import android.os.Handler;
import android.os.Message;

import com.dordetia.domian.VideoConstant;
import com.dordetia.videoclient.SipVideoService;

public class ActivityMessageRouter {
	private VideoActivityManager activityManager;
	private Handler messageHandler = null;
	
	/**
	 * Forwards every message to the enclosing router, so the switch lives in one public method
	 * that can also be called directly.
	 */
	class ClientMessageHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			ActivityMessageRouter.this.dispatchMessage(message);
		}
	}
	
	public ActivityMessageRouter(VideoActivityManager activityManager) {
		this.activityManager = activityManager;
		// The field is only assigned here, so this check is always true and each router gets its
		// own handler.
		if (messageHandler == null) { 
	        messageHandler = new ClientMessageHandler();
		}
		// Messages can arrive as soon as this runs, so activityManager has to be set before the
		// registration, as it is above.
		SipVideoService.instance.addClientHandler(messageHandler);
	}
	
	public void dispatchMessage(Message message) {
        // Codes with no case fall to default and are ignored. Codes 4 and 12 both clear the
        // streamer and finish the activity, and 4 also sets pleaseRestart before finish runs.
        switch (message.what) {
        case 4:
            activityManager.pleaseRestart = true;
            activityManager.setVideoStreamerNULL();
        	activityManager.activity.finish();
        	break;
        case 12:
        	activityManager.setVideoStreamerNULL();
        	activityManager.activity.finish();
        	break;
        case 30:
        	// 远程拍照
        	activityManager.setRemoteTakePictureButtonStatus(VideoConstant.video_flag11);
        	break;
        case 31:
        	activityManager.setRemoteTakePictureButtonStatus(VideoConstant.video_flag136);
        	break;
        case 32:
        	// 聚焦
        	activityManager.setFocusMode();
        	break;
        case 33:
        	// 切换摄像头
        	activityManager.changeCamera();
        	break;
        case 34:
        	// 闪光灯
        	if (message.arg1 == 0) {
            	activityManager.setFlashMode(false);
        	} else {
        		activityManager.setFlashMode(true);
        	}
        	break;
        case 35:
        	// 发送摄像头信息
        	String cameraInfos = (String)message.obj;
        	activityManager.sendCameraInfos(cameraInfos);
            break;
        case 36:
        	activityManager.setRemoteTakePictureButtonStatus(VideoConstant.video_flag140);
        	break;
        case 37:
        	// 开始录像
        	activityManager.startRecordingMP4();
        	break;
        case 38:
        	activityManager.setRemoteTakePictureButtonStatus(VideoConstant.video_flag142);
        	break;
        case 39:
        	// 停止录像
        	activityManager.stopRecordingMP4();
        	break;
        case 40:
        	activityManager.setRemoteTakePictureButtonStatus(VideoConstant.video_flag144);
        	break;
        default:
            break;
        }
	}
	
	/**
	 * 通知SipVideoService发送初始消息。
	 */
    public void sendInitMessages() {
    	// Code 6 is posted before code 20; VideoHandlerRegistrar sends the same two codes in the
    	// reverse order.
    	Message msg1 = Message.obtain(null, 6);
		SipVideoService.instance.sendMessageToSelf(msg1);
		
    	Message msg2 = Message.obtain(null, 20);
    	SipVideoService.instance.sendMessageToSelf(msg2);
	}
    
	// 注销handler
	public void unregisterHandler() {
    	// Removes the instance added in the constructor.
    	SipVideoService.instance.removeClientHandler(messageHandler);
	}
    
}
