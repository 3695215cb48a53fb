package com.dordetia.videoclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.VideoConstant;
import com.dordetia.image.IMessengerServiceSipImageMessages;
import com.dordetia.image.PictureCapture;
import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.CallStateEvent;
import com.dordetia.jsoa.sip.event.HangupEvent;
import com.dordetia.rtp.util.LocalUdpSocket;
import com.dordetia.rtp.util.RtpSender;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.utils.SipUri;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.File;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Random;

import org.json.JSONObject;

/**
 * The video engine behind SipVideoService. It handles the service codes on the service thread and
 * answers the screens through SipVideoService.sendMessageToClient.
 * The capture screen (VideoClientController) hands over its opened, unlocked camera (3), its
 * preview (4) and its session (5), and may dial (21). Once the call is up (9) the capture screen
 * either sends H.264 over RTP itself through H264MediaRecorder, from the local SDP port to the
 * peer's SDP port on BackResult.serverback, or, for a call it dialled, is closed (14) so that the
 * call screen (SipVideoDataModel.videoCls) takes over; the call screen runs its own media.
 */
public class SipVideoServiceCompany implements IMessengerServiceSipVideoMessages {
	private static final String TAG = "SipVideoServiceCompany";

	/**
	 * Broadcast by OnvifManage once the IP camera took the media settings a peer asked for.
	 */
	public static String onvifParamsOkAction = "com.dordetia.onvif_params_ok";

	/**
	 * Sent by VideoClientController.uninitialize when the capture screen goes away.
	 */
	private static final int MSG_SERVICE_CAPTURE_UNINITIALIZED = 58;
	private static final String CALL_STATE_ACTION_NAME = "SipVideoServiceCompanyCallState";

	private Context context;
	private SipVideoService service;
	private Handler handler;
	private SipVideoDataModel dataModel;

	// what the capture screen handed over; the screen releases the camera itself on 4, 12 and 14
	private Camera camera;
	private SurfaceView previewView;
	private boolean captureReady;
	private String meetNumber = "";
	// number dialled from the capture screen, kept until the call is answered or fails
	private String calledNumber;

	private H264MediaRecorder recorder;
	private LocalUdpSocket rtpSocket;
	private String sendingParams;

	/**
	 * A dialled call that ends before the answer carries the SIP status in its CallStateEvent; the
	 * capture screen plays the busy (486) or out-of-service (503) tone from it.
	 */
	private Action callStateAction = new Action() {
		public void run(Object arg) {
			if (arg instanceof CallStateEvent
					&& ((CallStateEvent) arg).getState() == State.OUTBOUND_VIDEO_HANG_UP) {
				final int statusCode = ((CallStateEvent) arg).getStatusCode();
				handler.post(new Runnable() {
					public void run() {
						onOutgoingCallEnded(statusCode);
					}
				});
			}
		}
	};

	private BroadcastReceiver onvifParamsOkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handler.post(new Runnable() {
				public void run() {
					sendToPeer(VideoConstant.CELENT_SETTING_PARAMETER_SUCCESS_REPLY);
				}
			});
		}
	};

	public SipVideoServiceCompany(Context context, SipVideoService service, Looper looper) {
		this.context = context;
		this.service = service;
		this.handler = new Handler(looper);
		this.dataModel = SipVideoDataModel.getInstance();
		ActionManager.getInstance().addCallStateActionLast(callStateAction, CALL_STATE_ACTION_NAME);
		context.registerReceiver(onvifParamsOkReceiver, new IntentFilter(onvifParamsOkAction));
	}

	public synchronized void handleServiceMessage(Message msg) {
		DordetiaLog.d(TAG, "handleServiceMessage " + msg.what);
		switch (msg.what) {
		case MSG_SERVICE_SET_CAMERA:
			camera = (Camera) msg.obj;
			break;
		case MSG_SERVICE_SET_SURFACEVIEW:
			previewView = (SurfaceView) msg.obj;
			break;
		case MSG_SERVICE_CAMERA_READY:
			String[] param = (String[]) msg.obj;
			captureReady = true;
			if (param != null && param[0] != null) {
				meetNumber = param[0];
			}
			// a screen reopened during a call (or after 4) sends at once
			if (calledNumber == null && isVideoCallUp()) {
				startSending();
			}
			break;
		case MSG_SERVICE_TERMINAL_MAKE_CLALL:
			makeCall((String) msg.obj);
			break;
		case MSG_SERVICE_START_SIPVIDEOACTIVITY:
			dataModel.getMediaRecorderParameter();
			// a request for video before any call opens the capture screen; the call follows
			if (!isVideoCallUp() && !dataModel.isVideoActivityFlag) {
				startCaptureScreen();
			}
			break;
		case MSG_SERVICE_ANSWER_MESSAGE:
			startVideo((String) msg.obj);
			break;
		case MSG_SERVICE_PAUSE_SETTING_PARAMETER:
			// back from the settings: changed parameters restart the capture screen's preview
			dataModel.getMediaRecorderParameter();
			if (recorder != null && !currentParams().equals(sendingParams)) {
				restartScreens();
			}
			break;
		case MSG_SERVICE_SETTING_MESSAGE:
			applySettings((String) msg.obj);
			break;
		case MSG_SERVICE_SETTING_SUCCESSFUL_MESSAGE:
			DordetiaLog.d(TAG, "peer reply code " + msg.arg1);
			break;
		case MSG_SERVICE_FIND_CAMERA_SUPPORT_POWER:
			testResolution(msg.arg1, (String) msg.obj);
			break;
		case MSG_SERVICE_NETWORK_DISCONNECT_MESSAGE:
			// the screens stay; a new answer (9) sends again
			stopSending();
			break;
		case MSG_SERVICE_CLEAR_CAMERA:
			stopSending();
			releaseCamera();
			break;
		case MSG_SERVICE_CAPTURE_UNINITIALIZED:
			stopSending();
			captureReady = false;
			previewView = null;
			break;
		case MSG_SERVICE_HANG_UP_PHONE:
			hangUpVideoCall();
			closeVideo();
			break;
		case MSG_SERVICE_CLOSE_VIDEO_UPLOAD:
			closeVideo();
			break;
		case MSG_SERVICE_HANGUP_DISPENSE_VIDEO:
			hangUpVideoCall();
			break;
		case MSG_SERVICE_RESTART_VIDEO_ACTIVITY:
			startCaptureScreen();
			break;
		case MSG_SERVICE_GET_DEVINFOS:
			if (camera != null) {
				sendToPeer(cameraInfos());
			} else if (!service.mClients.isEmpty()) {
				// the call screen holds the camera and answers itself
				sendToClients(MSG_CLIENT_REMOTE_GET_DEVINFOS, 0, msg.obj);
			} else {
				sendToPeer(VideoConstant.video_flag_respDevInfos + "{cameraSetting:fail}");
			}
			break;
		case IMessengerServiceSipImageMessages.MSG_SERVICE_REQUEST_TAKEPICTURE:
			takeRemotePicture((String) msg.obj);
			break;
		default:
			DordetiaLog.d(TAG, "code " + msg.what + " not handled");
			break;
		}
	}

	/**
	 * Only stops sending: the camera belongs to the capture screen until it hands it back (25).
	 */
	public synchronized void destroyService() {
		handler.removeCallbacksAndMessages(null);
		stopSending();
		ActionManager.getInstance().removeCallStateAction(callStateAction, CALL_STATE_ACTION_NAME);
		try {
			context.unregisterReceiver(onvifParamsOkReceiver);
		} catch (IllegalArgumentException e) {
			DordetiaLog.d(TAG, "receiver not registered");
		}
	}

	/**
	 * $$000115: with the capture screen's camera here, the picture is taken, kept in pic/upload
	 * under its own name and handed to the upload service as the asker's remote picture; the asker is
	 * told "taking" (116), then "taken" (136). The call screen keeps its camera, so there, or when
	 * the camera fails, the asker gets the failure (140) now, not after its 30 s.
	 */
	private void takeRemotePicture(final String asker) {
		if (camera == null) {
			sendToNumber(asker, VideoConstant.video_flag140 + "{1}");
			return;
		}
		sendToNumber(asker, VideoConstant.video_flag11 + "{1}");
		try {
			camera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera cam) {
					cam.startPreview();
					File dir = new File(JsoaConst.DOWNLOAD_FILE_PATH + "/pic/upload");
					boolean saved = PictureCapture.savePictureForUpload(context, data, dir, asker, "remote");
					sendToNumber(asker, (saved ? VideoConstant.video_flag136 : VideoConstant.video_flag140) + "{1}");
				}
			});
		} catch (RuntimeException e) {
			DordetiaLog.e(TAG, "take picture failed", e);
			sendToNumber(asker, VideoConstant.video_flag140 + "{1}");
		}
	}

	private void makeCall(String number) {
		SipPhone phone = CmaSipPhoneHelper.getInstance().getSipPhoneImpl();
		int result = (phone == null) ? 4 : phone.callVideo(number);
		if (result == 1) {
			calledNumber = number;
			sendToClients(MSG_CLIENT_SHOW_VIDEO_DIALOG, 0, null);
		} else {
			// 5: another call has priority (busy); 2, 3, 4: the call cannot be placed
			sendToClients(MSG_CLIENT_CLOSE_VIDEO_DIALOG_EXCEPTION, (result == 5) ? 486 : 503, null);
		}
	}

	private synchronized void onOutgoingCallEnded(int statusCode) {
		if (calledNumber != null) {
			calledNumber = null;
			sendToClients(MSG_CLIENT_CLOSE_VIDEO_DIALOG_EXCEPTION, (statusCode > 0) ? statusCode : 503, null);
		}
	}

	private void startVideo(String number) {
		meetNumber = (number == null) ? "" : number;
		dataModel.isVideoCall = true;
		dataModel.startVideoTime = SystemClock.elapsedRealtime();
		if (calledNumber != null) {
			// dialled from the capture screen: it closes and the call screen takes over
			calledNumber = null;
			stopSending();
			camera = null;
			previewView = null;
			captureReady = false;
			sendToClients(MSG_CLIENT_CLOSE_VIDEO_DIALOG, 0, null);
			startVideoScreen();
		} else if (captureReady) {
			startSending();
		} else {
			startVideoScreen();
		}
	}

	private void startVideoScreen() {
		if (dataModel.videoCls == null) {
			startCaptureScreen();
			return;
		}
		Intent intent = new Intent(context, dataModel.videoCls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void startCaptureScreen() {
		Intent intent = new Intent(context, SipVideoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("meetNumber", meetNumber);
		context.startActivity(intent);
	}

	/**
	 * The screens release their camera and start again with the data model's parameters.
	 */
	private void restartScreens() {
		stopSending();
		camera = null;
		captureReady = false;
		sendToClients(MSG_CLIENT_RESTART_VIDEO_ACTIVITY, 0, null);
	}

	private void closeVideo() {
		stopSending();
		camera = null;
		previewView = null;
		captureReady = false;
		calledNumber = null;
		dataModel.isVideoCall = false;
		dataModel.videoFinishTime = System.currentTimeMillis();
		sendToClients(MSG_CLIENT_CLOSE_VIDEO_ACTIVITY, 0, null);
	}

	private void hangUpVideoCall() {
		if (CallManager.isVideoActive()) {
			SipSessionController.getInstance().sendToMsgHandler(
					Message.obtain(null, 0, new HangupEvent("videoCall")));
		}
	}

	/**
	 * The capture screen's camera records into H264MediaRecorder, whose processor sends RTP from
	 * the local video port to the peer's. On failure the call ends and the screen plays the
	 * out-of-service tone and closes.
	 */
	private void startSending() {
		stopSending();
		dataModel.getMediaRecorderParameter();
		H264MediaRecorder mediaRecorder = null;
		try {
			if (camera == null || previewView == null || dataModel.remotePort <= 0
					|| "".equals(BackResult.serverback)) {
				throw new IllegalStateException("no camera, preview or peer address");
			}
			String size = dataModel.weith + "x" + dataModel.hight;
			SipAnalysisResolution resolution = SipAnalysisResolution.getInstance();
			String sps = resolution.getSPS("camera" + dataModel.cameraId, size, false);
			String pps = resolution.getPPS("camera" + dataModel.cameraId, size, false);
			if (isParameterSet(sps) && isParameterSet(pps)) {
				SipVideoDataModel.sps = sps;
				SipVideoDataModel.pps = pps;
			}
			rtpSocket = new LocalUdpSocket(dataModel.localPort);
			RtpSender sender = new RtpSender(rtpSocket, InetAddress.getByName(BackResult.serverback),
					dataModel.remotePort, new Random().nextInt() & 0xFFFFFFFFL);
			mediaRecorder = new H264MediaRecorder(context);
			mediaRecorder.setMode(1);
			mediaRecorder.setRtpSender(sender);
			mediaRecorder.setPayloadType(dataModel.payLoad);
			mediaRecorder.setSleepInterval(dataModel.timespace);
			mediaRecorder.setCamera(camera);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setVideoSize(dataModel.weith, dataModel.hight);
			mediaRecorder.setVideoFrameRate(dataModel.frameRate);
			mediaRecorder.setVideoEncodingBitRate(dataModel.bitRate * 1000);
			mediaRecorder.setPreviewDisplay(previewView.getHolder().getSurface());
			mediaRecorder.prepare();
			mediaRecorder.start();
			recorder = mediaRecorder;
			sendingParams = currentParams();
			dataModel.currentState = dataModel.pause ? SipVideoDataModel.BACK_UPLOAD_VIDEO
					: SipVideoDataModel.FRONT_UPLOAD_VIDEO;
			sendToClients(MSG_CLIENT_DISABLE_TAKEPICTURE_BUTTON, 0, Boolean.TRUE);
			DordetiaLog.d(TAG, "sending " + size + " to " + BackResult.serverback + ":" + dataModel.remotePort);
		} catch (Exception e) {
			DordetiaLog.e(TAG, "video sending failed", e);
			if (mediaRecorder != null) {
				mediaRecorder.release();
			}
			closeSocket();
			hangUpVideoCall();
			sendToClients(MSG_CLIENT_CLOSE_VIDEO_DIALOG_EXCEPTION, 503, null);
		}
	}

	private void stopSending() {
		if (recorder != null) {
			dataModel.currentState = SipVideoDataModel.VIDEO_UPLOAD_STOPPING;
			try {
				recorder.stop();
			} catch (Exception e) {
				DordetiaLog.e(TAG, "recorder stop", e);
			}
			recorder.release();
			recorder = null;
			closeSocket();
			dataModel.currentState = SipVideoDataModel.CAMERA_PREVIEW_STATE;
			sendToClients(MSG_CLIENT_ENABLE_TAKEPICTURE_BUTTON, 0, null);
		}
	}

	private void closeSocket() {
		if (rtpSocket != null) {
			rtpSocket.close();
			rtpSocket = null;
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			try {
				camera.reconnect();
				camera.stopPreview();
				camera.release();
			} catch (Exception e) {
				DordetiaLog.e(TAG, "camera release", e);
			}
			camera = null;
		}
	}

	private String currentParams() {
		return dataModel.cameraId + "/" + dataModel.weith + "x" + dataModel.hight + "/"
				+ dataModel.bitRate + "/" + dataModel.frameRate;
	}

	/**
	 * "$$000123{A:640*480,C:140}" sets the size and the bitrate (kbit/s, hex), the fields of the
	 * $$000126 reply. Changes are stored, acknowledged with $$000125, and restart running video.
	 */
	private void applySettings(String command) {
		dataModel.getMediaRecorderParameter();
		int open = command.indexOf('{');
		int close = command.lastIndexOf('}');
		String body = (open >= 0 && close > open) ? command.substring(open + 1, close) : "";
		boolean changed = false;
		for (String item : body.split(",")) {
			String[] pair = item.split(":");
			if (pair.length != 2) {
				continue;
			}
			try {
				if ("A".equals(pair[0].trim())) {
					String[] size = pair[1].trim().split("\\*");
					dataModel.weith = Integer.parseInt(size[0]);
					dataModel.hight = Integer.parseInt(size[1]);
					changed = true;
				} else if ("C".equals(pair[0].trim())) {
					dataModel.bitRate = Integer.parseInt(pair[1].trim(), 16);
					changed = true;
				}
			} catch (Exception e) {
				DordetiaLog.d(TAG, "bad setting " + item);
			}
		}
		if (changed) {
			dataModel.commitMediaRecorderParameter(context);
			sendToPeer(VideoConstant.CELENT_SETTING_PARAMETER_SUCCESS_REPLY);
			if (isVideoCallUp()) {
				restartScreens();
			}
		}
	}

	/**
	 * Same text as VideoActivityManager.sendCameraInfos, for the capture screen's camera.
	 */
	private String cameraInfos() {
		String flash = "";
		String focus = "";
		try {
			Camera.Parameters parameters = camera.getParameters();
			flash = parameters.getFlashMode();
			focus = parameters.getFocusMode();
		} catch (Exception e) {
			DordetiaLog.d(TAG, "camera parameters unavailable");
		}
		return VideoConstant.video_flag_respDevInfos + "{cameraInfo:{id:" + dataModel.cameraId
				+ ",supporResolution:[\"" + dataModel.getCameraSupportResolution() + "],resolution:\""
				+ dataModel.weith + "*" + dataModel.hight + "\",bitRate:" + dataModel.bitRate
				+ ",flash:\"" + flash + "\",focus:\"" + focus + "\"}}";
	}

	/**
	 * Test mode of the capture screen: the AVC encoder is asked for its SPS and PPS at the size,
	 * and the hard table with that entry goes back (11) to be written to camera_hard.txt. A size
	 * the encoder cannot do is entered as "0", which makes SipVideoDataModel fall back to 640x480.
	 */
	private void testResolution(int cameraId, String resolution) {
		if (resolution == null || !resolution.contains("x")) {
			resolution = dataModel.weith + "x" + dataModel.hight;
		}
		String[] parameterSets = readParameterSets(resolution);
		String table = SipAnalysisResolution.stringJsonHard;
		try {
			JSONObject json = (SipAnalysisResolution.dataJsonHard != null)
					? new JSONObject(SipAnalysisResolution.dataJsonHard.toString()) : new JSONObject();
			json.put("cameraNum", String.valueOf(Camera.getNumberOfCameras()));
			JSONObject cameraTable = json.optJSONObject("camera" + cameraId);
			if (cameraTable == null) {
				cameraTable = new JSONObject();
			}
			JSONObject entry = new JSONObject();
			entry.put("sps", parameterSets[0]);
			entry.put("pps", parameterSets[1]);
			cameraTable.put(resolution, entry);
			json.put("camera" + cameraId, cameraTable);
			table = json.toString();
		} catch (Exception e) {
			DordetiaLog.e(TAG, "camera table", e);
		}
		sendToClients(MSG_CLIENT_CAMERA_JSON, 0, table);
	}

	private String[] readParameterSets(String resolution) {
		String[] result = { "0", "0" };
		MediaCodec codec = null;
		try {
			String[] size = resolution.split("x");
			int width = Integer.parseInt(size[0]);
			int height = Integer.parseInt(size[1]);
			MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
			format.setInteger(MediaFormat.KEY_BIT_RATE, dataModel.bitRate * 1000);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, dataModel.frameRate);
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			codec = MediaCodec.createEncoderByType("video/avc");
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			boolean frameQueued = false;
			// one blank frame makes the encoder give out its parameter sets
			for (int i = 0; i < 50 && ("0".equals(result[0]) || "0".equals(result[1])); i++) {
				if (!frameQueued) {
					int input = codec.dequeueInputBuffer(10000);
					if (input >= 0) {
						ByteBuffer buffer = codec.getInputBuffer(input);
						int length = Math.min(buffer.capacity(), width * height * 3 / 2);
						buffer.clear();
						buffer.put(new byte[length]);
						codec.queueInputBuffer(input, 0, length, 0, 0);
						frameQueued = true;
					}
				}
				int output = codec.dequeueOutputBuffer(info, 10000);
				if (output == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					MediaFormat outputFormat = codec.getOutputFormat();
					if (outputFormat.containsKey("csd-0") && outputFormat.containsKey("csd-1")) {
						readNalUnits(outputFormat.getByteBuffer("csd-0"), result);
						readNalUnits(outputFormat.getByteBuffer("csd-1"), result);
					}
				} else if (output >= 0) {
					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
						ByteBuffer buffer = codec.getOutputBuffer(output);
						buffer.position(info.offset);
						buffer.limit(info.offset + info.size);
						readNalUnits(buffer, result);
					}
					codec.releaseOutputBuffer(output, false);
				}
			}
		} catch (Exception e) {
			DordetiaLog.e(TAG, "no AVC encoder for " + resolution, e);
		} finally {
			if (codec != null) {
				try {
					codec.stop();
				} catch (Exception e) {
					DordetiaLog.d(TAG, "codec stop");
				}
				codec.release();
			}
		}
		return result;
	}

	/**
	 * Splits Annex-B data at its start codes; an SPS (type 7) goes to result[0] and a PPS (8) to
	 * result[1], as comma-separated signed bytes like SipVideoDataModel.sps.
	 */
	private void readNalUnits(ByteBuffer buffer, String[] result) {
		byte[] data = new byte[buffer.remaining()];
		buffer.get(data);
		int start = -1;
		for (int i = 0; i <= data.length; i++) {
			boolean startCode = i + 2 < data.length && data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1;
			if (startCode || i == data.length) {
				if (start >= 0) {
					int end = i;
					while (startCode && end > start && data[end - 1] == 0) {
						end--;
					}
					StringBuilder nal = new StringBuilder();
					for (int j = start; j < end; j++) {
						nal.append(j > start ? "," : "").append(data[j]);
					}
					if (end > start && (data[start] & 0x1F) == 7) {
						result[0] = nal.toString();
					} else if (end > start && (data[start] & 0x1F) == 8) {
						result[1] = nal.toString();
					}
				}
				if (startCode) {
					start = i + 3;
					i += 2;
				}
			}
		}
	}

	private boolean isParameterSet(String value) {
		return value != null && !"".equals(value) && !"0".equals(value) && !"-1".equals(value);
	}

	private boolean isVideoCallUp() {
		State state = CallManager.getVideoCallState();
		return state == State.IN_PLAYER_VIDEO || state == State.OUT_PLAYER_VIDEO;
	}

	private void sendToClients(int what, int arg1, Object obj) {
		service.sendMessageToClient(Message.obtain(null, what, arg1, 0, obj));
	}

	private void sendToPeer(String body) {
		sendToNumber(SipUri.getSipNumBySipUri(CallManager.phoneNum), body);
	}

	private void sendToNumber(String number, String body) {
		SipPhone phone = CmaSipPhoneHelper.getInstance().getSipPhoneImpl();
		if (number != null && !"".equals(number) && phone != null) {
			phone.sendSms(number, "cmt/np", body);
		}
	}
}
