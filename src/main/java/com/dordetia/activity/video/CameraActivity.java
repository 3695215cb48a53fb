package com.dordetia.activity.video;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dordetia.activity.BaseActivity;
import com.dordetia.activity.R;
import com.dordetia.domian.JsoaConst;
import com.dordetia.utils.StringUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照界面：后置摄像头预览，点击拍摄后将照片保存为 jpg，
 * 以 RESULT_OK 返回，extra "filepath" 为照片路径（照片没有单独的封面，"picpath" 不返回）。
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback,
		View.OnClickListener, Camera.PictureCallback {
	private static final String TAG = "CameraActivity";

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private Button shutterButton;
	private int orientation = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_capture);
		SurfaceView preview = (SurfaceView) findViewById(R.id.camera_preview);
		surfaceHolder = preview.getHolder();
		surfaceHolder.addCallback(this);
		shutterButton = (Button) findViewById(R.id.camera_shutter);
		shutterButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Camera.getNumberOfCameras() == 0) {
			Toast.makeText(this, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(0, info);
			orientation = info.orientation;
			camera = Camera.open(0);
			// 竖屏显示
			camera.setDisplayOrientation(orientation);
			Camera.Parameters parameters = camera.getParameters();
			parameters.setRotation(orientation);
			camera.setParameters(parameters);
			if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
				startPreview();
			}
		} catch (RuntimeException e) {
			DordetiaLog.e(TAG, "open camera failed", e);
			Toast.makeText(this, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			DordetiaLog.e(TAG, "start preview failed", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.camera_shutter && camera != null) {
			shutterButton.setEnabled(false);
			camera.takePicture(null, null, this);
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera cam) {
		if (data == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		File dir = new File(JsoaConst.DOWNLOAD_FILE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File picture = new File(dir, StringUtil.makeFileHeadName(System.currentTimeMillis()) + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(picture);
			out.write(data);
			Intent result = new Intent();
			result.putExtra("filepath", picture.getAbsolutePath());
			setResult(RESULT_OK, result);
		} catch (IOException e) {
			DordetiaLog.e(TAG, "save picture failed", e);
			setResult(RESULT_CANCELED);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		finish();
	}
}
