/*
 * Static helpers for a SIP client on Android. They switch the speaker, microphone mute and ring
 * through the SIP phone singleton and AudioManager, and build group numbers from a comma-separated
 * preference. They also map file extensions to type strings, trim text to a byte budget, hash
 * strings, resolve file paths and storage volumes, and start package services by action. Shared
 * static state links several helpers: isNetWorkConnected reads ifLogin together with flags held in
 * JsoaGlobalVar and JsoaConst, and resetSDCardPath rewrites JsoaConst path fields that other code
 * reads later. Every service starter goes through getExplicitIntent, so a service is started only
 * when exactly one service answers its action.
 */
package com.dordetia.utils;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.provider.MediaStore.MediaColumns;

import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.unicode.UnicodeUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

/**
 * 常用工具类
 *
 */
public class CommonUtil {
	 /**
	  * Login flag read by isNetWorkConnected; while it is false that method reports no connection
	  * whatever the other flags say.
	  */
	 public static boolean ifLogin = false;
	 private static int currVolume;
     public static boolean IfOpenLoud = false; //是否打开免提
     public static boolean IfCloseVoice = false; //是否设置免打扰
     public static final String TYPE_PICTURE = "picture";
	 public static final String TYPE_TEXT = "text";
	 public static final String TYPE_TEXT_NP = "text/np";
	 public static final String TYPE_THUMBNAIL = "thumbnail";
	 public static final String TYPE_VIDEO = "video";
	 public static final String TYPE_AUDIO = "audio";
	 public static final String TYPE_FILE = "file";
	 public static final String TYPE_SAFETY = "safety";
	 public static final String TYPE_DRAFT = "draft";	
     
 	/**
     * 
     * 视频、语言表达
     */
    public static final String TAKE_VIDEO_CALL = "takeVideoCall";
    public static final String TAKE_AUDIO_CALL = "takeAudioCall";
 	
	public static boolean ifOpenPttLoud = true; // 是否在集群通话过程中要打开喇叭
	
	/**
	 * 判断设备上是否存在可以处理当前intent的接收器，如果存在，返回true。
	 * @param action
	 * @return
	 */
	 public static boolean isIntentAvailable(Context context, String action) {
         // Only activities that accept the default category are counted, because of
         // MATCH_DEFAULT_ONLY; services and receivers are not queried, and an empty list gives
         // false.
         final PackageManager packageManager = context.getPackageManager();
         final Intent intent = new Intent(action);
         List<ResolveInfo> resolveInfo =
             packageManager.queryIntentActivities(intent,
                 PackageManager.MATCH_DEFAULT_ONLY);
         return resolveInfo.size() > 0;
     }
	 
	 /**
	  * 打开扬声器
	  * @param context
	  */
	 public static void OpenSpeaker(Context context){
		 // Speaker routing goes only to the SIP phone implementation held by the CmaSipPhoneHelper
		 // singleton; AudioManager is not touched here, unlike in CloseVoice.
		 CmaSipPhoneHelper.getInstance().getSipPhoneImpl().setSpeakerMode(true);
	 }
	 
	 /**
	  * 关闭扬声器
	  * @param context
	  */
	 public static void CloseSpeaker(Context context){
		 CmaSipPhoneHelper.getInstance().getSipPhoneImpl().setSpeakerMode(false);
	 }
	 
	 /**
	  * 关闭麦克风
	  * @param context
	  */
	 public static void CloseVoice(Context context){
		 // Mutes at two levels, the SIP stack's own mute and the system microphone, so OpenVoice
		 // must undo both.
		 CmaSipPhoneHelper.getInstance().getSipPhoneImpl().setMute(true);
		 AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		 audioManager.setMicrophoneMute(true);
	 }
	 
	 /**
	  * 打开麦克风
	  * @param context
	  */
	 public static void OpenVoice(Context context){
		 // Reverses both mutes set by CloseVoice, in the same order.
		 CmaSipPhoneHelper.getInstance().getSipPhoneImpl().setMute(false);
		 AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		 audioManager.setMicrophoneMute(false);
	 }
	 
     /**
      * 关闭声音
      * @param context
      */
     public static void clearRing(Context context) {
         AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
         // Only the ring stream is muted; the call and media streams keep their state.
         audioManager.setStreamMute(AudioManager.STREAM_RING, true);
     }
     
     /**
      * 打开声音
      * @param context
      */
     public static void openRing(Context context) {
         AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
         audioManager.setStreamMute(AudioManager.STREAM_RING, false);
     }

     /**
      * 设置通话音量
      * @param context
      */
	public static void setVoiceToZero(Context context, int volume) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		if(audioManager!=null){
				// Sets the voice-call stream to the given volume, which need not be zero; flags 0
				// means no volume UI and no sound.
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
		}
	}
	
	/**
	 * 创建新组呼，检测重复使用
	 * @param sp
	 * @return
	 */
	public static String create_group_head(SharedPreferences sp) {
		String create_group_num = "";
		if (!sp.getString("create_gouop_num_config", "").equals("")) {
			// The preference must split into exactly four parts: three "min-max" ranges and a
			// trailing name head. Draws of 5, 17 and 3 from "1-9,10-20,3-3,abc" give "5173,abc";
			// the digits are joined without padding, so the length varies. split drops trailing
			// empty strings, so "1-2,3-4,5-6," counts as three parts and yields "". A range
			// without "-" throws ArrayIndexOutOfBoundsException, and a non-numeric bound throws
			// NumberFormatException.
			if (sp.getString("create_gouop_num_config", "").split(",").length == 4) {
				String config = sp.getString("create_gouop_num_config", "");
				String[] config_arr = config.split(",");
				String group_num = "";
				int group_num_1 = StringUtil.getRandNum(Integer.parseInt(config_arr[0].split("-")[0]),
						Integer.parseInt(config_arr[0].split("-")[1]));
				group_num += group_num_1;
				int group_num_2 = StringUtil.getRandNum(Integer.parseInt(config_arr[1].split("-")[0]),
						Integer.parseInt(config_arr[1].split("-")[1]));
				group_num += group_num_2;
				int group_num_3 = StringUtil.getRandNum(Integer.parseInt(config_arr[2].split("-")[0]),
						Integer.parseInt(config_arr[2].split("-")[1]));
				group_num += group_num_3;
				group_num += ",";
				group_num += config_arr[3];
				create_group_num = group_num;
			}
		}
		return create_group_num;
	}
	
	/**
	 * 获取组名称头部
	 * @param sp
	 * @return
	 */
	public static String get_group_name_head(SharedPreferences sp) {
		String temp = "";
		if (!sp.getString("create_gouop_num_config", "").equals("")) {
			// With four parts the fourth part is the head. Any other count returns the whole
			// preference string unchanged, and an unset or empty preference gives "".
			if (sp.getString("create_gouop_num_config", "").split(",").length == 4) {
				String config = sp.getString("create_gouop_num_config", "");
				String[] config_arr = config.split(",");
				temp = config_arr[3];
			}else{
				temp = sp.getString("create_gouop_num_config", "");
			}
		}
		return temp;
	}

	/**
	 * 修改新建组呼配置文件
	 * @param group_num
	 */
	public static String update_group_head(SharedPreferences sp,String group_num) {
		String config = "";
		// contains("") is true for every string, so with an empty preference any non-null
		// group_num passes. create_group_head then returns "", and the result is just
		// GroupCall.getGroupNum(group_num). Otherwise the new "digits,head" prefix comes before
		// that number.
		if (group_num != null && group_num.contains(get_group_name_head(sp))) {
			config = create_group_head(sp) + GroupCall.getGroupNum(group_num);
		}
		return config;
	}
	
	/**
	 * 读取资源图片
	 * @param context
	 * @param drawableId 资源id
	 * @return res bitmap
	 */
	public static Bitmap readBitMap(Context context, int drawableId) {
		// Decodes the raw resource at full size in ARGB_8888, which takes 4 bytes per pixel;
		// decodeStream returns null when the data cannot be decoded.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		opt.inJustDecodeBounds = false;// 解码完整图片，而不只是尺寸
		// openRawResource throws Resources.NotFoundException for an id that does not exist.
		InputStream is = context.getResources().openRawResource(drawableId);
		return BitmapFactory.decodeStream(is, null, opt);
	}
	
	/**
	 * 获取多媒体类型的格式
	 * @param url
	 * @return
	 */
	public static String getMIMEType(String url) {
		String type = "*";
		String ext = "";
		// The extension is everything after the last dot, lower-cased; a null url throws
		// NullPointerException.
		if (url.contains(".")){
			ext = url.substring(url.lastIndexOf(".") + 1, url.length()).toLowerCase();
		}
		else{
			ext = "";
		}
		// The order of the checks matters: "rm" is listed under both audio and video, and because
		// audio is tested first it maps to audio.
		if(ext.equals("cd")||ext.equals("ogg")||ext.equals("mp3")||ext.equals("wma")||ext.equals("wav")
				||ext.equals("mp3pro")||ext.equals("rm")||ext.equals("real")||ext.equals("ape")
				||ext.equals("module")||ext.equals("midi")||ext.equals("vqf")||ext.equals("m4a")
				||ext.equals("amr")){
			type = "audio";
		}else if(ext.equals("avi")||ext.equals("wmv")||ext.equals("mpeg")||ext.equals("mp4")
				||ext.equals("mov")||ext.equals("mkv")||ext.equals("flv")||ext.equals("f4v")
				||ext.equals("m4v")||ext.equals("rmvb")||ext.equals("rm")||ext.equals("3gp")
				||ext.equals("ts")||ext.equals("mts")||ext.equals("vob")|| ext.equals("mp4")){
			type = "video";
		}else if(ext.equals("jpg")||ext.equals("gif")||ext.equals("png")||ext.equals("jpeg")
				||ext.equals("bmp")){
			type = "picture";
		}else if(ext.equals("doc")||ext.equals("docx")||ext.equals("docm")||ext.equals("dotx")
				||ext.equals("dotm")||ext.equals("wps")) {
			type = "application/msword";
		}else if(ext.equals("xls")||ext.equals("xlsx")||ext.equals("xlsm")||ext.equals("xltx")
				||ext.equals("xltm")||ext.equals("xlsb")||ext.equals("xlam")) {
			type = "application/vnd.ms-excel";
		}else if(ext.equals("ppt")||ext.equals("pptx")||ext.equals("pptm")||ext.equals("ppsx")
				||ext.equals("potx")||ext.equals("potm")||ext.equals("ppam")) {
			type = "application/vnd.ms-powerpoint"; 
		}else if(ext.equals("html")) {
			type = "text/html";
		}else if(ext.equals("pdf")) {
			type = "application/pdf";
		}else if(ext.equals("chm")) {
			type = "application/x-chm";
		}else if(ext.equals("txt")) {
			type = "text/plain";
		}else if(ext.equals("apk")) {
			type = "apk";
		}
		else{
			type = "*";
		}
		type += "/*";
		return type;
	 }
	
	/**
	 * Converts full-width characters to half-width, then cuts the text so its encoded bytes fit
	 * maxbytes, dropping a trailing character that the cut split. A result of 60 or more bytes
	 * gets "..." appended, and UnicodeUtil.normalizeEscapes runs last. Null comes back for null
	 * input, for text longer than a maxbytes of zero or less, and for a cut that keeps no whole
	 * character.
	 */
	public static String cutByteByUtf8(String userInput,int maxbytes) {
	    int utfByteCount = 0;
	    String utfStr = null;
	    String result = null;
	    userInput = UnicodeUtil.fullWidthToHalfWidth(userInput);
	    if (userInput != null) {
	        utfStr = userInput;
	        result = utfStr;
	        // getBytes uses the platform default charset, which is UTF-8 on Android, so each CJK
	        // character counts three bytes.
	        utfByteCount = utfStr.getBytes().length;
	        if (utfByteCount > maxbytes) {
	            if (maxbytes > 0) {
	                // Decoding a partial multi-byte sequence turns the broken tail into
	                // replacement text. The last decoded char then differs from the source char at
	                // that index and is dropped. ASCII text such as "abcdef" with maxbytes 4 gives
	                // "abcd", whose last char matches, so it is kept.
	                result = new String(utfStr.getBytes(), 0, maxbytes);
	                int rlength = result.length();
	                char rchar = result.charAt(rlength - 1);
	                char schar = utfStr.charAt(rlength - 1);
	                // 截断处落在多字节字符中间时去掉最后一个字符
	                if (schar != rchar) {
	                    if (rlength < 2)
	                        result = null;
	                    else
	                        result = result.substring(0, rlength - 1);
	                }
	            }
	            else
	                result = null;
	        }
	    }
	    // Null returns here, before the ellipsis and escape steps.
	    if (result == null)
	        return result;
	    utfByteCount = result.getBytes().length;
	    // The ellipsis is added whenever the kept text reaches 60 bytes, even if nothing was cut,
	    // and its three bytes are not counted against maxbytes.
	    if (utfByteCount >= 60)
	        result = result + "...";
	    result = UnicodeUtil.normalizeEscapes(result);
		return result;
	}
	
	/**
	 * 获取系统设置的字体大小
	 * @return
	 */
	public static float getFontSize() {
		Configuration config = new Configuration();
		try {
			// Reads the global configuration through ActivityManagerNative.getDefault() by
			// reflection. If any step throws, the warning is logged and the fontScale of the
			// untouched Configuration is returned.
			Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
			Object am = activityManagerNative.getMethod("getDefault").invoke(activityManagerNative);
			config.updateFrom((Configuration) am.getClass().getMethod("getConfiguration").invoke(am));
		} catch (Exception e) {
			DordetiaLog.w("FontSize", "Unable to retrieve font size");
			e.printStackTrace();
		}
		DordetiaLog.w("FontSize", "getFontSize(), Font size is " + config.fontScale);
		return config.fontScale;
	}
	
	public static String sha1(String s) throws NoSuchAlgorithmException {  
        // Hashes the string's default-charset bytes with SHA-1; if the provider lacks the
        // algorithm, NoSuchAlgorithmException reaches the caller.
        MessageDigest digest = MessageDigest.getInstance("SHA1");  
        digest.update(s.getBytes());  
        StringBuffer buf = new StringBuffer();  
        byte[] b = digest.digest();  
        for(int j = 0; j < b.length; j ++){  
            int i = (int)b[j]; 
            // Java bytes are signed, so -1 is shifted to 255 and printed as "ff".
            if(i < 0){  
                i += 256;
            }   
            // Values below 16 get a leading zero, so 10 becomes "0a"; every byte of the 20-byte
            // digest gives two digits, for 40 characters in all.
            if (i < 16) {
                buf.append("0");  
            }
            buf.append(Integer.toHexString(i));  
        }  
  
        return buf.toString();
    }  
	
	/**
	 * 根据通话号码匹配通话名称
	 * @param num
	 * @return
	 */
	public static String getNameByGroupNum(String num){
		boolean ifFind = false;
		String name = "";
		// The fixed number is answered by name before the group list is scanned.
		if("7878".equals(num)){ //系统消息 组呼号码
			return "系统消息";
		}else{
			for(String group_name : CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getGroup()){
				// Matching uses endsWith, so a short num such as "12" picks the first group in
				// list order whose number ends in 12. No match returns null, not "".
				if(GroupCall.getGroupNum(group_name).endsWith(num)){
					ifFind = true;
					name = GroupCall.getGroupName(group_name);
					break;
				}
			}
			if(ifFind)
				return name;
			else
				return null;
		}
	}
	
	/**
	 * 将bitmap存储为jpeg格式
	 * @param curBitmap 当前要保存的图片
	 * @param name 要保存的名称
	 * @return 返回jpg路径
	 */
	public static String saveJPEGbyBitmap(Bitmap curBitmap,String  name){
		FileOutputStream fout = null ;
		// The last extension is replaced by ".jpg", so "/a/b.png" becomes "/a/b.jpg". A name with
		// no dot makes lastIndexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException.
		name = name.substring(0, name.lastIndexOf("."))+ ".jpg";
		File file = new File(name);
		try {
			fout = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		}
				// 将图像写入到文件中
				boolean flag = curBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
				 try {
					fout.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				 try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				 // Flush and close run whatever compress returned. The path is returned only when
				 // compress reported success; otherwise the result is "", the same as when the
				 // file cannot be opened.
				 if(flag)
					 return name;
			 	else
					 return "";
			 }

	    /** 
	   * 根据内容Uri获取文件路径
	   * @param selectedVideoUri 
	   * @param contentResolver 
	   * @return string 
	   */
	 public static String getFilePathFromContentUri(Uri selectedVideoUri,ContentResolver contentResolver) { 
	  String filePath; 
	  String[] filePathColumn = { MediaColumns.DATA};
	  
	  // Only the MediaColumns.DATA column of the first row is read. A null cursor or an empty
	  // result gives "", while a null stored value is returned as null.
	  Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null);
	  
	  if(cursor!=null){
		  if(cursor.moveToFirst()){
			  int columnIndex = cursor.getColumnIndex(filePathColumn[0]); 
			  filePath = cursor.getString(columnIndex); 
		  }else{
			  filePath = "";
		  }
		  // The cursor is closed on both the found and the empty path; the null-cursor branch has
		  // nothing to close.
		  cursor.close(); 
	  }else{
		  filePath = "";
	  }
	  
	  return filePath; 
	 } 
	 
	 /**
	  * 验证当前网络是否连接
	  * ifLogin : 已登陆
	  * 网络异常、注册失败或服务器ping失败时视为断开
	  * @return
	  */
	public static boolean isNetWorkConnected() {
		boolean ifConnected = true;
		// No network is probed. The result is true only when logged in with the network-error flag
		// clear and both the registration-failure and server-ping counters at zero or below.
		if(!ifLogin) {
			ifConnected = false;
		} else {
			if(JsoaGlobalVar.network_error||JsoaConst.registered_Fail_Total>0
					||JsoaConst.pingServerTotal>0) {
				ifConnected = false;
			} else {
				ifConnected = true;
			}
		}
		return ifConnected;
	}
	
	 /**
	  * IP地址规则验证
	  * @param IP
	  * @return
	  */
	 public static boolean isIPAddress(String IP) {
			Pattern serverPattern = Pattern.compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\."
					+ "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\."
					+ "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\."
					+ "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");
			boolean ifIP = serverPattern.matcher(IP).matches();
			
			return ifIP;
		}
	 
	 /**
	  * 获取sd卡card所在目录
	  * @param mContext
	  * @return
	  */
	 @TargetApi(Build.VERSION_CODES.M)
	public static String getTFCardPath(Context mContext){
		// Reaches the hidden StorageManager.getVolumes and VolumeInfo methods by reflection. A
		// missing class or method, or a changed signature, ends in a printed stack trace and "".
		final StorageManager manager=mContext.getSystemService(StorageManager.class);
		Class<?> clazz = null;
		try {
			clazz = Class.forName("android.os.storage.VolumeInfo");
			Method    method1 = manager.getClass().getMethod("getVolumes");
			Method    method2 = clazz.getMethod("getType");
			Method    method3 = clazz.getMethod("isMountedReadable");
			Method    method4 = clazz.getMethod("getPath");

			List<Object> mVolumeInfo = (List<Object>) method1.invoke(manager);

			for(int i=0;i<mVolumeInfo.size();i++){
				// The first volume whose getType returns 0, that is mounted readable and that has
				// a non-null path wins; later volumes are not checked.
				if((int)method2.invoke(mVolumeInfo.get(i)) == 0){
//判定是否已经挂载
					if((boolean) method3.invoke(mVolumeInfo.get(i))){
						File f = (File) method4.invoke(mVolumeInfo.get(i));
						if (f != null){
                            return f.getAbsolutePath();
                        }
					}
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取临复调度台、群组组织号码
	 * @return
	 */
	public static String getOrgStructSipNum() {
		Map<String, OrgElement> orgMap = CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getMapOrgStruct();
		String orgNum = null;
		// A null or empty map, or no entry of sip type 2, 21, 22 or 23, gives null.
		if(orgMap!=null && orgMap.size()>0) {
			for(Entry<String, OrgElement> entry: orgMap.entrySet()) {
				OrgElement orgElement = entry.getValue();
				// The first match in the map's iteration order wins, so with several matching
				// entries the choice depends on the map implementation.
				if(orgElement.getSipType() == 2 || orgElement.getSipType() == 21||
						orgElement.getSipType() == 22 || orgElement.getSipType() == 23) {
					orgNum = orgElement.getSipNum();
					break;
				}
			}
		}
		return orgNum;
	}
	
	/**
	 * The order matters: each path builds on the one set before it. "/storage/x" gives
	 * "/storage/x/dordetia_files/mp3" and "/storage/x/cma_local_files/log".
	 */
	public static void resetSDCardPath(String path) {
		// These are plain static writes with no separator handling, so "/storage/x/" gives
		// "/storage/x//dordetia_files". Code such as CrashHandler, which reads CMA_LOCAL_LOG on
		// each call, sees the new path on its next read.
		JsoaConst.SDCARD = path;
		JsoaConst.DOWNLOAD_FILE_PATH = JsoaConst.SDCARD+"/dordetia_files";
		JsoaConst.DOWNLOAD_AUDIO_PATH = JsoaConst.DOWNLOAD_FILE_PATH+"/mp3";
		JsoaConst.DOWNLOAD_MOVIES_PATH = JsoaConst.DOWNLOAD_FILE_PATH+"/movies";
		JsoaConst.CMA_LOCAL_FILES = JsoaConst.SDCARD+"/cma_local_files";
		JsoaConst.CMA_LOCAL_LOG = JsoaConst.CMA_LOCAL_FILES+"/log";
	}
	
	
	/**
	 * 获取显式的Intent
	 * @param context
	 * @param implictIntent
	 * @return
	 */
	public static Intent getExplicitIntent(Context context, Intent implictIntent) {
		//根据intent信息，从系统中获取符合条件的Service列表
		PackageManager pm = context.getPackageManager();
		// Flags 0 returns every service whose filter matches the action, so more than one
		// installed match also gives null.
		List<ResolveInfo> resolveInfoList = pm.queryIntentServices(implictIntent, 0);
				
		//确保全部有且只有一个Service匹配符合这个Intent的要求
		if (resolveInfoList == null || resolveInfoList.size()!=1) {
			return null;
		}
				
		//获取这个唯一的Service
		ResolveInfo serviceInfo = resolveInfoList.get(0);
				
		//获取Service所在的Apk包的包名
		String packageName = serviceInfo.serviceInfo.packageName;
		
		//获取Service所在的完整类名
		String className = serviceInfo.serviceInfo.name;
		//构造显式的Intent
		ComponentName component = new ComponentName(packageName, className);
		// The copy keeps the action, extras and other fields of the implicit intent and only adds
		// the component.
		Intent explicitIntent = new Intent(implictIntent);
				
		//为隐式Intent设置具体的ComponentName
		explicitIntent.setComponent(component);		
		
		return explicitIntent;
	}
	
	public static void startSystemUpdateService(Context context, String mode) {
		// Same pattern for every starter: resolve the action to a single service, copy the result,
		// put extras on the copy, then call startService. Nothing happens when no single service
		// matches.
		String action = "com.dordetia.jsoa.systemUpdate";
		Intent implictIntent = new Intent(action);
		Intent intent = getExplicitIntent(context, implictIntent);
		if(intent!=null) {
			intent = new Intent(intent);
			intent.putExtra("mode", mode);
			context.startService(intent);
		}
	}
	
	public static void startApkConfigUpdateService(Context context) {
		String action = "com.dordetia.jsoa.apkConfigUpdate";
		Intent implictIntent = new Intent(action);
		Intent intent = getExplicitIntent(context, implictIntent);
		if(intent!=null) {
			intent = new Intent(intent);
			context.startService(intent);
		}
	}

	public static void startApkConfigUpdateFTPService(Context context) {
		// Delegates with empty server and port, so the extras are present but empty.
		startApkConfigUpdateFTPService(context, "", "");
	}
	
	public static void startApkConfigUpdateFTPService(Context context,String server ,String ftpPort) {
		// Same flow as the APK config starter, with the server and ftpPort extras added.
		String action = "com.dordetia.jsoa.apkConfigUpdate_ftp";
		Intent implictIntent = new Intent(action);
		Intent intent = getExplicitIntent(context, implictIntent);
		if(intent!=null) {
			intent = new Intent(intent);
			intent.putExtra("server", server);
			intent.putExtra("ftpPort", ftpPort);
			context.startService(intent);
		}
	}
	
	public static void startTerminalConfigUpdateService(Context context) {
		// Starts the matching service with no extras.
		String action = "com.dordetia.jsoa.terminalConfigUpdate";
		Intent implictIntent = new Intent(action);
		Intent intent = getExplicitIntent(context, implictIntent);
		if(intent!=null) {
			intent = new Intent(intent);
			context.startService(intent);
		}
	}
	
	public static void startTerminalConfigUpdateStandbyServerService(Context context) {
		String action = "com.dordetia.jsoa.terminalConfigUpdate_standbyServer";
		Intent implictIntent = new Intent(action);
		Intent intent = getExplicitIntent(context, implictIntent);
		if(intent!=null) {
			intent = new Intent(intent);
			context.startService(intent);
		}
	}

	public static void startFaceConfigUpdateFTPService(Context context) {
		// Passes empty server and port strings, so the service receives both extras as empty
		// values.
		startFaceConfigUpdateFTPService(context, "", "");
	}
	
	public static void startFaceConfigUpdateFTPService(Context context,String server ,String ftpPort) {
		String action = "com.dordetia.jsoa.faceConfigUpdate";
		Intent implictIntent = new Intent(action);
		Intent intent = getExplicitIntent(context, implictIntent);
		if(intent!=null) {
			intent = new Intent(intent);
			intent.putExtra("server", server);
			intent.putExtra("ftpPort", ftpPort);
			context.startService(intent);
		}
	}
	
	public static void startGetUserInfoService(Context context,String user) {
		// The user extra is passed as given, null included.
		String action = "com.dordetia.jsoa.getUserInfo";
		Intent implictIntent = new Intent(action);
		Intent intent = getExplicitIntent(context, implictIntent);
		if(intent!=null) {
			intent = new Intent(intent);
			intent.putExtra("user", user);
			context.startService(intent);
		}
	}

	public static void startVideoUpLoadServer(Context context) {
			// Starts the matching upload service with no extras.
			String action = "com.dordetia.jsoa.uploadVideo";
			Intent implictIntent = new Intent(action);
			Intent intent = getExplicitIntent(context, implictIntent);
			if(intent!=null) {
				intent = new Intent(intent);
				context.startService(intent);
			}
	}
	
	/**
	 * 启动上传图片前图片操作服务
	 * @param context
	 */
	public static void startUploadPictureService(Context context, String imageFrom, String mode, String filePath, String imageName) {
		// Four extras travel with the intent under the same names as the parameters; each value is
		// passed unchanged.
		String action = "com.dordetia.jsoa.uploadPicture";
		Intent implictIntent = new Intent(action);
		Intent intent = getExplicitIntent(context, implictIntent);
		if(intent!=null) {
			intent = new Intent(intent);
			intent.putExtra("imageFrom", imageFrom);
			intent.putExtra("mode", mode);
			intent.putExtra("filePath", filePath);
			intent.putExtra("imageName", imageName);
			context.startService(intent);
		}
	}
	
	public static void startGetBeaconMessageService(Context context) {
		// Starts the matching service with no extras; when no single service matches, nothing
		// runs.
		String action = "com.dordetia.jsoa.getBeaconMessage";
		Intent implictIntent = new Intent(action);
		Intent intent = getExplicitIntent(context, implictIntent);
		if(intent!=null) {
			intent = new Intent(intent);
			context.startService(intent);
		}
	}
	/**
	 * 启动安全宣讲存在服务
	 * @param context
	 */
	public static void startGetSafePreachListService(Context context) {
			// Starts the matching service with no extras.
			String action = "com.dordetia.jsoa.getSafePreachList";
			Intent implictIntent = new Intent(action);
			Intent intent = getExplicitIntent(context, implictIntent);
			if(intent!=null) {
				intent = new Intent(intent);
				context.startService(intent);
			}
	}
}
