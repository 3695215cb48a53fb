/*
 * Thin wrapper around the native Mediastreamer. startStreaming turns call parameters into a
 * command-line style argument list, parses it into a handle and sets up the media streams, and the
 * other methods pass that handle to native calls. A handle of 0 marks the streamer as stopped, so
 * isStopped is true before startStreaming and after stop.
 */
package com.dordetia.mediastream;

import android.content.SharedPreferences;
import android.view.SurfaceView;

import com.dordetia.mediastream.video.AndroidVideoWindowImpl;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;
import java.util.List;

public class VideoStreamer {

	static String LOG_TAG = "VideoStreamer";
	
	/**
	 * Stays 0 until startStreaming; stop resets it to 0.
	 */
	int streamerHandle = 0;
	
	/**
	 * set up the video streamer and keep its handle
	 */
	public void startStreaming(int cameraId, int w, int h, int fps, int rotation, 
			int rtpPort, String remoteAddr, int remotePort, int bitRate, int profileNumber, String mime,
			boolean isEnableDscp, boolean isEnableDiscardmode) {

		DordetiaLog.w(LOG_TAG, "call mediastreamer video setup");
		SharedPreferences prefs=CmaSipPhoneHelper.getInstance().getSharedPreferences();
		
		//need to set video size according to camera support
		if (cameraId == 2 && !prefs.getBoolean("isVirtualCamera",false)) { // uvc camera
			w = Integer.parseInt(prefs.getString("uvcSupportW", "640"));
			h = Integer.parseInt(prefs.getString("uvcSupportH", "480"));
		} 
		
		List<String> args = new ArrayList<String>();
		args.add("prog_name");
		args.add("--no-rtcp");
		
		args.add("--local");
		args.add(Integer.toString(rtpPort)); // 本地rtp媒体端口
		args.add("--remote");
		args.add(remoteAddr + ':' + remotePort); // 远端rtp媒体地址和端口
		args.add("--jitter");
		
		// Jitter buffer level comes from preferences, with "200" when unset.
		args.add(prefs.getString("video_jitterbuffer_level","200")); // 抖动缓冲器信息
		args.add("--payloadnumber");
		args.add(profileNumber + ""); // 负荷数目
		args.add("--payload");
		args.add(mime); // 负载类型
		
		args.add("--camera");
		args.add("Android" + cameraId);
		args.add("--device-rotation");
		args.add(Integer.toString(rotation));
		args.add("--bitrate");
		// bitRate is multiplied by 1000, so 512 becomes 512000.
		args.add(Integer.toString(bitRate * 1000));
		args.add("--width");
		args.add(w + "");
		args.add("--height");
		args.add(h + "");
		args.add("--fps");
		args.add(Integer.toString(fps));

		if (isEnableDscp) { // 传输服务通服务质量, 区分服务
			args.add("--dscp");
		}
		
		if (isEnableDiscardmode) {
			args.add("--discard-mode");
		}
		
		// The flag is added unless the preference is explicitly false.
		if (prefs.getBoolean("video_auto_adaptive_jitterbuffer", true)){ // 可以设置抖动缓存利用了动态调整
			args.add("--rc");
		}
		
		// The handle returned here is filled by parseArgs and then used by setupMediaStreams, so
		// the three calls must run in this order.
		streamerHandle = Mediastreamer.initDefaultArgs();
		Mediastreamer.parseArgs(args.size(), args.toArray(new String[args.size()]), streamerHandle);
		
		// 根据前面设置的参数列表建立媒体流
		Mediastreamer.setupMediaStreams(streamerHandle);
	}
	
	
	public void setVideoWindow(AndroidVideoWindowImpl w) {
		Mediastreamer.setVideoWindowId(w, streamerHandle);
	}
	
	public void setPreviewWindow(SurfaceView surfacePreview) {
		// Passing null detaches the preview, as switchCamera does before changing cameras.
		Mediastreamer.setVideoPreviewWindowId(surfacePreview, streamerHandle);
	}
	
	public void setDeviceRotation(int deviceRotation) {
		Mediastreamer.setDeviceRotation(deviceRotation, streamerHandle);
	}

	public void changeCamera(int id) {
		Mediastreamer.changeCamera(id, streamerHandle);
	}
	
	public void stop() {
		// The handle is zeroed after clear, so isStopped turns true and releaseResources skips a
		// second stop.
		Mediastreamer.clear(streamerHandle);
		streamerHandle = 0;
	}
	
	public boolean isStopped() {
		return (streamerHandle == 0);
	}

}
