/*
 * Turns headset key intents and final speech-recognition results into phone actions: lighting and
 * laser toggles, volume steps, secret video mode, photos, group push-to-talk, single audio or
 * video calls, SOS calls and a full app reset. The constructor registers a broadcast receiver for
 * the key action and adds the instance as call-state and recognizer listener, and release()
 * removes those registrations. Key handling measures press length with one-shot Timers, and a held
 * CENTER key arms the reset that the next UP press performs. Call-state callbacks keep the active,
 * initiated and pending flags that the key and voice paths check through checkBusy before starting
 * anything new.
 */
package com.dordetia.customization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dordetia.activity.R;
import com.dordetia.customization.common.HeadPiece_Utils.LaserLight;
import com.dordetia.customization.common.HeadPiece_Utils.Lighting;
import com.dordetia.db.DBHelper;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.image.PictureCapture;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.mediastream.Version;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.util.AppUtil;
import com.dordetia.util.NetworkErrorHandler;
import com.dordetia.util.PinyinUtil;
import com.dordetia.util.SoundPlayManager2;
import com.dordetia.utils.CmaCustomDefaultConfig;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.Flytek;
import com.dordetia.utils.SipUri;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipVideoDataModel;
import com.infrared.proxy.laser.LaserLightController;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

/**
 * Implements both listener interfaces so one instance sees call state and recognizer output, and
 * its flags are read and written by the receiver, the Timer tasks and the callbacks alike.
 */
public class HeadpieceController implements GlobalSipPhoneListener.OnCallStateChangedListener,
		GlobalSipPhoneListener.RecognizerListener {

	//声明相关变量
	SharedPreferences prefs = null;
	/**
	 * Taken from the SIP helper and used to register the receiver, get the audio service and start
	 * calls.
	 */
	Context context = null;
	/**
	 * Kept so release() unregisters the same instance the constructor registered.
	 */
	HeadpieceBroadcastReceiver receiver = null;
	/**
	 * Null unless the isOpenHeadpiece_light preference was true at construction, so the voice
	 * lighting commands and the CENTER key check for null before using it.
	 */
	Lighting lighting = null;
	/**
	 * Null unless isOpenHeadpiece_InfraRedProxy was true at construction; when present, the LEFT
	 * key toggles it instead of raising the volume.
	 */
	LaserLightController laserLight = null;
	/**
	 * Last state sent to laserLight; starts off and flips on each LEFT press.
	 */
	boolean laserLightOn = false;
	/**
	 * Mirrors the mode toggleVideo last set, so the voice commands can answer that video is
	 * already on or already off.
	 */
	boolean videoMode = false;
	/**
	 * Set when a video call is started or reported and cleared when it is cancelled or ended; the
	 * DOWN key reads it to choose between starting and ending a video call.
	 */
	boolean videoCallInitiated = false;
	boolean videoCallActive = false;
	boolean audioCallActive = false;
	/**
	 * True while an SOS call is placed or up; it picks the SOS-cancel prompts and lets a second
	 * long VOLUME_UP press end the call.
	 */
	boolean sosActive =false;
	AudioManager audioManager;
	/**
	 * Stream maxima and the last volumes read from AudioManager; the LEFT and CENTER keys step
	 * from these stored values and read them back afterward.
	 */
	int voiceMaxVolume = 0;
	int voiceVolume = 0;
	int ringMaxVolume = 0;
	int ringVolume = 0;
	/**
	 * Press time of the UP key, compared with 3000 ms on release to tell a short press from a long
	 * one.
	 */
	private long resetPressTime = 0;
	/**
	 * Press time of the CENTER key, compared with 500 ms on release.
	 */
	private long volumePressTime;
	/**
	 * Press time of VOLUME_UP, compared with 3000 ms on release.
	 */
	private long sosPressTime;
	/**
	 * Set by the CENTER key's 500 ms timer while CENTER is still held and cleared when CENTER is
	 * released; while true, an UP press resets the app instead of starting its timer.
	 */
	private boolean resetArmed=false;
	/**
	 * Timer of the current UP press; a short release cancels it so its video toggle never runs.
	 */
	private Timer resetTimer=null;
	private Timer volumeTimer;
	/**
	 * Refreshed from CommonUtil before each use; null blocks the DOWN-key video call and the SOS
	 * fallback.
	 */
	private String orgSipNum;
	private Timer sosTimer;

	
	//呼叫时的两个特殊状态
	boolean audioCallPending = false;//等待确认是否发起语音呼叫
	boolean videoCallPending = false;//等待确认是否发起视频呼叫
	String callNumber = null;//待呼叫号码
	/**
	 * Preferences are read first because they decide whether lighting and laserLight exist, and
	 * initVolume runs before the receiver is registered so the volume keys always find stored
	 * values to step from.
	 */
	public HeadpieceController() {
		//初始化相关变量
		context = CmaSipPhoneHelper.getInstance().getContext();
		prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		//此处需判断是否开启灯光。
		if (prefs.getBoolean("isOpenHeadpiece_light", false))
		{
			lighting = new Lighting();
		}
		if (prefs.getBoolean("isOpenHeadpiece_InfraRedProxy", false)) {
			laserLight = new LaserLightController();
		}
		initVolume();
		
		receiver = new HeadpieceBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.ACTION_HF_KEYCODE");
		DordetiaLog.d("Headpiece", "HeadpieceBroadcastReceiver, registerReceiver");
		// From here every intent with the ACTION_HF_KEYCODE action reaches
		// HeadpieceBroadcastReceiver until release() unregisters it.
		context.registerReceiver(receiver, filter);
		CmaSipPhoneHelper.getInstance().getGlobalListener().addCallStateListener(this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().addRecognizerListener(this);
		loadOrgSipNum();
	}
	
	/**
	 * Caches maxima and current values of the voice-call and music streams; later steps start from
	 * these copies, not from a fresh read.
	 */
	private void initVolume(){
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		//初始化通话音量最大值和当前值
		voiceMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);//通过获取STREAM_VOICE_CALL的最大值、当前值来反映通话时调节音量键的大小
		voiceVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		//初始化媒体音量最大值和当前值
		ringMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//通过获取STREAM_MUSIC的最大值、当前值来反映媒体播放时调节音量键的大小
		ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
	}
	/**
	 * Must run at most once per instance, since unregisterReceiver throws IllegalArgumentException
	 * for a receiver that is no longer registered; it also shuts down the speech helper.
	 */
	public void release() {
		context.unregisterReceiver(receiver);
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeCallStateListener(this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeRecognizerListener(this);
		if (lighting != null) {
			lighting.close();
		}
		Flytek.unInit();
	}
	
	@Override
	public void onBeginOfSpeech() {
		DordetiaLog.d("Headpiece", "onBeginOfSpeech");
	}
	
	@Override
	public void onError(String errorDescription, int errorCode) {
		DordetiaLog.d("Headpiece", "onError,errorDescription:" + errorDescription + ",errorCode:" + errorCode);
		// Speaks the error description so the headset user hears why recognition failed.
		Flytek.speak(errorDescription);
	}

	@Override
	public void onEndOfSpeech() {
		DordetiaLog.d("Headpiece", "onEndOfSpeech");
	}

	@Override
	public void onResult(String results, boolean isLast) {
		DordetiaLog.d("Headpiece", "onResult,results:"+results+",isLast:"+isLast);
		// Only the final result is acted on; its pinyin is tested against the keys in a fixed
		// order and the first key found wins, so a phrase containing both "guaduan" and "shi"
		// hangs up.
		if (isLast) {
			String pinyin = PinyinUtil.getInstance().toPinyin(results);
			DordetiaLog.d("Headpiece", "onResult,pinyin:"+pinyin);
			if (pinyin.contains("dakaizhaoming")) {
				// Lighting.isLighting is a static flag, so the already-on prompt can be spoken
				// even when this instance has no Lighting; the toggle itself runs only when
				// lighting exists.
				if (Lighting.isLighting) {
					Flytek.speak(prefs.getString("tts_opened_light", ""));
				} else {
					if(lighting!=null){
						lighting.closeOrOpen();
					}
				}
			} else if (pinyin.contains("guanbizhaoming")) {
				if (!Lighting.isLighting) {
					Flytek.speak(prefs.getString("tts_not_open_light", ""));
				} else {
					if(lighting!=null){
						lighting.closeOrOpen();
					}
				}
			} else if (pinyin.contains("dakaipailu") || pinyin.contains("dakaikailu")) {
				if (videoMode) {
					Flytek.firstClearspeak(prefs.getString("tts_opened_video", ""));
				} else {
					toggleVideo();
				}
			} else if (pinyin.contains("guanbipailu") || pinyin.contains("guanbikailu")) {
				if (!videoMode) {
					Flytek.firstClearspeak(prefs.getString("tts_not_open_video", ""));
				} else {
					toggleVideo();
				}
			} else if (pinyin.contains("shipinhujiao") || pinyin.contains("bodashipin")) {
				// The number is taken from the raw text, not the pinyin; the call is only proposed
				// here and is started after a "shi" answer.
				callNumber = extractNumber(results);
				if (callNumber == null) {
					Flytek.firstClearspeak(prefs.getString("tts_not_recognizer_call_number", ""));
				} else {
					// checkBusy speaks its own busy prompt, so when it returns true nothing more
					// is said and no call is marked pending.
					if (!checkBusy(prefs.getString("tts_calling_audio", ""), prefs.getString("tts_calling_video", ""))) {
						speakAndResume(prefs.getString("tts_whether_start_video_call", ""), callNumber);
						// Pending is set once the question has been spoken, so the next final
						// result, heard after the recognizer restarts, is read as the yes or no
						// answer.
						videoCallPending = true;
					}
				}
			} else if (pinyin.contains("yuyinhujiao") || pinyin.contains("bodayuyin")) {
				callNumber = extractNumber(results);
				if (callNumber == null) {
					Flytek.firstClearspeak(prefs.getString("tts_not_recognizer_call_number", ""));
				} else {
					if (!checkBusy(prefs.getString("tts_calling_audio", ""), prefs.getString("tts_calling_video", ""))) {
						speakAndResume(prefs.getString("tts_whether_start_audio_call", ""), callNumber);
						audioCallPending = true;
					}
				}
			} else if (pinyin.contains("guaduan")) {
				// Both checks run independently, so an audio and a video call that are active
				// together are both ended.
				if (CallManager.isSingleCallActive()) {
					CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endCall();
				}
				if (CallManager.isVideoActive()) {
					CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endVideoCall();
				}
			} else if (pinyin.contains("bushi")) {
				if (audioCallPending || videoCallPending) {
					audioCallPending = false;
					videoCallPending = false;
					Flytek.firstClearspeak(prefs.getString("tts_start_call_cancel", ""));
				}
			} else if (pinyin.contains("shi")) {
				if (pinyin.contains("bushi")) {
					if (audioCallPending || videoCallPending) {
						audioCallPending = false;
						videoCallPending = false;
						Flytek.firstClearspeak(prefs.getString("tts_start_call_cancel", ""));
					}
				} else {
					// Audio wins when both pending flags are set; the flags are not cleared here
					// but by the cancel and end callbacks of the matching call type.
					if (audioCallPending) {
						Flytek.firstClearspeak(prefs.getString("tts_start_audio_call", "") + "," + callNumber);
						AppUtil.startSingleCall(context, "outAudioCall", callNumber);
					} else if (videoCallPending) {
						Flytek.firstClearspeak(prefs.getString("tts_start_video_call", "") + "," + callNumber);
						AppUtil.startSingleCall(context, "outVideoCall", callNumber);
						// Marks the video call as initiated so a following DOWN press ends it
						// rather than starting another.
						videoCallInitiated = true;
					}
				}
				DordetiaLog.d("Headpiece", "tts_start_audio_call,callNum:" + callNumber);
			} else {
				// Any unrecognised phrase also drops a pending proposal, so a call never stays
				// waiting for confirmation after a stray command.
				if (audioCallPending || videoCallPending) {
					audioCallPending = false;
					videoCallPending = false;
				}
				Flytek.firstClearspeak(prefs.getString("tts_not_recognizer_command", ""));
			}
		}
	}
	
	@Override
	public void onVolumeChanged(int volume, byte[] data) {

	}
	
	@Override
	public void onEvent(int eventType, int arg1, int arg2, Bundle arg3) {
		DordetiaLog.d("Headpiece", "onEvent");
	}
	
	/**
	 * Combines CallManager's live state with this class's own flags; the audio and SOS side is
	 * checked first, so when both kinds are busy only audioBusy is spoken, and true means a prompt
	 * was spoken.
	 */
	private boolean checkBusy(String audioBusy, String videoBusy)
	{
		boolean isBusy = false;
		if (CallManager.isSingleCallActive() || audioCallActive || sosActive) {
			Flytek.firstClearspeak(audioBusy);
			isBusy = true;
		} else if (CallManager.isVideoActive() || videoCallActive) {
			Flytek.firstClearspeak(videoBusy);
			isBusy = true;
		}
		return isBusy;
	}
	/**
	 * Returns the first run of digits in the text, e.g. "call 8001 then 9" gives "8001"; with no
	 * digits find() fails, group() throws IllegalStateException and the catch turns that into
	 * null.
	 */
	private String extractNumber(String results)
	{
		String callNumber = null;
		try {
			Matcher m = SipUri.getMatcher("\\d+", results);
			m.find();
			callNumber = m.group();
		}
		catch(Exception e) {
			callNumber = null;
		}
		return callNumber;
	}
	
	/**
	 * Stops the recognizer so it does not hear the prompt, speaks instruction plus callNumber,
	 * then restarts recognition on the speech helper's handler after polling every 100 ms until
	 * speaking ends; that poll blocks the handler's thread, and with no handler the recognizer
	 * stays stopped.
	 */
	private void speakAndResume(String instruction, String callNumber)
	{
		Flytek.stopSpeechRecognizerListener();
		Flytek.speak(instruction + callNumber);
		if (Flytek.mHandler != null){
			Flytek.mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					while(Flytek.isSpeaking()) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Flytek.startSpeechRecognizerListener();
				}
			}, 0);
		}
	}
	
	/**
	 * Each intent carries a key code in hf_keycode and a down flag in hf_down, which defaults to
	 * down; press and release arrive as separate intents, paired through the press-time fields and
	 * the Timers.
	 */
	class HeadpieceBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.ACTION_HF_KEYCODE")) {
				int keyCode = intent.getIntExtra("hf_keycode", 0);
				boolean isDown = intent.getBooleanExtra("hf_down", true);
				DordetiaLog.d("Headpiece", "HeadpieceBroadcastReceiver, keyCode:" + keyCode + ",isDown:" + isDown);
				switch(keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					if(isDown){
						// Reached only while CENTER has been held past 500 ms and is still down,
						// which its timer signals through resetArmed.
						if(resetArmed){//隐藏功能，如果触发则重置App
							Flytek.firstClearspeak(prefs.getString("tts_reseting", ""));
							// Wipes the database and every preference, leaving only reportStatus
							// set to "clear"; the restart is posted only if the commit succeeds.
							DBHelper db = DBHelper.getInstance();
							if (db != null){
								db.deleteAllDB();
							}
							if (prefs != null) {
								SharedPreferences.Editor editor = prefs.edit();//清空配置文件
								editor.clear();
								editor.putString("reportStatus", "clear");
								if (editor.commit()) {
									Flytek.mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											while(Flytek.isSpeaking()) {
												try {
													Thread.sleep(100);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
											// Runs on the speech helper's handler once the reset
											// prompt has finished speaking.
											AppUtil.restartApp(HeadpieceController.this.context);
										}
									}, 0);
								}
							}
						}else{
							resetPressTime = System.currentTimeMillis();
							// If UP stays down 3000 ms the task toggles secret video mode on the
							// Timer's own thread; the final local copy lets the task cancel
							// exactly the Timer that fired, ending its thread, even after a later
							// press replaces resetTimer.
							resetTimer = new Timer();
							final Timer firedResetTimer = resetTimer;
							resetTimer.schedule(new TimerTask() {
								
								@Override
								public void run() {
									firedResetTimer.cancel();
									toggleVideo();
								}
							}, 3000);
						}
					}else{
						if(!resetArmed){
							// For example, a press at 10000 ms and a release at 11200 ms give 1200
							// ms, a short press that cancels the toggle; a release at 13500 ms
							// comes after the toggle has already run.
							if(System.currentTimeMillis()-resetPressTime<3000){//短按（不足3秒）
								resetTimer.cancel();
								
								// A short press leaves secret mode at once; outside it, a photo is
								// taken only when no call is busy and SipVideoDataModel's
								// localTakePicture flag is false.
								if (prefs.getBoolean("secret_video_mode", false)) {//立即返回非隐密模式
									toggleVideo();
								} else {//非隐密模式下立即拍照
									if(!checkBusy(prefs.getString("tts_calling_audio", ""), prefs.getString("tts_calling_video", ""))){
										boolean localTakePicture = SipVideoDataModel.getInstance().localTakePicture;
										DordetiaLog.d("Headpiece", "localTakePicture:"+localTakePicture);
										if(!localTakePicture){
											PictureCapture.getInstance().takePicture();
										}
									}
								}
							}
						}
					}
					break;
			                
				case KeyEvent.KEYCODE_DPAD_DOWN:
					// The org number is reloaded on every DOWN intent; when it is null the wait
					// prompt is spoken and the switch exits, for release as well as press.
					if (AppUtil.isOnline()) {
						loadOrgSipNum();
						if(orgSipNum == null){
							Flytek.firstClearspeak(prefs.getString("tts_wait", ""));
							break;
						}
						if(isDown){
							// Only the press acts; an active audio call or a playing voice
							// notification blocks the video call.
							if (audioCallActive) {//音频呼叫时不能进行视频呼叫
								Flytek.firstClearspeak(prefs.getString("tts_calling_audio", ""));
							}else if(SoundPlayManager2.getInstance(HeadpieceController.this.context).isPlaying()){//语音通知时不能呼叫
								Flytek.firstClearspeak(prefs.getString("tts_wait_call", ""));
							}else{
								// videoCallInitiated makes the key a toggle: one press calls the
								// org number with video, the next ends the video call and clears
								// the flag.
								if(!videoCallInitiated){
									Flytek.firstClearspeak(prefs.getString("tts_start_video_call", "") + "," + orgSipNum);
									AppUtil.startSingleCall(HeadpieceController.this.context, "outVideoCall", orgSipNum);
									videoCallInitiated = true;
								}else{
									CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endVideoCall();
									videoCallInitiated = false;
								}
							}
						}
					}else{
						Flytek.firstClearspeak(prefs.getString("tts_offline_mode_unavailable_callvideo", ""));
					}

					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (isDown) {
						if(laserLight == null){
							// The voice stream goes up by one and music by three; e.g. with
							// voiceVolume 4 of a maximum 5, the call sets 5 and the test then sees
							// 5 >= 5, which together with ringVolume at its maximum selects the
							// tts_voice_subtraction prompt. No prompt is spoken during calls.
							audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, ++voiceVolume, 0);
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ringVolume+3, AudioManager.FLAG_SHOW_UI);
							if(!audioCallActive && !videoCallActive){//呼叫时调节声音提示不发声
								if(voiceVolume>=voiceMaxVolume && ringVolume>=ringMaxVolume){
									Flytek.firstClearspeak(prefs.getString("tts_voice_subtraction", ""));
								}else{
								Flytek.firstClearspeak(prefs.getString("tts_voice_plus", ""));
								}
							}
							// Reading back keeps the stored values equal to what AudioManager
							// applied, so the next step starts from the real level.
							voiceVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);//将当前值与最大值进行比较，来语音提示调节的是否到最大值
							ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//将当前值与最大值进行比较，来语音提示调节的是否到最大值
						}else{
							// With a laser fitted the key flips laserLightOn, sends it to the
							// controller and announces the new state.
							laserLightOn = !laserLightOn;
							laserLight.setLightOn(laserLightOn);
							if(laserLightOn)
							{
								Flytek.firstClearspeak(prefs.getString("tts_open_laser_light", ""));
							}
							else
							{
								Flytek.firstClearspeak(prefs.getString("tts_close_laser_light", ""));
							}
			            }
					}
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
					// The press starts a 500 ms timer that arms the reset; for example, holding to
					// 600 ms sets resetArmed, so an UP press made before CENTER is let go resets
					// the app.
					if (isDown) {
						//按住超过500毫秒则进入重置待触发状态
						volumePressTime = System.currentTimeMillis();
						volumeTimer = new Timer();
						final Timer firedVolumeTimer = volumeTimer;
						volumeTimer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								resetArmed = true;
								firedVolumeTimer.cancel();
							}
						}, 500);
					} else {
						resetArmed = false;
						// Release always disarms; under 500 ms it cancels the timer and counts as
						// a short press, e.g. a press at 0 and release at 300 ms.
						if (System.currentTimeMillis() - volumePressTime < 500) {
							volumeTimer.cancel();
							if(lighting==null)
							{
								// Without lighting, the short press lowers voice by one and music
								// by three and speaks the subtraction prompt only outside calls
								// while both stored values are above 0; with lighting, it toggles
								// the light instead.
								audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, --voiceVolume, 0);
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ringVolume-3, AudioManager.FLAG_SHOW_UI);
								if(!audioCallActive && !videoCallActive){
									if(voiceVolume>0 && ringVolume>0){
										Flytek.firstClearspeak(prefs.getString("tts_voice_subtraction", ""));
									}
								}
								voiceVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);//将当前值与最大值进行比较，来语音提示调节的是否到最大值
								ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//将当前值与最大值进行比较，来语音提示调节的是否到最大值
							}
							else {
								lighting.closeOrOpen();
							}
					    }
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (AppUtil.isOnline()) {
						if (isDown) {
							// In secret video mode the press only speaks a prompt, with a string
							// resource as default when the preference is unset.
							if (prefs.getBoolean("secret_video_mode", false)) {
								//隐密视频模式下，PTT无效
								Flytek.firstClearspeak(prefs.getString("tts_secret_video", HeadpieceController.this.context.getString(R.string.tts_secret_video_default)));
							} else {
								// isOpenHeadpiece_ptt defaults to true, so group push-to-talk is
								// used unless turned off; otherwise the press speaks a prompt and
								// reopens recognition for a voice command.
								if (prefs.getBoolean("isOpenHeadpiece_ptt", true)) {
									CmaSipPhoneHelper.getInstance().getSipPhoneImpl().groupCallApply();
								} else {
									speakAndResume(prefs.getString("tts_please_issued_command", ""), "");
								}
							}
						} else {
							// Release frees the group call whenever PTT is enabled, whatever the
							// secret mode.
							if (prefs.getBoolean("isOpenHeadpiece_ptt", true)) {
								CmaSipPhoneHelper.getInstance().getSipPhoneImpl().groupCallRelease();
							}
						}
					} else {
						Flytek.firstClearspeak(prefs.getString("tts_offline_mode_unavailable_ptt", ""));
					}
					break;
				case KeyEvent.KEYCODE_VOLUME_UP://SOS键
					// Holding 3000 ms runs the SOS logic on the Timer's thread; an earlier release
					// cancels it and announces the mode and own number instead.
					if (isDown) {
						sosPressTime = System.currentTimeMillis();
						sosTimer = new Timer();
						final Timer firedSosTimer = sosTimer;
						sosTimer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								firedSosTimer.cancel();
								if (AppUtil.isOnline()) {
									// A busy check that finds an SOS call ends it; in every other
									// case, including a busy non-SOS call, a new SOS audio call is
									// started.
									if(checkBusy("", "")&&sosActive){//SOS呼叫中再次长按则结束呼叫
										CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endCall();
									}else {											
										// The configured SOS number is preferred and the org
										// number is the fallback, each with "sos" appended; with
										// audioCallActive cleared, a cancelled attempt reaches the
										// SOS-cancel prompt in onOutgoingCallCanceled.
										if (CmaCustomDefaultConfig.httpSosNumber != null && !"".equals(CmaCustomDefaultConfig.httpSosNumber)) {
											audioCallActive = false;
											sosActive = true;
											Flytek.firstClearspeak(prefs.getString("tts_sos", ""));
											AppUtil.startSingleCall(HeadpieceController.this.context, "outAudioCall", CmaCustomDefaultConfig.httpSosNumber + "sos");
										} else {
											loadOrgSipNum();
											if(orgSipNum == null){
												sosActive = false;
												Flytek.firstClearspeak(prefs.getString("tts_sos_not_found", "未配置SOS号码，请联系管理员"));
											}else{
												audioCallActive = false;
												sosActive = true;
												Flytek.firstClearspeak(prefs.getString("tts_sos", ""));
												AppUtil.startSingleCall(HeadpieceController.this.context, "outAudioCall", orgSipNum + "sos");
											}
										}
									}
								} else {
									Flytek.firstClearspeak(prefs.getString("tts_offline_mode_unavailable_sos", ""));
								}
							}
						}, 3000);
					} else {
						// An online short press speaks the name and number of BackResult.phone;
						// offline, an empty username preference gives the not-configured prompt
						// instead.
						if (System.currentTimeMillis() - sosPressTime < 3000) {
							sosTimer.cancel();
							if (AppUtil.isOnline()) {
								Flytek.firstClearspeak(prefs.getString("tts_now_online_mode", "") + SipUtil.matchSipName(BackResult.phone) + ",号码:" + BackResult.phone);
							} else {
								if ("".equals(prefs.getString("username", ""))) {
									Flytek.firstClearspeak(prefs.getString("tts_login_no_config", ""));
								} else {
									Flytek.firstClearspeak(prefs.getString("tts_now_offline_mode", "") + SipUtil.matchSipName(BackResult.phone) + ",号码:" + BackResult.phone);
								}
							}
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Decides from the secret_video_mode preference, not from videoMode, and records the new state
	 * in videoMode; when busy it changes nothing, checkBusy having already spoken. It runs both
	 * from the UP timer thread and from voice commands.
	 */
	private void toggleVideo() {
		if(!checkBusy(prefs.getString("tts_calling_audio", ""), prefs.getString("tts_calling_video", ""))){
			boolean isSecretVideoMode = prefs.getBoolean("secret_video_mode", false);
			DordetiaLog.d("Headpiece", "isSecretVideoMode:" + isSecretVideoMode);
			if (!isSecretVideoMode) {
				NetworkErrorHandler.startSecretVideo();
				videoMode = true;
			} else {
				NetworkErrorHandler.stopSecretVideo();
				videoMode = false;
			}
		}
	}
	
	//监听拨打和接听电话时的状态
	@Override
	public void onIncomingCall(String callingSipNum) {
		DordetiaLog.d("Headpiece", "onIncomingCall, callingSipNum:" + callingSipNum);
	}

	@Override
	public void onIncomingVideoCall(String callingSipNum) {
		DordetiaLog.d("Headpiece", "onIncomingVideoCall, callingSipNum:" + callingSipNum);
		// An incoming video call marks video initiated and active, so checkBusy reports busy and a
		// DOWN press would end the call.
		videoCallInitiated = true;
		videoCallActive = true;
	}

	@Override
	public void onIncomingCallCanceled(String callingSipNum) {
		DordetiaLog.d("Headpiece", "onIncomingCallCanceled");
	}

	@Override
	public void onIncomingVideoCallCanceled(String callingSipNum) {
		DordetiaLog.d("Headpiece", "onIncomingVideoCallCanceled");
	}

	@Override
	public void onTakeAudioCallOK() {
		DordetiaLog.d("Headpiece", "onTakeAudioCallOK");
		// audioCallActive feeds the busy check and decides whether the end-call callbacks speak.
		audioCallActive = true;
	}

	@Override
	public void onTakeVideoCallOK(String sipNum) {
		DordetiaLog.d("Headpiece", "onTakeVideoCallOK");
		videoCallInitiated = true;
		videoCallActive = true;
		// The LaserLight opens only outside video monitoring, when Version.display() contains the
		// listed marker and isLaserLight, default true, is set; onEndVideoCallOK closes it under
		// matching checks.
		if(!JsoaGlobalVar.isVideoMonitor && Version.display().contains("CMS_T1_V2")&&CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("isLaserLight", true)){
			LaserLight.getInstance().open();
		}
	}

	@Override
	public void onOutgoingRinging() {
		DordetiaLog.d("Headpiece", "onOutgoingRinging");
	}

	@Override
	public void onOutgoingCallCanceled(int resultCode) {
		DordetiaLog.d("Headpiece", "onOutgoingCallCanceled, statusCode:" + resultCode);
		// Clears videoCallInitiated and audioCallPending; if the call never became active it
		// speaks the SOS-cancel prompt for an SOS attempt, clearing sosActive, or the end-audio
		// prompt otherwise.
		videoCallInitiated = false;
		audioCallPending = false;
		if (!audioCallActive) {
			if(sosActive){
				sosActive = false;
			Flytek.firstClearspeak(prefs.getString("tts_sos_cancel", ""));
			}else{
				Flytek.firstClearspeak(prefs.getString("tts_end_audio_call", ""));
			}
		}
	}

	@Override
	public void onOutgoingVideoCallCanceled(int resultCode) {
		DordetiaLog.d("Headpiece", "onOutgoingVideoCallCanceled");
		// Same handling for video: clears the initiated and pending video flags and speaks only if
		// the call never became active.
		videoCallInitiated = false;
		videoCallPending = false;
		if (!videoCallActive) {
			if(sosActive){
				sosActive = false;
			Flytek.firstClearspeak(prefs.getString("tts_sos_cancel", ""));
			}else{
			Flytek.firstClearspeak(prefs.getString("tts_end_video_call", ""));
			}
		}
	}

	@Override
	public void onOutgoingCallTook() {
		DordetiaLog.d("Headpiece", "onOutgoingCallTook");
		audioCallActive = true;
	}
	
	@Override
	public void onOutgoingVideoCallTook() {
		DordetiaLog.d("Headpiece", "onOutgoingVideoCallTook");
		videoCallInitiated = true;
		videoCallActive = true;
	}

	@Override
	public void onEndAudioCallOK() {
		DordetiaLog.d("Headpiece", "onEndAudioCallOK");
		// Speaks only if a take or answer callback had set audioCallActive; the active and pending
		// flags are cleared in every case.
		if(audioCallActive){
			if(sosActive){
				sosActive = false;
			Flytek.speak(prefs.getString("tts_sos_cancel", ""));
			}else{
			Flytek.speak(prefs.getString("tts_end_audio_call", ""));
			}
		}
		audioCallActive = false;
		audioCallPending = false;
	}

	@Override
	public void onEndVideoCallOK() {
		DordetiaLog.d("Headpiece", "onEndVideoCallOK");
		if (videoCallActive) {
			// The end prompt and the laser close are skipped during video monitoring and SOS, yet
			// all three video flags are cleared below either way.
			if(!JsoaGlobalVar.isVideoMonitor&&!sosActive) {
			if(Version.display().contains("CMS_T1_V2")&&CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("isLaserLight", true)){
				LaserLight.getInstance().close();
			}
			Flytek.speak(prefs.getString("tts_end_video_call", ""));
			}
		}
		videoCallActive = false;
		videoCallPending = false;
		videoCallInitiated = false;
	}
	
	@Override
	public void onPttCallState(int state) {
		DordetiaLog.d("Headpiece", "onPttCallState, state:" + state);
	}
	
	/**
	 * Called before each use so the DOWN key and the SOS fallback see the current org number.
	 */
	private void loadOrgSipNum(){
		orgSipNum = CommonUtil.getOrgStructSipNum();
	}
}
