/*
 * Turns SIP call and group-call events into sounds, vibration and screens. Incoming audio or video
 * calls start the ringtone, unless the "isPlayRingtone" preference is false, and open
 * SingleCallActivity. Answering, ending or cancelling a call stops the ringtone and the waiting
 * tone, and gaining the group talk right beeps or vibrates. The first getInstance call stores the
 * context in a static field that the constructor reads, so getInstance must run before any direct
 * construction. Events arrive only between register and unregister, which add and remove this
 * object on both listener lists of the global SIP listener.
 */
package com.dordetia.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;

import com.dordetia.activity.singlecall.SingleCallActivity;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.sip.media.MyRingtoneManager;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 呼叫音监听器
 */
public class CallSoundListener implements GlobalSipPhoneListener.GroupCallListener, GlobalSipPhoneListener.OnCallStateChangedListener {
	/**
	 * Static, so every instance shares it; it is set only when getInstance creates the singleton,
	 * so later calls with another context do not change it.
	 */
	private static Context appContext;

	private MyRingtoneManager ringtonePlayer;
	private SharedPreferences preferences;

	private static CallSoundListener instance = null;

	/**
	 * Lazy singleton: the context passed on the first call is the one kept for the life of the
	 * process.
	 */
	public static CallSoundListener getInstance(Context context) {
		if (instance == null) {
			appContext = context;
			instance = new CallSoundListener();
		}
		return instance;
	}

	public CallSoundListener() {
		ringtonePlayer = MyRingtoneManager.getInstance(appContext);
		preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
	}

	public void register() {
		CmaSipPhoneHelper.getInstance().getGlobalListener().addGroupCallListener(this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().addCallStateListener(this);
	}

	public void unregister() {
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeGroupCallListener(this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeCallStateListener(this);
	}

	@Override
	public void onHaveUpGroup(String reasonCode, boolean forcibleAnswer) {

	}

	@Override
	public void onGroupIdle() {

	}

	@Override
	public void onGroupTalkApplying() {

	}

	@Override
	public void onGroupTalk() {
		DordetiaLog.d("SoundDetail", "sipPhone onGroupTalk");
		// When talkingRightTone is set, the talk right is signalled by the beep sound. Otherwise
		// the phone vibrates for "ptt_talk_right_time" milliseconds, stored as a string, or 300
		// when the preference is unset.
		if (JsoaGlobalVar.talkingRightTone) {
			SoundPlayManager2.getInstance(appContext).playBeep();
		} else {
			Vibrator vibrator = (Vibrator) CmaSipPhoneHelper.getInstance().getContext()
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(Integer
					.parseInt(CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("ptt_talk_right_time", "300")));
		}
	}

	@Override
	public void onOutPreferGroup(String groupId, String groupName) {

	}

	@Override
	public void onPttCallState(int state) {

	}

	@Override
	public void onGroupListen(String groupId) {

	}

	@Override
	public void onGroupFree() {

	}

	@Override
	public void haveExitGroup() {

	}

	@Override
	public void onJoinGroupOK(String groupId, String groupName) {

	}

	@Override
	public void onEndAudioCallOK() {
		// Stops both the incoming ringtone and the outgoing waiting tone, because the call may
		// have been started from either side.
		ringtonePlayer.stop();
		WaitingToneManager.getInstance(appContext).stopRingtone();
	}

	@Override
	public void onIncomingCall(String callerInfo) {
		// The ringtone is optional, but the incoming screen is opened in both cases.
		if (preferences.getBoolean("isPlayRingtone", true)) {
			ringtonePlayer.start();
		}
		openIncomingScreen("incomeAudioCall", callerInfo);
	}

	// 打开来电界面, "sip:1001@host" gives "1001"
	private void openIncomingScreen(String callType, String callerInfo) {
		Intent intent = new Intent(appContext, SingleCallActivity.class);
		// NEW_TASK lets the activity start from a context that is not an activity, such as an
		// application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("callType", callType);
		// A caller string that does not have the scheme:user@host shape does not match the pattern
		// and is passed through unchanged.
		intent.putExtra("callSipNum", callerInfo.replaceAll("^[^:]*:([^@]*)@.*$", "$1"));
		appContext.startActivity(intent);
	}

	@Override
	public void onIncomingCallCanceled(String number) {
		ringtonePlayer.stop();
		// 未接来电：通知栏提示并显示最近通话红点
		CallStateManager.getInstance().notifyMissedCall(number.replaceAll("^[^:]*:([^@]*)@.*$", "$1"));
		appContext.sendBroadcast(new Intent("com.dordetia.showMissCall"));
	}

	@Override
	public void onIncomingVideoCallCanceled(String number) {
		// A cancelled video call only stops the ringtone; unlike the audio case, no missed call is
		// recorded and nothing is broadcast.
		ringtonePlayer.stop();
	}

	@Override
	public void onIncomingVideoCall(String number) {
		if (preferences.getBoolean("isPlayRingtone", true)) {
			ringtonePlayer.start();
		}
		openIncomingScreen("incomeVideoCall", number);
	}

	@Override
	public void onOutgoingCallCanceled(int errorCode) {
		// Outgoing calls only use the waiting tone, so cancel and answer callbacks just stop it.
		WaitingToneManager.getInstance(appContext).stopRingtone();
	}

	@Override
	public void onOutgoingCallTook() {
		WaitingToneManager.getInstance(appContext).stopRingtone();
	}

	@Override
	public void onTakeAudioCallOK() {
		ringtonePlayer.stop();
		WaitingToneManager.getInstance(appContext).stopRingtone();
	}

	@Override
	public void onOutgoingVideoCallCanceled(int errorCode) {
		WaitingToneManager.getInstance(appContext).stopRingtone();
	}

	@Override
	public void onOutgoingVideoCallTook() {
		WaitingToneManager.getInstance(appContext).stopRingtone();
	}

	@Override
	public void onOutgoingRinging() {

	}

	@Override
	public void onEndVideoCallOK() {
		ringtonePlayer.stop();
		WaitingToneManager.getInstance(appContext).stopRingtone();
	}

	@Override
	public void onTakeVideoCallOK(String number) {
		ringtonePlayer.stop();
		WaitingToneManager.getInstance(appContext).stopRingtone();
	}

}
