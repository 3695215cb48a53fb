/*
 * Exposes a lazily created singleton whose public methods each wrap one request in an
 * android.os.Message with a fixed what code, put a phone number or text in obj or a result code in
 * arg1 where the method takes one, and hand it to SipVideoService.instance through sendToService.
 */
package com.dordetia.videoclient;

import android.os.Message;

import com.dordetia.utils.logUtils.DordetiaLog;

public class SipVideoMessenger {
	
	/**
	 * Volatile, so the double-checked locking in getInstance gives other threads a fully
	 * constructed object.
	 */
	private static volatile SipVideoMessenger instance = null;
	public SipVideoDataModel dataModel = null;
	private boolean ready = false;
	
	
	private SipVideoMessenger() {		
	}


	/**
	 * The outer null check skips the lock once the instance exists; the inner check, under the
	 * lock, keeps two racing threads from each creating one.
	 */
	public static SipVideoMessenger getInstance() {
		if (instance == null) {
			synchronized (SipVideoMessenger.class) {
				if (instance == null) {
					instance = new SipVideoMessenger();
				}
			}
		}
		return instance;
	}
	
	//将消息加入数据处理中心
	private void sendToService(Message msg){
		// SipVideoService.instance must already be set, or this throws NullPointerException.
		SipVideoService.instance.sendMessageToSelf(msg);
	}

	
	/**
	 * 发送关闭消息
	 */
	public void clearVideo(){
		DordetiaLog.d("PjSipVideoHelper", "into closeMessageToService method");
		Message message = Message.obtain(null, 6);
		sendToService(message);
	}

	/**
	 * 发送视频申请
	 * @param phoneNumber
	 */
	public void startVideo(String phoneNumber){
		Message message = Message.obtain(null, 9);
		message.obj = phoneNumber;
		sendToService(message);
	}
	
	/**
	 * 发送视频申请
	 */
	public void handleRecordCommand(String phoneNumber, String meetingNumber) {
		Message msg = Message.obtain(null, 10);
		msg.obj = phoneNumber;
		sendToService(msg);
	}

	/**
	 * 发送上传消息
	 */
	public void prepareVideo(String phoneNumber) {
		Message msg = Message.obtain(null, 11);
		msg.obj = phoneNumber;
		sendToService(msg);
	}

	/**
	 * The result code goes in arg1, not obj, so the receiver reads a plain int.
	 */
	public void handleStopCommand(int resultCode) {
		Message msg = Message.obtain(null, 12);
		msg.arg1 = resultCode;
		sendToService(msg);
	}

	/**
	 * 发送挂断信息
	 */
	public void onVideoHangUp() {
		Message msg = Message.obtain(null, 8);
		sendToService(msg);
	}

	public void onNetworkDisconnected() {
		Message msg = Message.obtain(null, 24);
		sendToService(msg);
	}

	public void sendDeviceInfos(String message) {
		Message msg = Message.obtain(null, 26);
		msg.obj = message;
		sendToService(msg);
	}
	
}
