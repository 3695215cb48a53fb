package com.dordetia.image;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Message;

import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.StringUtil;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipVideoDataModel;
import com.dordetia.videoclient.SipVideoService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照/远程控制命令的转发：把服务器或对端发来的拍照命令交给 SipVideoService 处理
 * （IMessengerServiceSipImageMessages 的编码），把远程控制的状态和操作发给视频界面
 * （ActivityMessageRouter 处理的 30~40）。SipVideoService 未创建时命令被丢弃。
 */
public class PictureCapture {
	private static final String TAG = "PictureCapture";
	private static PictureCapture instance = null;

	private PictureCapture() {
	}

	public static synchronized PictureCapture getInstance() {
		if (instance == null) {
			instance = new PictureCapture();
		}
		return instance;
	}

	/**
	 * 本地拍照：后台用后置摄像头拍一张照片，存入视频目录，交给上传服务按本地拍照上传；
	 * 拍照期间 SipVideoDataModel.localTakePicture 为 true。
	 */
	public void takePicture() {
		final SipVideoDataModel dataModel = SipVideoDataModel.getInstance();
		final Context context = CmaSipPhoneHelper.getInstance().getContext();
		dataModel.localTakePicture = true;
		try {
			Camera camera = Camera.open(0);
			Camera.Parameters parameters = camera.getParameters();
			parameters.setRotation(CmaSipPhoneHelper.getInstance().getSharedPreferences().getInt("takePictureRotation", 90));
			camera.setParameters(parameters);
			camera.setPreviewTexture(new SurfaceTexture(0));
			camera.startPreview();
			camera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera cam) {
					cam.release();
					savePictureForUpload(context, data, new File(JsoaConst.DOWNLOAD_MOVIES_PATH), BackResult.phone, "local");
					dataModel.localTakePicture = false;
				}
			});
		} catch (Exception e) {
			DordetiaLog.e(TAG, "take picture failed", e);
			dataModel.localTakePicture = false;
		}
	}

	/**
	 * 把 JPEG 存为 dir 下的新文件并以其文件名交给上传服务；写文件失败时返回 false。
	 */
	public static boolean savePictureForUpload(Context context, byte[] data, File dir, String imageFrom, String mode) {
		dir.mkdirs();
		String name = StringUtil.makeFileHeadName() + ".jpg";
		File picture = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(data);
			CommonUtil.startUploadPictureService(context, imageFrom, mode, picture.getAbsolutePath(), name);
			return true;
		} catch (IOException e) {
			DordetiaLog.e(TAG, "save picture failed", e);
			return false;
		}
	}

	/** $$000115：对端请求本机拍照，obj 为请求方号码 */
	public void handleFlag10(String fromUser, String msg) {
		toService(IMessengerServiceSipImageMessages.MSG_SERVICE_REQUEST_TAKEPICTURE, 0, fromUser);
	}

	/** $$000116：对端正在拍照 */
	public void handleFlag11() {
		toClient(30, 0, null);
	}

	/** $$000117：下载图片 */
	public void handleFlag12(String msg) {
		toService(IMessengerServiceSipImageMessages.MSG_SERVICE_REQUEST_DOWNLOADPICTURE, 0, msg);
	}

	/** $$000140：对端拍照超时 */
	public void handleFlag140() {
		toClient(36, 0, null);
	}

	/** $$000119：服务器可以抽拍图片的回复，obj 为 {号码, 内容} */
	public void handleFlag14(String fromUser, String body) {
		toService(IMessengerServiceSipImageMessages.MSG_SERVICE_CANTAKEPICTURE_REPLY, 0, new String[] { fromUser, body });
	}

	/** $$000136：对端拍照成功 */
	public void handleFlag136() {
		toClient(31, 0, null);
	}

	/** $$000113：图片上传成功的回复 */
	public void handleFlag8() {
		toService(IMessengerServiceSipImageMessages.MSG_SERVICE_UPLOADPICTURE_SUCCESS_REPLY, 0, null);
	}

	/** $$000111：手动拍照 */
	public void handleFlag6(String msg) {
		toService(IMessengerServiceSipImageMessages.MSG_SERVICE_TAKEPICTURE_MANUAL, 0, msg);
	}

	/** $$000133：服务器回复手动拍照上传成功 */
	public void handleCommand133() {
		toService(IMessengerServiceSipImageMessages.MSG_SERVICE_REPLY_MANUAL_PICTURE_UPLOAD_SUCCESSFUL, 0, null);
	}

	/** $$000129：服务器回复手动拍照上传超时 */
	public void handleCommand129() {
		toService(IMessengerServiceSipImageMessages.MSG_SERVICE_REPLY_MANUAL_PICTURE_UPLOAD_TIME_OUT, 0, null);
	}

	/** $$000141：对端要求本机开始录像 */
	public void handleFlag141() {
		toClient(37, 0, null);
	}

	/** $$000142：对端已开始录像 */
	public void handleFlag142() {
		toClient(38, 0, null);
	}

	/** $$000143：对端要求本机停止录像 */
	public void handleFlag143() {
		toClient(39, 0, null);
	}

	/** $$000144：对端录像完成 */
	public void handleFlag144() {
		toClient(40, 0, null);
	}

	/** $$000137：对焦 */
	public void handleFlag137() {
		toClient(32, 0, null);
	}

	/** $$000138：切换摄像头 */
	public void handleFlag138() {
		toClient(33, 0, null);
	}

	/** $$000139：闪光灯，0 关，其他开 */
	public void handleFlag139(int value) {
		toClient(34, value, null);
	}

	private void toService(int what, int arg1, Object obj) {
		SipVideoService service = SipVideoService.instance;
		if (service == null) {
			DordetiaLog.w(TAG, "no video service, drop " + what);
			return;
		}
		service.sendMessageToSelf(Message.obtain(null, what, arg1, 0, obj));
	}

	private void toClient(int what, int arg1, Object obj) {
		SipVideoService service = SipVideoService.instance;
		if (service == null) {
			DordetiaLog.w(TAG, "no video service, drop " + what);
			return;
		}
		service.sendMessageToClient(Message.obtain(null, what, arg1, 0, obj));
	}
}
