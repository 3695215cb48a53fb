/*
 * Defines int message codes for image and video requests, replies and timeouts. Every code is an
 * offset from MSG_IMAGE_BASE, and offsets 1 through 27 each appear exactly once, so the codes run
 * from 51 to 77 without collisions. Changing the base shifts every code together, so the sender
 * and the receiver of these messages must agree on it.
 */
package com.dordetia.image;

public class IMessengerServiceSipImageMessages {

	/**
	 * A new code needs an offset above 27, such as MSG_IMAGE_BASE + 28 = 78, to stay distinct from
	 * the existing ones.
	 */
	public static final int MSG_IMAGE_BASE = 50;
	public static final int MSG_SERVICE_REQUEST_TAKEPICTURE = MSG_IMAGE_BASE + 1;
	public static final int MSG_SERVICE_REQUEST_DOWNLOADPICTURE = MSG_IMAGE_BASE + 2;

	public static final int MSG_SERVICE_UPLOADPICTURE_SUCCESS_REPLY = MSG_IMAGE_BASE + 3;
	public static final int MSG_SERVICE_TAKEPICTURE_SUCCESS_MANUAL = MSG_IMAGE_BASE + 4;
	public static final int MSG_SERVICE_UPLOADPICTURE_MANUAL_SUCCESS_REPLY = MSG_IMAGE_BASE + 5;
	public static final int MSG_SERVICE_CANTAKEPICTURE_REPLY = MSG_IMAGE_BASE + 6;
	public static final int MSG_SERVICE_TAKEPICTURE_MANUAL = MSG_IMAGE_BASE + 7;
	public static final int MSG_SERVICE_CLEAR_TAKEPICTURE_MSG = MSG_IMAGE_BASE + 8;
	public static final int MSG_SERVICE_REPLY_MANUAL_PICTURE_UPLOAD_SUCCESSFUL = MSG_IMAGE_BASE + 9;
	public static final int MSG_SERVICE_REPLY_MANUAL_PICTURE_UPLOAD_TIME_OUT = MSG_IMAGE_BASE + 10;

	public static final int MSG_SERVICE_UPLOAD_PICTURE_TIME_OUT = MSG_IMAGE_BASE + 11;
	public static final int MSG_SERVICE_UPLOAD_PICTURE_FAILURE = MSG_IMAGE_BASE + 12;
	public static final int MSG_SERVICE_CLIENT_UPLOAD_PICTURE_SUCCESSFUL = MSG_IMAGE_BASE + 13;
	public static final int MSG_SERVICE_CLIENT_REMOTE_TAKING_PICTURE = MSG_IMAGE_BASE + 14;
	public static final int MSG_SERVICE_CLIENT_REMOTE_TAKING_PICTURE_CLIENT_SUCCESSFUL = MSG_IMAGE_BASE + 15;
	/**
	 * Offset 19 sits in the remote-picture group while focus, camera and flash use 16 to 18. Codes
	 * follow their offsets, not their order in the file, so remote start, success and timeout are
	 * 64, 65 and 69.
	 */
	public static final int MSG_SERVICE_CLIENT_REMOTE_TAKING_PICTURE_CLIENT_TIMEOUT = MSG_IMAGE_BASE + 19;

	public static final int MSG_SERVICE_CLIENT_REMOTE_SET_FOCUS_MODE = MSG_IMAGE_BASE + 16;
	public static final int MSG_SERVICE_CLIENT_REMOTE_CHANGE_CAMERA = MSG_IMAGE_BASE + 17;
	public static final int MSG_SERVICE_CLIENT_REMOTE_SET_FLASH_MODE = MSG_IMAGE_BASE + 18;

	/**
	 * The local picture trio uses 70, 71 and 72 for start, success and timeout, mirroring the
	 * remote trio.
	 */
	public static final int MSG_SERVICE_CLIENT_LOCAL_TAKING_PICTURE = MSG_IMAGE_BASE + 20;
	public static final int MSG_SERVICE_CLIENT_LOCAL_TAKING_PICTURE_CLIENT_SUCCESSFUL = MSG_IMAGE_BASE + 21;
	public static final int MSG_SERVICE_CLIENT_LOCAL_TAKING_PICTURE_CLIENT_TIMEOUT = MSG_IMAGE_BASE + 22;

	/**
	 * This code, 73, is distinct from the remote video recording codes that follow, which run from
	 * 74 to 77.
	 */
	public static final int MSG_SERVICE_CLIENT_REMOTE_TAKE_VIDEO = MSG_IMAGE_BASE + 23;

	public static final int MSG_SERVICE_CLIENT_REMOTE_TAKING_VIDEO = MSG_IMAGE_BASE + 24;// 远程开启视频录制
	public static final int MSG_SERVICE_CLIENT_REMOTE_TAKING_VIDEO_CLIENT_FINISH = MSG_IMAGE_BASE + 25;// 远程停止视频录制
	public static final int MSG_SERVICE_CLIENT_REMOTE_TAKING_VIDEO_CLIENT_SUCCESSFUL = MSG_IMAGE_BASE + 26;// 远程开启视频录制成功
	public static final int MSG_SERVICE_CLIENT_REMOTE_TAKING_VIDEO_CLIENT_TIMEOUT = MSG_IMAGE_BASE + 27;// 远程开启视频录制超时
}
