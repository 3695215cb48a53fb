/*
 * Defines text codes used in video, picture, helmet and device-info messages, the resolution
 * identifiers, and the stage numbers for video replies. Most codes are "$$" followed by six
 * digits. Many are non-final statics and can be reassigned at runtime.
 */
package com.dordetia.domian;

public class VideoConstant {
	public static final String SERVER_REPLY_MANUAL_PICTURE_UPLOAD_SUCCESSFUL = "$$000133";
	public static final String CELENT_SETTING_PARAMETER_SUCCESS_REPLY="$$000125";
	public static final String CELENT_RECEIVE_NO_DATA_SUCCESS_REPLY="$$000127";
	public static final String SERVER_REPLY_MANUAL_PICTURE_UPLOAD_TIME_OUT="$$000129";
	
	public static final String CLIENT_SETTING_PARAMETER="$$000126";
	public static final String CLIENT_NO_TEXT_MESSAGE="$$000128";
	public static final String CLENT_DOWN_PICTURE_TIME_OUT = "$$000132";
	public static final String CLENT_MANUAL_PICTURE_UPLOAD_SUCCESSFUL_MESSAGE = "$$000134";
	
	/**
	 * Resolution identifiers are labels, not a ranking. "4" means 720*480, which is smaller than
	 * "3" at 1280*720, so the values cannot be compared as numbers to pick a larger size.
	 */
	public final static String VIDEO_POWER_320= "1";//标识采用320*240的分辨率
	public final static String VIDEO_POWER_640= "2";//标识采用640*480的分辨率
	public final static String VIDEO_POWER_720= "3";//标识采用1280*720的分辨率
	public final static String VIDEO_POWER_480= "4";//标识采用720*480的分辨率
	/**
	 * The numbered flags 1 to 15 run in two blocks: 1-5 cover codes 000121-000125 and 6-15 cover
	 * 000111-000120. The flag number therefore does not follow the code order.
	 */
	public static String  video_flag1="$$000121";
	public static String  video_flag2="$$000122";
	public static String  video_flag3="$$000123";
	public static String  video_flag4="$$000124";
	public static String  video_flag5="$$000125";
	public static String  video_flag6="$$000111";
	public static String  video_flag7="$$000112";
	public static String  video_flag8="$$000113";
	public static String  video_flag9="$$000114";
	public static String  video_flag10="$$000115";
	public static String  video_flag11="$$000116";
	public static String  video_flag12="$$000117";
	public static String  video_flag13="$$000118";
	public static String  video_flag14="$$000119";
	public static String  video_flag15="$$000120";
	public static String  file_flag1="$$000135";
	public static String  sync_contact="$$000300";
	public static String  SERVER_CANTAKEPICTURE="$$000110";//定义视频调度中，服务器抽拍图片
	
	//安全帽协议
	public static String  video_flag136="$$000136";//安全帽数据显示
	public static String  video_flag140="$$000140";//安全帽数据显示后台协议
	public static String  video_flag137="$$000137";//安全帽通信
	public static String  video_flag138="$$000138";//安全帽通信
	public static String  video_flag139="$$000139";//安全帽PUSHSERVER通信
	public static String  video_flag141="$$000141";//安全帽视频接听成功
	public static String  video_flag142="$$000142";//安全帽通话结束
	public static String  video_flag143="$$000143";//安全帽下发WIFI账户密码
	public static String  video_flag144="$$000144";//安全帽请求下发密码
	
	//添加命令获取sdk信息
	public static String  video_flag_getDevInfos="$$getDevInfos";//请求获取sdk信息
	public static String  video_flag_respDevInfos="$$respDevInfos";//服务器返回的sdk信息
	
	//定义视频哪里，每个阶段成功返回的标志位
	public static final int START_SEND_REPLY = 1;
	public static final int SETTING_SEND_REPLY = 2;
	public static final int NO_DATA_SUCCESS_REPLY = 3;
	
	
	
}
