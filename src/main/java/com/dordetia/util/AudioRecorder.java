package com.dordetia.util;

import android.media.MediaRecorder;

import com.dordetia.domian.JsoaConst;

import java.io.File;
import java.io.IOException;

/**
 * 语音消息录制：录到 JsoaConst.DOWNLOAD_AUDIO_PATH 下的指定文件（AAC 数据流）
 */
public class AudioRecorder {

	private MediaRecorder recorder = null;

	public AudioRecorder() {
	}

	/**
	 * 开始录音，fileName 为 DOWNLOAD_AUDIO_PATH 下的文件名
	 */
	public void start(String fileName) throws IOException {
		File dir = new File(JsoaConst.DOWNLOAD_AUDIO_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (recorder != null) {
			release();
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(JsoaConst.DOWNLOAD_AUDIO_PATH + File.separator + fileName);
		recorder.prepare();
		recorder.start();
	}

	// 结束录音；失败时由调用者 release
	public void stop() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}

	public void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 自上次调用以来的最大振幅，换算为 0~12 左右的音量等级
	 */
	public double getAmplitude() {
		if (recorder != null) {
			return recorder.getMaxAmplitude() / 2700.0;
		}
		return 0;
	}
}
