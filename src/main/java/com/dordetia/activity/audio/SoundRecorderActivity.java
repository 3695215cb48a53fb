package com.dordetia.activity.audio;

import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dordetia.activity.BaseActivity;
import com.dordetia.activity.R;
import com.dordetia.image.ImageManager;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.File;
import java.io.IOException;

/**
 * 录音界面：录到 extra "filePath"（或 MediaStore.EXTRA_OUTPUT 的路径），
 * 停止后登记到媒体库，以 RESULT_OK 返回，data 为该录音的 Uri；
 * "exit_after_record" 为 true 时停止录音后即退出。
 */
public class SoundRecorderActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SoundRecorderActivity";

	private Button recordButton;
	private MediaRecorder recorder;
	private String filePath;
	private long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sound_recorder);
		recordButton = (Button) findViewById(R.id.sound_recorder_button);
		recordButton.setOnClickListener(this);

		filePath = getIntent().getStringExtra("filePath");
		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (filePath == null && output != null) {
			filePath = output.getPath();
		}
		if (filePath == null) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (recorder == null) {
			startRecording();
		} else {
			stopRecording();
		}
	}

	private void startRecording() {
		File file = new File(filePath);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
			recordButton.setText(R.string.sound_recorder_stop);
		} catch (IOException | RuntimeException e) {
			DordetiaLog.e(TAG, "start recording failed", e);
			recorder.release();
			recorder = null;
			Toast.makeText(this, R.string.sound_recorder_failed, Toast.LENGTH_SHORT).show();
		}
	}

	private void stopRecording() {
		long duration = System.currentTimeMillis() - startTime;
		boolean stopped = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			DordetiaLog.e(TAG, "stop recording failed", e);
			stopped = false;
		}
		recorder.release();
		recorder = null;
		recordButton.setText(R.string.sound_recorder_start);
		if (!stopped) {
			setResult(RESULT_CANCELED);
			Toast.makeText(this, R.string.sound_recorder_failed, Toast.LENGTH_SHORT).show();
			return;
		}

		File file = new File(filePath);
		String name = file.getName();
		String title = name.contains(".") ? name.substring(0, name.lastIndexOf(".")) : name;
		Uri uri = ImageManager.addAudio(getContentResolver(), title, name, filePath,
				"audio/aac", duration);
		setResult(RESULT_OK, new Intent().setData(uri != null ? uri : Uri.fromFile(file)));
		if (getIntent().getBooleanExtra("exit_after_record", false)) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		super.onDestroy();
	}
}
