/*
 * Routes incoming SIP text messages and session events to the video, picture-capture,
 * contact-sync, group destination, GPS preference, configuration, logout, database and task
 * handlers. dispatchMessage mostly keys on the first eight characters of a message body, and falls
 * back to prefix or substring checks for named commands. onEvent reacts to player, call-state and
 * network events. One lazily created instance holds the context, the controller's main handler and
 * the database helper. handleVideoPlayer writes the negotiated payload and ports into the shared
 * video data model before video is started.
 */
package com.dordetia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.dordetia.db.DBHelper;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.domian.VideoConstant;
import com.dordetia.image.PictureCapture;
import com.dordetia.jsoa.R2;
import com.dordetia.jsoa.activity.ptt.GroupGisDestination;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.CallStateEvent;
import com.dordetia.jsoa.sip.event.MediaChangeEvent;
import com.dordetia.jsoa.sip.event.NetWorkDisconnectEvent;
import com.dordetia.jsoa.sip.event.PlayerVideoEvent;
import com.dordetia.jsoa.sip.media.SessionDescription;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipVideoDataModel;
import com.dordetia.videoclient.SipVideoMessenger;

import javax.sip.address.SipURI;

import org.json.JSONException;
import org.json.JSONObject;

public class SipEventDispatcher {
	private static SipEventDispatcher instance = null;
	
	public Context context;
	private Handler handler = null;
	/**
	 * Shared singleton model. handleVideoPlayer writes payLoad and the ports here, and onEvent
	 * reads videoFinishTime from it.
	 */
	private SipVideoDataModel videoDataModel = SipVideoDataModel
			.getInstance();// 获取数据模型
	private DBHelper dbHelper;
	public boolean isRunning = false;
	public boolean isMuted = false;
	public boolean isPending = false;
	
	/**
	 * Takes its handler and database helper from their singletons at construction, so those must
	 * exist before the first getInstance call.
	 */
	private SipEventDispatcher(Context context) {
		videoDataModel.getMediaRecorderParameter();
		this.context = context;
		handler = SipSessionController.getInstance().getMainHandler();
		dbHelper = DBHelper.getInstance();
	}
	
	/**
	 * Creates the instance on first use with the session controller's context. After release it
	 * creates a new one.
	 */
	public static SipEventDispatcher getInstance() {
		if (instance == null) {
			instance = new SipEventDispatcher(SipSessionController.getInstance().getContext());
		}
		return instance;
	}

	/**
	 * Only the exact body "video" or bodies of at least 8 characters are handled; shorter bodies
	 * are ignored. For the eight-character comparisons the first matching branch wins. The named
	 * "$$" commands are reached only when no code comparison matched.
	 */
	public void dispatchMessage(String result, SipURI from) {
		DordetiaLog.d("SipUAStateHandlerDispatcher", "ongetmsg body is:" + result + ",from is:"
				+ from.getUser());
		if (result.equals("video")) {
			DordetiaLog.d("SipUAStateHandlerDispatcher",
					"receive 121 console message, body == video");
			SipVideoMessenger.getInstance().prepareVideo("");
		} else if (result.length() >= 8
				) {
			// 按消息前8位的命令码分发
			if(result.substring(0, 8)
					.equals(VideoConstant.video_flag2)) {
				DordetiaLog.d("SipUAStateHandlerDispatcher",
						"receive 121 console message");
				// Video is prepared only when the whole body equals the code; longer bodies that
				// start with it are logged and dropped.
				if (result.equals(VideoConstant.video_flag2)) {
					SipVideoMessenger.getInstance().prepareVideo("");
				}
			}
			else if (result
					.substring(0, 8)
					.equals(VideoConstant.video_flag3)) {
				SipVideoMessenger.getInstance().handleRecordCommand(result,"");
			}
			else if (result
					.substring(0, 8)
					.equals(VideoConstant.video_flag10)) {
				PictureCapture.getInstance().handleFlag10(from.getUser(), result);
			}
			else if (result
					.substring(0, 8)
					.equals(VideoConstant.video_flag11)) {
				PictureCapture.getInstance().handleFlag11();
			}
			else if (result
					.substring(0, 8)
					.equals(VideoConstant.video_flag12)) {
				PictureCapture.getInstance().handleFlag12(result);
			}
			else if (result
					.substring(0, 8)
					.equals(VideoConstant.video_flag140)) {
				PictureCapture.getInstance().handleFlag140();
			}
			else if (result
					.substring(0, 8)
					.equals(VideoConstant.video_flag14)) {
				// Passes the text from just after the first '{' up to, but not including, the last
				// two characters of the body.
				PictureCapture.getInstance().handleFlag14(
						from.getUser(),
						result.substring(
								result.indexOf("{") + 1,
								result.length() - 2));
			}
			else if (result
					.substring(0, 8)
					.equals(VideoConstant.video_flag136)) {
				PictureCapture.getInstance().handleFlag136();
			}
			else if (result
					.substring(0, 8)
					.equals(VideoConstant.video_flag8)) {
				PictureCapture.getInstance().handleFlag8();
			}
			else if (result
					.substring(0, 8)
					.equals(VideoConstant.video_flag6)) {
				PictureCapture.getInstance().handleFlag6(result);
			}
			else if (result
					.substring(0, 8)
					.equals(VideoConstant.video_flag1)
					|| result.substring(0, 8).equals(
							"$$000125")) {
				// One branch covers two codes and maps them to stop modes 1 and 2; "$$000127"
				// below gives mode 3.
				if (result.substring(0, 8).equals(
						VideoConstant.video_flag1))
					SipVideoMessenger.getInstance().handleStopCommand(1);
				else
					SipVideoMessenger.getInstance().handleStopCommand(2);
			} else if (result.substring(0, 8).equals(
					"$$000127")) {
				SipVideoMessenger.getInstance().handleStopCommand(3);
			}
			else if (result
					.substring(0, 8)
					.equals("$$000050")) {
				// 不处理
			}
			else if (result
					.substring(0, 8)
					.equals("$$000133")) {
				PictureCapture.getInstance().handleCommand133();
			}
			else if (result
					.substring(0, 8)
					.equals("$$000129")) {
				PictureCapture.getInstance().handleCommand129();
			}
			// 重读联系人
			else if (result
					.substring(0, 8)
					.equals(VideoConstant.sync_contact)) {
				SipSessionController.getInstance().syncLocalContacts();
			}
			else if (result
					.substring(0, 8)
					.equals("$$000052")) {
				GroupGisDestination.processMsg(result);
			}
			else if (result
					.substring(0, 8)
					.equals("$$000057")) {
				GroupGisDestination.processMsgRemove(result);
			}
			// GPS服务开启或关闭
			else if (result.substring(0, 8).equals("$$001000")) {
				// The GPS switch is kept as the boolean "gps_open" in the app's preferences file
				// and counts as on when it is missing. Only a change of state is written; a
				// request that matches the stored state is only logged.
				SharedPreferences prefers = context.getSharedPreferences(
						"com.dordetia.jsoa_preferences", 0);
				boolean isGPS = prefers.getBoolean(
						"gps_open", true);
				// Reads the single character at index 9 and skips index 8, so the body needs at
				// least 10 characters or substring throws. For example, a tenth character of '1'
				// turns GPS on.
				String onOrOff = result.substring(9, 10);
				if (onOrOff.equals("1")) {// 要求开启
					if (!isGPS) {// GPS关闭
						DordetiaLog.v("SipUAStateHandlerDispatcher",
								"gps service change to open");
						SharedPreferences.Editor editor = prefers.edit();
						editor.putBoolean(
								"gps_open", true);
						editor.commit();
					} else {// GPS开启
						DordetiaLog.d("SipUAStateHandlerDispatcher",
								"ERROR!!! due to gps already on");
					}
				} else if (onOrOff.equals("0")) {// 要求关闭
					if (isGPS) {// GPS开启
						DordetiaLog.v("SipUAStateHandlerDispatcher",
								"gps service change to close");
						SharedPreferences.Editor editor = prefers.edit();
						editor.putBoolean(
								"gps_open",
								false);
						editor.commit();
					} else {// GPS关闭
						DordetiaLog.d("SipUAStateHandlerDispatcher",
								"ERROR!!! due to gps already off");
					}
				} else {
					DordetiaLog.d("SipUAStateHandlerDispatcher",
							"ERROR!!! due to gps message content:" + result);
				}
			}

			else if (result.substring(0, 8)
					.equals(VideoConstant.video_flag141)) {
				PictureCapture.getInstance().handleFlag141();
			}
			else if (result.substring(0, 8)
					.equals(VideoConstant.video_flag142)) {
				PictureCapture.getInstance().handleFlag142();
			}
			else if (result.substring(0, 8)
					.equals(VideoConstant.video_flag143)) {
				PictureCapture.getInstance().handleFlag143();
			}
			else if (result.substring(0, 8)
					.equals(VideoConstant.video_flag144)) {
				PictureCapture.getInstance().handleFlag144();
			}
			else if (result.substring(0, 8)
					.equals(VideoConstant.video_flag137)) {
				PictureCapture.getInstance().handleFlag137();
			}
			else if (result.substring(0, 8)
					.equals(VideoConstant.video_flag138)) {
				PictureCapture.getInstance().handleFlag138();
			}
			// 第10位为数值参数
			else if (result.substring(0, 8)
					.equals(VideoConstant.video_flag139)) {
				// The character at index 9 must be a digit. A non-digit throws
				// NumberFormatException, and nothing in this method catches it.
				String value = result.substring(9, 10);
				int tmpV = Integer.parseInt(value);
				PictureCapture.getInstance().handleFlag139(tmpV);
			}

			// 获取视频设备信息
			else if (result.contains(VideoConstant.video_flag_getDevInfos)) {
				SipVideoMessenger.getInstance().sendDeviceInfos(result);
			}

			// $$updateTermConfig{flag}
			else if (result.startsWith("$$updateTermConfig")) {

				// Takes the text between the last '{' and the last '}'. For
				// "$$updateTermConfig{1}" the flag is "1", which starts the config update service.
				String flag = result.substring(result.lastIndexOf("{") + 1,
						result.lastIndexOf("}"));
				DordetiaLog.d("SipUAStateHandlerDispatcher",
						"$$updateTermConfig, flag:" + flag);
				if ("1".equals(flag)) {
					DordetiaLog.d("SipUAStateHandlerDispatcher",
							"change configFile auto login");
					CommonUtil.startApkConfigUpdateFTPService(context);
				}
			}

			else if (result.startsWith("$$exitApp")) {

				String flag = result.substring(result.lastIndexOf("{") + 1,
						result.lastIndexOf("}"));
				DordetiaLog.d("SipUAStateHandlerDispatcher", "$$exitApp, flag:"
						+ flag);
				if ("1".equals(flag)) {
					DordetiaLog.d("SipUAStateHandlerDispatcher",
							"exitApp flag == 1");
					// Sets the global exit flags before logout, so the logout handling can see
					// that an exit was requested.
					JsoaGlobalVar.exitSet = true;
					JsoaGlobalVar.restartState = 3;
					CmaSipPhoneHelper.getInstance().getSipPhoneImpl().logout();
				}
			}

			else if (result.startsWith("$$clearAppData")) {
				String flag = result.substring(result.lastIndexOf("{") + 1,
						result.lastIndexOf("}"));
				DordetiaLog.d("SipUAStateHandlerDispatcher",
						"$$clearAppData, flag:" + flag);
				if ("1".equals(flag)) {
					DordetiaLog.d("SipUAStateHandlerDispatcher",
							"clearAppData flag == 1");

					// Deletes stored information, call logs and records with upload status 1 or 3,
					// then asks the global listener to refresh. Any failure is logged and the rest
					// of the step is skipped.
					try {
						if (dbHelper != null) {
							dbHelper.deleteAllInformation();
							dbHelper.deleteAllCallLogs();
							dbHelper
									.deleteDisasterByUploadStatus(1);
							dbHelper
									.deleteDisasterByUploadStatus(3);
						}

						CmaSipPhoneHelper.getInstance().getGlobalListener()
								.onDataRefresn(0);// 删除数据后,刷新界面数据
					} catch (Exception e) {
						DordetiaLog.e("SipUAStateHandlerDispatcher", e.toString(),
								e);
					}

				}
			}

			// $$gpsJZ{"d":...,"type":...}
			else if (result.startsWith("$$gpsJZ")) {
				// Parses from the last '{' to the end, so only the innermost trailing object is
				// read if the payload contains nested braces.
				String infoStr = result.substring(result.lastIndexOf("{"));
				try {
					JSONObject info = new JSONObject(infoStr);

					String data = Utility.getJsonString(info, "d");
					String type = Utility.getJsonString(info, "type");

					// Nothing is sent without a "d" value, and a missing "type" defaults to "hex".
					if (data != null) {
						SipSessionController.getInstance().setSerialParameter(
								type == null ? "hex" : type, data);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// $$taskDeliver{eventId:...,dataId:...,title:...}
			else if (result.startsWith("$$taskDeliver")
					|| result.startsWith("$$dispatchDeliver")) {
				// Both prefixes share this parsing and differ only in the category passed to the
				// listener. Missing JSON fields are passed as whatever Utility.getJsonString
				// returns for them.
				String infoStr = result.substring(result.lastIndexOf("{"));
				try {
					String category = ""; // 记录类别
					if (result.startsWith("$$dispatchDeliver")) {
						category = "dispatch";
					} else {
						category = "task";
					}
					JSONObject info = new JSONObject(infoStr);

					String eventId = Utility.getJsonString(info, "eventId");
					String dataId = Utility.getJsonString(info, "dataId");
					String title = Utility.getJsonString(info, "title");

					CmaSipPhoneHelper.getInstance().getGlobalListener()
							.onDeliverRefresn(eventId, dataId, title, category);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Handles one event by type. Unknown types and MediaChangeEvent are ignored.
	 */
	public void onEvent(Object p) {
		if (p instanceof PlayerVideoEvent) {
			final PlayerVideoEvent evt = (PlayerVideoEvent) p;
			String ip = evt.getFromIP();
			// Keeps the previous server address when the event carries no IP or an empty one.
			if (ip != null && !"".equals(ip)) {
				BackResult.serverback = ip;
			}
			videoDataModel.getMediaRecorderParameter();
			try {
				handleVideoPlayer(evt);
				SipVideoMessenger.getInstance().prepareVideo("");
				// Spaces video sessions at least 3 seconds apart. For example, if the last video
				// ended at 10,000 ms and now is 11,500 ms, the gap is 1,500 ms, so startVideo is
				// posted 3,000 ms later. Without a handler, the delayed start is never made.
				if (System.currentTimeMillis() - videoDataModel.videoFinishTime < 3000) {
					// 距上次视频结束不足3秒时延迟3秒再接通
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								SipVideoMessenger.getInstance().startVideo(
										evt.getMeetNumber());
							}
						}, 3000L);
					}
				} else {
					SipVideoMessenger.getInstance().startVideo(evt.getMeetNumber());
				}

			} catch (Exception ex) {
				// A missing peer SDP from handleVideoPlayer, or any other failure while preparing
				// or starting, ends up here. Video state is cleared and the user sees a short "not
				// supported" toast.
				SipVideoMessenger.getInstance().clearVideo();
				Toast.makeText(context,
						R2.String.not_support_video,
						Toast.LENGTH_SHORT).show();
			}
		} else if (p instanceof CallStateEvent) {
			CallStateEvent e = (CallStateEvent) p;
			State state = e.getState();
			System.out.println("onGetEvent: " + e);
			// Only the two video hang-up states are forwarded; every other call state is only
			// printed.
			if (state == State.OUTBOUND_VIDEO_HANG_UP
					|| state == State.INCOMING_VIDEO_HANG_UP) {
				SipVideoMessenger.getInstance().onVideoHangUp();
			}
		} else if (p instanceof NetWorkDisconnectEvent) {
			SipVideoMessenger.getInstance().onNetworkDisconnected();
		} else if (p instanceof MediaChangeEvent) {
		}

	}

	/**
	 * Uses the first peer media line with a positive port, media "video" and transport "RTP/AVP",
	 * then returns. Later streams are ignored. If no peer line qualifies, the model is left
	 * unchanged.
	 */
	private void handleVideoPlayer(PlayerVideoEvent event) {
		if (event.getPeerSd() == null) {
			throw new IllegalStateException("mPeerSd = null");
		}
		int[] lpl, rpl;// 对方和己方的videpayload
		for (SessionDescription.MediaDescription m : event.getPeerSd().getMediaDescriptions()) {// 获取对方视频信息
			// When a media line lacks connection data, applyDefaultConnection is called on the
			// whole peer SDP, not just on that line.
			if (m.getConnection() == null) { // 判断是否取到对方媒体连接(connection data)
				event.getPeerSd().applyDefaultConnection();
				DordetiaLog.d("SipUAStateHandlerDispatcher", "server address is;"
						+ BackResult.serverback);
			}
			if (m.getPort() > 0 && "video".equals(m.getMedia())
					&& "RTP/AVP".equals(m.getTransport())) {// 选择rem的视频设备，（有可能是两个）
				rpl = m.getPayloadTypes();
				// The labeled block lets one break leave all three loops once a shared codec is
				// found. Remote payloads are tried in the peer's order, so the peer's preference
				// wins.
				label1: {
					for (int r : rpl) {
						for (SessionDescription.MediaDescription localmd : event.getLocalSd()
								.getMediaDescriptions()) {
							if ("video".equals(localmd.getMedia())) {// 选择己方视频设备
								lpl = localmd.getPayloadTypes();
								for (int l : lpl) {
									// Payload numbers are matched by their rtpmap text, so the
									// same codec under different numbers still matches, and the
									// remote number is kept. If nothing matches, payLoad keeps its
									// earlier value.
									if (localmd.getRtpMap(l).equals(m.getRtpMap(r))) {// 找到双方共有的payload
										videoDataModel.payLoad = r;
										DordetiaLog.d(
												"SipUAStateHandlerDispatcher",
												"payload is:"
														+ videoDataModel.payLoad);
										break label1;
									}
								}
							}
						}
					}
				}
				videoDataModel.remotePort = m.getPort(); // 对方的videport
				videoDataModel.localPort = event.getVideoPort();// 视频播放的本地port
				DordetiaLog.d("SipUAStateHandlerDispatcher", "remoteport is:"
						+ videoDataModel.remotePort);
				DordetiaLog.d("SipUAStateHandlerDispatcher",
						"event.getVideoPort is:" + event.getVideoPort());
				return;
			}
		}
	}

	/**
	 * Only clears the static reference. The next getInstance builds a new dispatcher.
	 */
	public void release() {
		instance = null;
		DordetiaLog.d("SipUAStateHandlerDispatcher", "finalDestoryUnBindHelper");
	}
}
