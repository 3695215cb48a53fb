/*
 * Holds the video call state in one shared instance: encoder and camera settings loaded from
 * preferences, call and port fields, UI and recording flags, and numeric state codes.
 * getMediaRecorderParameter fills the settings and asks SipAnalysisResolution whether the chosen
 * size is supported. getCameraSupportResolution reloads those settings and turns the camera's
 * table into a quoted list, and commitMediaRecorderParameter writes size and bit rate back.
 */
package com.dordetia.videoclient;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.mediastream.Version;
import com.dordetia.rtp.util.LocalUdpSocket;
import com.dordetia.sip.lib.CmaSipPhoneHelper;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SipVideoDataModel {
	private static SipVideoDataModel mInstance = null;
	private String PREFS_NAME = "com.dordetia.jsoa_preferences";
	private SipAnalysisResolution analysisResolution;
	public int payLoad;
	
	public boolean autoAnswer;
	public boolean flashMode;
	public int bitRate;
	public int frameRate;
	public int timespace;
	public int weith,hight,rotation;
	public int cameraId;
	public boolean isSoftEncode;
	
	private int cameraNumber;

	
	public int callId;
	public int remotePort;
	
	public int dispenseCallId;
	public int dispensePort;
	

	public boolean pause;
	public boolean settingQuitFlag = true; //标记是否退出设置界面
	public boolean settingActivityFlag = false;
	public boolean surfaceViewDestoryed = false;
	public boolean isVideoActivityFlag = false; 
	public boolean remoteTakePicture = false;//远程终端主动拍照
	public boolean remoteTakeVideo = false;//远程终端主动录像
	public volatile boolean localTakePicture = false;//本地终端拍照
	public boolean downLoadPictureShow = false;
	public boolean isVideoCall = false;
	
	public LocalUdpSocket sipdroidSocket;
	public int localPort = 0;
	public boolean normalHungUp = true;
	
	public long videoFinishTime;
	
	public int playerState = 0;
	/**
	 * softVideoDir starts at 3, i.e. NO, until getMediaRecorderParameter runs.
	 */
	public int softVideoDir = 3,show_network_error_times;
	public long startVideoTime = 0;
	public String cameraChoose = "0";
	public boolean isOpenMuteForVideo;
	public boolean isSoftDecode;
	public boolean isOpenSpeakerForVideo;
	public boolean isOpenCameraPreview = true;
	
	public Class<?> videoCls;
	public int oldCameraState;
	
	public static OutputStream senderOutputStream = null;
	public static OutputStream senderOutputStreamWifi = null;
	
	/**
	 * Comma-separated signed byte values; the local sps and pps in getMediaRecorderParameter
	 * shadow these and never change them.
	 */
	public static String sps = "103,66,64,50,-106,84,5,1,-20,-128";
	public static String pps = "104,-50,60,-128";
	
	public int currentState;
	/**
	 * The constants form separate groups that reuse numbers, e.g. NO and TAKE_PICTURE_STATE are
	 * both 3, so a code only has meaning against the field it is compared with; softVideoDir uses
	 * SEND_RECEIVE through NO.
	 */
	public static final int SEND_RECEIVE = 0;
	public static final int SEND_ONLY = 1;
	public static final int RECEIVE_ONLY = 2;
	public static final int PLAYER_FREE = 0;
	public static final int PLAYER_PLAYERING = 1;
	public static final int PLAYER_ONPAUSE = 2;
	
	public static final int TEST_RESOLUTION_STATE = 9;
	public static final int CAMERA_PREVIEW_STATE = 0;
	public static final int BACK_CAMERA_PREVIEW_STATE = 10;
	public static final int TAKE_PICTURE_STATE = 3;
	public static final int TAKE_PICTURE_MANUL_STATE = 4;//手动拍照
	public static final int VIEDO_RECORD_STATE = 2;//录像
	public static final int NO = 3;
	public static final int FRONT_UPLOAD_VIDEO = 5;//上传视频
	public static final int BACK_UPLOAD_VIDEO = 6;//上传视频
	public static final int RQUEST_UPLOAD_VIDEO = 1;//上传视频
	public static final int PLAYER_2_VIDEO = 4;
	public static final int VIDEO_UPLOAD_STOPPING = 7;
	public static final int VIDEO_PAUSE_SERVICE_RESTARTING = 8;
	
	private SipVideoDataModel(){
		
	}
	

	public void getMediaRecorderParameter(){

		// cameraNumber is read here, before isSoftEncode is refreshed further down, so its table
		// follows the encode mode left by the previous load.
		analysisResolution = SipAnalysisResolution.getInstance();
		cameraNumber = analysisResolution.getPhoneSupportCameraNumber();
		
		SharedPreferences sharedPreferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		String chooseSize = sharedPreferences.getString("powerSetting", "640x480");
		String chooseBit = sharedPreferences.getString("bitSetting", "320");
		// Each numeric preference goes through Integer.parseInt without a catch, so a non-numeric
		// stored value throws out of this method; the size string must also contain an "x".
		frameRate = Integer.parseInt(sharedPreferences.getString("fpsSetting", "15"));
		timespace = Integer.parseInt(sharedPreferences.getString("timespace", "35"));
		String chooseCamera = sharedPreferences.getString("cameraChoose", "0");

		// With a headset on a matching build, size and camera are forced to 720x480 and camera 1
		// whatever the stored choice.
		if(Version.buildModelContainsVersion("CH1000") && JsoaGlobalVar.isHeadset) {
			chooseSize = "720x480";
			chooseCamera = "1";
		}
		String rotationStr = sharedPreferences.getString("videoReturnOrientation", "0");
		// The two flags map to softVideoDir as follows: both on gives SEND_RECEIVE, encode only
		// SEND_ONLY, decode only RECEIVE_ONLY, and neither NO.
		if(sharedPreferences.getBoolean("softencode", true)){
			if(sharedPreferences.getBoolean("softdecode", true)){
				softVideoDir = SipVideoDataModel.SEND_RECEIVE;
			}else{
				softVideoDir = SipVideoDataModel.SEND_ONLY;
			}
			if("0".equals(rotationStr)){
				rotation = 0;
			}else{
				rotation = 90;
			}
		}else{
			if(sharedPreferences.getBoolean("softdecode", true)){
				softVideoDir = SipVideoDataModel.RECEIVE_ONLY;
			}else{
				softVideoDir = SipVideoDataModel.NO;
			}
			// With hardware encoding the rotation setting is inverted, so "0" gives 90, except on
			// the builds matched here, where it follows the soft-encode mapping.
			if("0".equals(rotationStr)){
				if(Version.display().contains("CMS_T1") || Version.buildModelContainsVersion("Hisense Z1")){
					rotation = 0;
				}else{	
					rotation = 90;
				}
			}else{
				if(Version.display().contains("CMS_T1") || Version.buildModelContainsVersion("Hisense Z1")){
					rotation = 90;
				}else{
					rotation = 0;
				}
			}
		}
		isSoftEncode = sharedPreferences.getBoolean("softencode", true);
		isSoftDecode = sharedPreferences.getBoolean("softdecode", true);

		bitRate = Integer.parseInt(chooseBit);
		autoAnswer = sharedPreferences.getBoolean("autoOpen", false);
		flashMode = sharedPreferences.getBoolean("flashmode", false);
		String[] measureSize = chooseSize.split("x");

		
		weith = Integer.parseInt(measureSize[0]);
		hight = Integer.parseInt(measureSize[1]);

		cameraId = Integer.parseInt(chooseCamera);
		
		SipAnalysisResolution analysisResolution = SipAnalysisResolution.getInstance();
		// The hardware table (false) is queried with key "camera"+id and "WxH", e.g. "camera1" and
		// "1280x720". Only an explicit "0" for either value falls back to 640x480; a null from a
		// missing camera entry, or "" from a failed lookup, keeps the stored size.
		String sps = analysisResolution.getSPS("camera" + cameraId, weith+"x"+hight, false);
		String pps = analysisResolution.getPPS("camera" + cameraId, weith+"x"+hight, false);
		//当用户将不支持的录制分辨率保存到了配置文件中时，进行判断，选用640x480进行预览
		if("0".equals(sps) || "0".equals(pps)){
			weith = 640;
			hight = 480;
		}
		
		//cameraId为2且不是虚拟摄像头时，使用配置中UVC摄像头支持的宽高
		if(cameraId == 2){
			// This runs after the fallback, so for camera 2 on a non-virtual camera the stored UVC
			// size always wins.
			if(!sharedPreferences.getBoolean("isVirtualCamera", false)){
				weith = Integer.parseInt(sharedPreferences.getString("uvcSupportW", "640"));
				hight = Integer.parseInt(sharedPreferences.getString("uvcSupportH", "480"));
			}
		}
		
	}
	
	/**
	 * 该方法返回摄像机支持的分辨率
	 * @return String resolution
	 */
	public String getCameraSupportResolution(){
		// Reloading sets cameraId, cameraNumber and analysisResolution, which the branches below
		// read.
		getMediaRecorderParameter();//每次使用都得重新获取参数
		String resolution = "";
		String[] cameraResolution = null;
		// Camera 0 always reads "camera0". Any other id reads by camera count: 1 gives camera0, 2
		// gives camera1, and 3 or more gives camera2. A count of 0 leaves the array null and the
		// result "".
		if(cameraId == 0){
			cameraResolution = analysisResolution.saveCameraResolutionToArray("camera0");
		}else if(cameraNumber == 1){
			cameraResolution = analysisResolution.saveCameraResolutionToArray("camera0");
		}else if(cameraNumber == 2){
			cameraResolution = analysisResolution.saveCameraResolutionToArray("camera1");
		}else if(cameraNumber >= 3){
			cameraResolution = analysisResolution.saveCameraResolutionToArray("camera2");
		}
		//只保留摄像机支持的分辨率
		if(cameraResolution != null) {
			List<String> resolutionList = new ArrayList<String>(Arrays.asList("1920x1080","1280x720","800x600","640x480","320x240"));
			for(int i = 0;i < resolutionList.size();i++){
				// The match is a substring test on the joined key list, and the output follows
				// this fixed list's order rather than the table's key order.
				if(!Arrays.toString(cameraResolution).contains(resolutionList.get(i))){
					resolutionList.remove(i);
					i--;
				}
			}
			for(int i = 0;i < resolutionList.size();i++){
				String resolutionArray[] = resolutionList.get(i).split("x");
				for(int j = 0;j < resolutionArray.length;j++){
					if(j % 2 != 0){
						resolution += resolutionArray[j];
					}else{
						//将x转换成*
						resolution += resolutionArray[j] + "*";
					}
				}
				resolution += "\",\"";
			}
			// Each size is written as W*H followed by quote, comma, quote, and trimming two
			// characters leaves a closing quote but no opening one; e.g. 1280x720 and 640x480 give
			// 1280*720","640*480".
			if(!("".equals(resolution))){
				resolution = resolution.substring(0,resolution.length() -2);
			}//剔除最后的逗号和引号
		}
		
		return resolution;
	}
	
	
	public void commitMediaRecorderParameter(Context context){

		// Writes the current size, which may be the 640x480 fallback or the UVC size, together
		// with the bit rate into the file named by PREFS_NAME; commit writes synchronously and its
		// boolean result is ignored.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);					
		SharedPreferences.Editor editor = settings.edit();					
		editor.putString("powerSetting", weith+"x"+hight);
		editor.putString("bitSetting", ""+bitRate);
		editor.commit();
	}
	
	public static SipVideoDataModel getInstance()
	{
		// Created lazily without locking; the constructor loads nothing, so settings keep field
		// defaults until getMediaRecorderParameter is called.
		if(mInstance == null)
		{
			mInstance = new SipVideoDataModel();
		}

		return mInstance;
	}
}
