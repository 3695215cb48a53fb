/*
 * Plays the looping waiting tone from a raw resource on a background HandlerThread. startRingtone
 * and stopRingtone only post messages, so start and stop run in call order on that thread. The
 * active flag makes repeated starts or stops no-ops. The MediaPlayer is created on the first start
 * and reused after that.
 */
package com.dordetia.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dordetia.activity.R;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 等待音播放管理器
 */
public class WaitingToneManager {

	private String TAG = "MyWaitingtoneManager";
	private static WaitingToneManager instance = null;
	private Context context;
	private MediaPlayer player;

	private Handler handler;
	/**
	 * active means a start was accepted and not yet stopped or paused; playing means the
	 * MediaPlayer is actually running.
	 */
	private boolean active;
	private boolean playing;
	private String ringtoneUri;

	/**
	 * 启动提示音播放线程
	 */
	private WaitingToneManager(Context context) {
		this.context = context;
		HandlerThread thread = new HandlerThread("WaitingtoneThread");
		thread.start();
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (!active) {
						active = true;
						startPlayback();
					}

					break;

				case 2:
					if (active) {
						stopPlayback();
						active = false;
					}

					break;

				case 3:
					if (active) {
						pausePlayback();
						active = false;
					}

					break;
				}
			}
		};
		// 初始化
		ringtoneUri = "android.resource://" + context.getPackageName() + "/" + R.raw.dudu;
	}

	/**
	 * 获取等待音播放器实例
	 */
	public static WaitingToneManager getInstance(Context context) {
		if (instance == null) {
			instance = new WaitingToneManager(context);
		}
		return instance;
	}

	/**
	 * 播放等待音
	 */
	public void startRingtone() {
		handler.sendEmptyMessage(1);
	}

	/**
	 * 停止播放等待音
	 */
	public void stopRingtone() {
		handler.sendEmptyMessage(2);
	}

	/**
	 * 停止播放声音
	 */
	protected void stopPlayback() {
		try {
			if (player != null && playing) {
				player.stop();
				player.reset();
				playing = false;
				DordetiaLog.v(TAG, "MediaPlayer stop");
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 暂停播放声音
	 */
	protected void pausePlayback() {
		try {
			if (player != null && playing) {
				player.pause();
				playing = false;
				DordetiaLog.v(TAG, "MediaPlayer pause");
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始播放等待音
	 */
	private void startPlayback() {
		try {
			if (player == null) {
				player = new MediaPlayer();
				player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						DordetiaLog.v(TAG, "MediaPlayer error");
						return true;
					}
				});
			}
			// Reset returns a reused player to the idle state that setDataSource requires.
			player.reset();
			player.setDataSource(context, Uri.parse(ringtoneUri));
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// The audio mode is switched to in-call on every start, even when the DTMF volume is
			// zero and nothing plays.
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			// With the DTMF volume at zero nothing plays but active stays true, so further starts
			// are ignored until stopRingtone.
			if (audioManager.getStreamVolume(AudioManager.STREAM_DTMF) != 0) {
				player.setAudioStreamType(AudioManager.STREAM_DTMF);
				player.setLooping(true);
				player.prepare();
				player.start();
				playing = true;
				DordetiaLog.v(TAG, "MediaPlayer start");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed start clears active so that the next startRingtone tries again.
			active = false;
		}
	}

}
