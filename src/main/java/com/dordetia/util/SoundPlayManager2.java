/*
 * Plays short app sounds (incoming ring, busy tone, group beep, waiting tone) from raw resources
 * through one shared MediaPlayer. Each sound is a SoundPlayer handler bound to the same background
 * looper, so play and stop requests from any thread are queued and run one at a time there. The
 * public methods only post messages, so a sound starts or stops shortly after the call returns.
 * The manager is a lazy singleton that keeps the first context it is given.
 */
package com.dordetia.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dordetia.activity.R;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 铃音播放管理器（新）
 */
public class SoundPlayManager2 {

	private String logTag = "SoundPlayManager";

	private static SoundPlayManager2 instance = null;
	private Context context;
	private MediaPlayer player;
	private AudioManager audioManager = null;
	private SoundPlayer waitingPlayer;
	private SoundPlayer incomingRingPlayer;
	private SoundPlayer beepPlayer;
	private SoundPlayer ringbackPlayer;
	private String waitingUri;
	private String incomingRingUri;
	private String beepUri;
	private String ringbackUri;

	/**
	 * Per-sound state: requested marks a play that was accepted and not yet stopped, which makes
	 * repeated play requests no-ops. playing marks that the MediaPlayer was actually started, and
	 * it is what stopPlayback checks.
	 */
	class SoundPlayer extends Handler {

		private Context context;
		private MediaPlayer player;
		private String uri;
		private boolean looping;
		private int streamType;
		private boolean requested;
		private boolean playing;

		SoundPlayer(Looper l, Context context, MediaPlayer player, String uri, boolean looping, int streamType) {
			super(l);
			this.context = context;
			this.player = player;
			this.uri = uri;
			this.looping = looping;
			this.streamType = streamType;
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!requested) {
					startPlayback();
				}

				break;

			case 2:
				// requested is cleared even when nothing was started, as after a silenced stream,
				// so the next play request is accepted.
				if (requested) {
					stopPlayback();
					requested = false;
				}

				break;
			}
		}

		public void requestPlay() {
			sendEmptyMessage(1);
		}

		public void requestStop() {
			sendEmptyMessage(2);
		}

		protected void stopPlayback() {
			try {
				if (player != null && playing) {
					player.stop();
					player.reset();
					playing = false;
					DordetiaLog.v(logTag, "MediaPlayer stop");
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		private void startPlayback() {
			try {
				// Marked first; a failed start clears it again so a later play request is not ignored.
				requested = true;
				player.setDataSource(context, Uri.parse(uri));
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				// With the stream volume at zero the player is reset instead of started, leaving
				// playing false. requested stays set until a stop request arrives.
				if (audioManager.getStreamVolume(streamType) != 0) {
					player.setAudioStreamType(streamType);
					player.setLooping(looping);
					player.prepare();
					player.start();
					playing = true;
				} else {
					player.reset();
				}
				// A one-shot sound posts its own stop 100 ms after starting. That stop halts and
				// resets the shared player and clears requested for the next beep.
				if (!looping) {
					postDelayed(new Runnable() {

						@Override
						public void run() {
							// 只播一次后停止播放
							requestStop();
						}

					}, 100);
				}
				DordetiaLog.d(logTag, "MediaPlayer start");
			} catch (Exception e) {
				requested = false;
				e.printStackTrace();
			}
		}
	}

	/**
	 * 启动提示音播放线程
	 */
	private SoundPlayManager2(Context context) {
		this.context = context;
		// 播放器
		if (player == null) {
			player = new MediaPlayer();
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					DordetiaLog.v(logTag, "MediaPlayer error");
					return true;
				}
			});
		}
		// 获取音频管理器
		if (audioManager == null) {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		// All four SoundPlayers share this thread and the single MediaPlayer below. While one
		// sound holds the player, setDataSource for another throws because the player is not idle,
		// and the catch clears that sound's requested flag.
		HandlerThread thread = new HandlerThread("WaitingtoneThread");
		thread.start();
		incomingRingUri = "android.resource://" + this.context.getPackageName() + "/" + R.raw.unv;
		ringbackUri = "android.resource://" + this.context.getPackageName() + "/" + R.raw.busy;
		beepUri = "android.resource://" + this.context.getPackageName() + "/" + R.raw.tiptonesound;
		waitingUri = "android.resource://" + this.context.getPackageName() + "/" + R.raw.waiting_tone;
		DordetiaLog.e(logTag, beepUri);
		incomingRingPlayer = new SoundPlayer(thread.getLooper(), this.context, player, incomingRingUri, true,
				AudioManager.STREAM_DTMF);
		ringbackPlayer = new SoundPlayer(thread.getLooper(), this.context, player, ringbackUri, true,
				AudioManager.STREAM_DTMF);
		beepPlayer = new SoundPlayer(thread.getLooper(), this.context, player, beepUri, false, AudioManager.STREAM_DTMF);
		waitingPlayer = new SoundPlayer(thread.getLooper(), this.context, player, waitingUri, true, AudioManager.STREAM_DTMF);
	}

	/**
	 * 获取铃音播放管理器实例
	 */
	public static SoundPlayManager2 getInstance(Context context) {
		if (instance == null) {
			instance = new SoundPlayManager2(context);
		}
		return instance;
	}

	/**
	 * 播放群组哔声
	 */
	public void playBeep() {
		beepPlayer.requestPlay();
	}

	/**
	 * 播放回铃音
	 */
	public void playRingback() {
		ringbackPlayer.requestPlay();
	}

	/**
	 * 播放铃声
	 */
	public void playRingtone() {
		incomingRingPlayer.requestPlay();
	}

	/**
	 * 当前是否正在播放
	 */
	public boolean isPlaying() {
		// Reads each player's flag from the calling thread; the waiting tone is not counted.
		return (beepPlayer.playing || incomingRingPlayer.playing || ringbackPlayer.playing);
	}

	/**
	 * 停止铃声的播放
	 */
	public void stopAll() {
		// 停止回铃音、铃声、等待音播放
		ringbackPlayer.requestStop();
		// The stops run in order on the sound thread. The beep is left out because it stops itself
		// after 100 ms.
		incomingRingPlayer.requestStop();
		waitingPlayer.requestStop();
	}

}
