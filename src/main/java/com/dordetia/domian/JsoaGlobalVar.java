/*
 * Keeps mutable process-wide state shared across screens and services: login and offline flags,
 * push-to-talk key state, current and preferred groups, audio and video call toggles, result and
 * state codes, and server data such as safety-program and beacon lists. Fields are read and
 * written directly with no locking. Only the two Bluetooth status strings are volatile, so the
 * other fields have no guarantee that a write on one thread is seen on another.
 */
package com.dordetia.domian;

import com.dordetia.entity.STBeaconDefaultBean;
import com.dordetia.entity.STBeaconMessageBean;
import com.dordetia.entity.SafePreachBean;
import com.dordetia.jsoa.activity.singledialer.OnCallLogChangeListener;
import com.dordetia.jsoa.bluetooth.IBeaconData;

import java.util.List;

public class JsoaGlobalVar {
	// 编辑状态下是否支持离线模式
	static public boolean isOfflineSupported = false;
	// 是否已经登录
	static public boolean hasLogin = false;

	/**
	 * These flags all start false and no method here clears them, so each writer must restore
	 * them.
	 */
	static public boolean keyDownFlag = false;
	static public boolean pushDownFlag = false;
	static public boolean pttKeyCanceled = false;
	static public boolean isOffLineMode = false;

	// pttsound路径
	static public String hardPath = "";
	static public String softPath = "";
	// 当前群组ID
	static public String currentGroup = "";
	static public String dynamicGroups = "";
	public static String outPreferGroup = "";

	/**
	 * Null until some caller registers a listener, so users must check for null before invoking
	 * it.
	 */
	static public OnCallLogChangeListener onCallLogChangeListener = null;
	// 保持声音文件路径，保持状态时需要播放
	static public String holdSoundFile = null;

	// 优先接听群
	static public boolean groupCallPrefer = false;

	static public boolean vibrateRinger = false;

	// 进入后台的时候通知栏显示，进入前台通知栏消失，所以该变量用于记录进入后台话机是否显示，即不管进入多少次前后台
	// 只要最后一次显示了，则退出的时候通知栏就不会消失
	public static boolean bringToForeground = true;

	public static boolean talkingRightTone = true;

	static public boolean isOpenSpeakerForAudio = false;
	static public boolean isOpenMuteForAudio = false;
	static public boolean isVideoMonitor = false;
	static public boolean isVideoDispatch = false;
	static public boolean isVideoRecording = false;
	static public boolean isShareCall = false;
	static public String versionName = "";
	static public boolean bChangeUserRegister = false;

	// 修改密码注销与系统注销区别
	public static boolean exitSet = false;

	/**
	 * Local-contacts result codes run from 21 to 24, apart from the info-state codes 0 to 4 below,
	 * so the two sets do not collide in one switch.
	 */
	public static final int LOCAL_CONTACTS_ERROR = 23;
	public static final int LOCAL_CONTACTS_FIND = 21;
	public static final int LOCAL_CONTACTS_NETWORK_ERROR = 24;
	public static final int LOCAL_CONTACTS_SUCCESS = 22;

	public static final int INFO_STATE_APPLY = 1;
	public static final int INFO_STATE_APPLY_GROUP = 3;
	public static final int INFO_STATE_APPLY_REJECT = 4;
	public static final int INFO_STATE_APPLY_SUCCESS = 2;
	public static final int INFO_STATE_CANCEL = 0;
	//群释放请求发出至收到挂断命令的时间,释放通话后，群呼叫状态没变
	public static  int GROUP_RELEASE_DELAY = 200;
	
	//网络硬件增强
	public static boolean AUDIO_AEC_ENABLED = false;
	/**
	 * The echo-cancellation delay defaults to 200, the same figure as GROUP_RELEASE_DELAY; both
	 * are plain ints that can be changed at runtime.
	 */
	public static int AUDIO_AEC_DELAY = 200;
	public static boolean AUDIO_GAIN_ENABLED = false;
	/**
	 * Gain levels are kept as text, defaulting to "-1".
	 */
	public static String AUDIO_MIC_GAIN_LEVEL = "-1";
	public static String AUDIO_PLAY_GAIN_LEVEL = "-1";
	//开机标识位，记录是否为开机启动APP
	public static boolean isBootCompleted=false;
	//安全教育节目单信息（数据来源于服务器）
	public static List<SafePreachBean> safePreachList;
	//服务器重启标志位
	public static int restartState=0;
	//网络不可达的电话号码
	public static boolean network_error=false;//网络异常，断开
	public static boolean network_unreachable=false;//网络不可达，重连
	public static String NETWORK_UNREACHABLE_NUMBER="";
	/**
	 * Boxed Boolean: if it is ever set to null, reading it as a boolean throws
	 * NullPointerException.
	 */
	public static Boolean ifHomeKey=false;
	public static int carbonMonoxide=0;
	//检测是否是手机模式
	public static boolean isLibraryProject=false;
	public static boolean isUVCActivity=false;
	public static boolean isCameraRelealse=false;
	public static int pttSetting=0;

	//是否连接外接设备耳机
	public static boolean isHeadset=false;
	//将服务器传过来的是否更新过得值保存
	public static boolean isUpdateBeaconCompleted=false;
	//将默认值与服务器传过来的值进行大小比较之后得到的值保存
	public static List<STBeaconMessageBean> stBeaconMessageBeanList=null;
	//保存默认值
	public static List<STBeaconDefaultBean> stBeaconDefaultBeanList=null;
     /**
      * Null until assigned, like the two beacon lists above, so readers must allow for null.
      */
     public static IBeaconData.DataBean maxIBeaconData=null;

     //心率的值的jsonarray字符串
	public static String heartrateJson = null;
	//是否正在进行安全教育对话
	public static boolean isSafePreachSpeak=false;
	//连接的A02类监测仪蓝牙地址
	public static volatile String BluetoothGGAStatus=null;
	public static volatile String BluetoothGGBStatus=null;
 
}
