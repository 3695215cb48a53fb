/*
 * Gathers application-wide constants: intent action names for broadcasts, "$$"-prefixed text
 * markers, preference keys and defaults, state codes, and storage paths. A few plain mutable
 * statics sit among the finals and hold runtime flags and counters. The storage paths are built
 * from the external storage root once, when the class is first initialized.
 */
package com.dordetia.domian;

import android.os.Environment;

public class JsoaConst {
	/**
	 * Unlike the constants around them, these three flags are writable and start false, so their
	 * value depends on whoever last set them.
	 */
	public static boolean IS_REGISTERED_SUCCESS = false;
	public static boolean IS_CONNECTED = false;
	public static boolean IS_FACE_DOADLOAD_SUCCESS=false;

	/**
	 * The call-state codes are not contiguous: 0, 1 and 5, plus -1 for the video-or-audio case.
	 * Code switching on them must not assume a range.
	 */
	public static final int STATE_CAN_MAKE_CALL = 0;// 可以拨打电话
	public static final int STATE_GROUP_CALL = 1;// 群对讲
	public static final int STATE_NETWORK_ERROR = 5;// 网络不可用
	public static final int STATE_VEDIO_OR_AUDIO = -1;

	/**
	 * The interval and release defaults are kept as text, so readers must parse them; the release
	 * value "200" matches the int default of JsoaGlobalVar.GROUP_RELEASE_DELAY.
	 */
	public static final String GPS_LOCAlTION_UPLOAD_TIME_SPACE_KEY = "gpstimespace";
	public static final String GPS_LOCAlTION_UPLOAD_TIME_SPACE_DEFAULT = "5";
	public static final String GROUP_TALK_RELEASE_DEFAULT = "200";
	
	/**
	 * These are numeric port fallbacks, while BackResult keeps its sipPort and orgPort as strings.
	 */
	public static final int DEFAULT_SIP_PORT = 5060;
	public static final int DEFAULT_ORG_PORT = 80;
	public static final String DEFAULT_FPS = "15";

	static public final String SAVEINFO = "com.dordetia.jsoa_preferences";
	//应用内部的广播action
	public static final String ACTION_LOCAL_SYSTEM_UPDATE = "android.intent.action.local_system_update";
	/**
	 * Paired start and stop actions; a receiver tells them apart only by the action string.
	 */
	public static final String ACTION_STRAT_SIPFLOATINDSERVICE = "com.dordetia.jsoa.start_sipfloatindservice";
	public static final String ACTION_STOP_SIPFLOATINDSERVICE = "com.dordetia.jsoa.stop_sipfloatindservice";

	public static final int NOTIFY_PTT_ID = 11;
	// 配置文件更新的时候，另一个app的配置文件同时更新的广播
	public static final String ACTION_APKCONFIG_UPDATE = "com.dordetia.jsoa.apkConfigUpdate";
	public static final String ACTION_APKCONFIG_UPDATE_FTP = "com.dordetia.jsoa.apkConfigUpdate_ftp";

	public static final String preference_versionInfo = "newVersionName";

	public static final String ACTION_HIDE_DISCOVERY_CIRCLE = "com.dordetia.hideDiscoveryCircle";
	public static final String ACTION_SHOW_DISCOVERY_CIRCLE = "com.dordetia.showDiscoveryCircle";

	public static final String ACTION_MUSIC_PLAY = "com.dordetia.jsoa.music_play";

	public static final String ACTION_SHOW_MISSCALL = "com.dordetia.showMissCall";
	public static final String ACTION_HIDE_MISSCALL = "com.dordetia.hideMissCall";

	// mtf钳台配置所有key键配置
	public static final String PTT_KEY_UP_INTENT = "com.zdzt.PTTKEY_UP";
	public static final String PTT_KEY_DOWN_INTENT = "com.zdzt.PTTKEY_DOWN";
	public static final String VOLUME_LONG_ADD = "com.zdzt.VOLUME_LONG_ADD";
	public static final String VOLUME_LONG_RED = "com.zdzt.VOLUME_LONG_RED";

	public static final String ONE_KEY_AUDIO = "com.zdzt.ONE_KEY_AUDIO";
	public static final String ONE_KEY_VIDEO = "com.zdzt.ONE_KEY_VIDEO";

	
	/**
	 * Runtime counters that start at zero; nothing here resets them, so any reset must come from
	 * the code that changes them.
	 */
	public static int pingServerTotal = 0;
	public static int registered_Fail_Total = 0;

	//应用程序当前版本号
	public static String termVersionName = "";
	// 客户服务端后台APK配置版本号
	public static String apkConfigVersionName = ""; 
	
	public static final String ACTION_TERMINAL_CONFIG_UPDATE = "com.dordetia.jsoa.terminalConfigUpdate";//终端配置更新的时候发送的广播
	public static final String ACTION_UPLOAD_PICTURE = "com.dordetia.jsoa.uploadPicture";// 上传图片的广播
	public static final String ACTION_UPLOAD_VIDEO = "com.dordetia.jsoa.uploadVideo";// 上传视频的广播
	public static final String ACTION_TERMINAL_CONFIG_UPDATE_STANDBY_SERVER = "com.dordetia.jsoa.terminalConfigUpdate_standbyServer";// 终端配置更新的时候发送的广播
	public static final String ACTION_FACE_CONFIG_UPDATE="com.dordetia.jsoa.faceConfigUpdate";//区域位置更新后发送的广播
	public static final String ACTION_SYSTEM_UPDATE = "com.dordetia.jsoa.systemUpdate";
	public static final String ACTION_SUBMIT_IMEI="com.dordetia.jsoa.submitImei";//imei改变提交信息
	public static final String ACTION_GET_BEACON_MESSAGE="com.dordetia.jsoa.getBeaconMessage";//iBeacon默认信息更新配置
	public static final String ACTION_GET_USER_INFO="com.dordetia.jsoa.getUserInfo";//获取用户信息
	public static final String ACTION_GET_BUSINESS_SERVER_IP_PORT="com.dordetia.jsoa.businessServer_ip_port";
	public static final String ACTION_GET_SAFEPREACH_LIST="com.dordetia.jsoa.getSafePreachList";//获取普安节目单信息
	public static final String ACTION_BROADCAST_FACE_STATUS = "com.dordetia.broadcast.face_status";// 获取人脸识别认证状态的广播
	public static final String ACTION_ALL_DESTROY="com.dordetia.allDestroy";
	public static final String ACTION_HF_KEYCODE = "android.intent.action.ACTION_HF_KEYCODE";//全局按键监听广播动作
	/**
	 * Values starting with "$$", here and below, are text markers and form a separate set from the
	 * dotted intent action names.
	 */
	public static final String UPDATE_TERMCONFIG_FLAG = "$$updateTermConfig";// 终端配置更新的时候发送的广播
	
	public static final String CLEAR_APP_DATA = "$$clearAppData";//清楚APP数据
	
	public static final String SEND_IBEACON_FLAG = "$$sendIBeacon";  //向服务器同步手机自身的IBeacon值
	public static final String ACTION_CLOSE_RECORD_VIDEO="com.dordetia.jsoa.CloseRecordVideo";//关闭录像并上传

	//定位仪盘点定位模式
	public static final String gps_switch_flag="$$001000";
	//向服务器发送一个地图模式
	public static final String destination_on_gis_flag="$$000052";
	//向服务器发送去掉地图模式
	public static final String destination_on_gis_remove_flag="$$000057";
	//向租赁器发送gps校准
	public static final String BD_GPS_CALIBRATION="$$gpsJZ";
	//去除网络异常重新登陆后摄像头不停的震动所添加的标识
	public static String NETWORK_ERROR_CLOSE_VIDEO_NUMBER = "";
	//SD卡好文件夹
	public static final String DEFAULT_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * SDCARD is writable, but the paths below copy its value once during class initialization.
	 * Assigning SDCARD later leaves DOWNLOAD_FILE_PATH, CMA_LOCAL_FILES and the rest unchanged
	 * unless each is reassigned too.
	 */
	public static String SDCARD = DEFAULT_SDCARD;
	/**
	 * For example, with SDCARD "/storage/emulated/0" this is "/storage/emulated/0/dordetia_files",
	 * and the audio path is that plus "/mp3".
	 */
	public static String DOWNLOAD_FILE_PATH = SDCARD + "/dordetia_files";// 默认文件下载路径
	public static String DOWNLOAD_AUDIO_PATH = DOWNLOAD_FILE_PATH + "/mp3";// 默认音乐保存路径
	public static String DOWNLOAD_MOVIES_PATH = DOWNLOAD_FILE_PATH + "/movies";// 默认视频保存路径
	/**
	 * Relative form of the movies path: with the default SDCARD, SDCARD plus this string equals
	 * DOWNLOAD_MOVIES_PATH. It does not follow later changes to DOWNLOAD_FILE_PATH.
	 */
	public static String DOWNLOAD_MOVIES_CHILD_PATH = "/dordetia_files/movies";//默认视频目录下的目录名称
	
	// 本地文件目录
	public static String CMA_LOCAL_FILES = SDCARD + "/cma_local_files";
	/**
	 * Log folder nested under CMA_LOCAL_FILES, for example
	 * "/storage/emulated/0/cma_local_files/log" for that storage root.
	 */
	public static String CMA_LOCAL_LOG = CMA_LOCAL_FILES + "/log";
	
	public static final String DISPATCH_DELIVER = "$$dispatchDeliver";                 //调度下发指令
	public static final String TASK_DELIVER="$$taskDeliver";                          //任务下发指令
	public static final String ACTION_SIP_CONFIG="com.zdzt.SIPCONFIG";             //对方发送的SIP配置信息
	public static final String ACTOPN_ONVIF_CONFIG="com.zdzt.onvif_config_action";
	public static final String EXIT_APP_FLAG="$$exitApp";                      //退出应用程序
	public static final String DESTINATION_ALL_GROUPNO="000000";                      //默认所有组
	/**
	 * Dotted key string for selected media; it is split across two lines but is still a single
	 * compile-time constant.
	 */
	public static final String EXTRA_SELECTED_MEDIA =
			"com.dordetia.jsoa.selected_media";
}
